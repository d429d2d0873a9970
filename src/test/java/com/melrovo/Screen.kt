package com.melrovo

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.melrovo.retrofit.AppKeyHolderClass
import com.melrovo.retrofit.RetrofitClient
import com.melrovo.session.MySession
import com.melrovo.transfer.UpiPaymentFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Helpers that the launcher and the tests share: they do the host's part.

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Lets the main looper and its clock run until [done] holds; the server answers on other threads. */
fun idleUntil(what: String, done: () -> Boolean) {
    val deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos()
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        check(System.nanoTime() < deadline) { "timed out waiting for $what" }
        Thread.sleep(5)
    }
}

/** True once the screen's four opening calls have all answered. */
fun MainActivity.loaded(): Boolean {
    val fragment = supportFragmentManager.fragments.single()
    val fieldsSet = listOf("upiPaymentId", "maxAmt").all { name ->
        UpiPaymentFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(fragment) != null
    }
    return fieldsSet && findViewById<RecyclerView>(R.id.Add_point_recyclerview).adapter != null &&
        findViewById<TextView>(R.id.userpointtxttop).text.isNotEmpty()
}

/** A deposit made earlier by this user, sent through the app's own service. */
fun deposit(amount: String, txnId: String) {
    val request = JsonObject()
    request.addProperty("app_key", AppKeyHolderClass().appKey)
    request.addProperty("unique_token", MySession(RuntimeEnvironment.getApplication()).session_userid)
    request.addProperty("amount", amount)
    request.addProperty("txn_id", txnId)
    request.addProperty("request_amount", amount)
    request.addProperty("upigpay", "0")
    request.addProperty("upiphonepe", "1")
    request.addProperty("otherupi", "0")
    check(RetrofitClient.service.Addpoint_pointAdded_Api(request).execute().body()!!["status"].asBoolean)
}
