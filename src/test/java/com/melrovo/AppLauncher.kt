/*
 * Runs the app once on the JVM under Robolectric, against an AddPointServer on a free loopback
 * port. It seeds two deposits, waits until the payment screen has loaded, prints every visible
 * text, and saves the window as a PNG.
 */
package com.melrovo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melrovo.retrofit.RetrofitClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.AddPointServer
import java.io.File

/**
 * The app's start here: Robolectric hosts the app, the server stand-in answers on a loopback port.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val server = AddPointServer("Melrovo Admin", "melrovo@upi", 50, 5000)
        // Setting baseUrl rebuilds the service. It must therefore happen before deposit() and
        // launch(), which both use that service.
        RetrofitClient.baseUrl = server.start(0)
        deposit("500", "UPI1001")
        deposit("250", "UPI1002")

        val activity = launch()
        idleUntil("the screen's calls") { activity.loaded() }
        val window = activity.window.decorView
        printTexts(window)

        // Native graphics mode is what makes drawing the decor view give real pixels, so the PNG
        // shows the screen as laid out.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/app.png")
        server.stop()
    }

    private fun printTexts(view: View) {
        // Any view that is not VISIBLE is skipped together with all its children, so texts that
        // are hidden or gone are not printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
