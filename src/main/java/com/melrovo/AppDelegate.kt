/*
 * Shows long snackbars that slide in, with white text on an error or success colour read from the
 * app's resources. The object keeps a strong reference to the latest snackbar until it is shown.
 */
package com.melrovo

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

object AppDelegate {

    /** Snackbar queues a snackbar behind the one on screen by a weak reference only; this keeps it. */
    private var queued: Snackbar? = null

    fun showAnimatedSnackBarError(view: View, message: String, context: Context) =
        showAnimatedSnackBar(view, message, ContextCompat.getColor(context, R.color.snackbar_error))

    fun showAnimatedSnackBarSuccess(view: View, message: String, context: Context) =
        showAnimatedSnackBar(view, message, ContextCompat.getColor(context, R.color.snackbar_success))

    /**
     * Each call builds, stores and shows a new snackbar. A later call replaces queued, so only the
     * newest snackbar still waiting is held here.
     */
    private fun showAnimatedSnackBar(view: View, message: String, background: Int) {
        queued = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            .setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE)
            .setBackgroundTint(background)
            .setTextColor(Color.WHITE)
            .addCallback(object : Snackbar.Callback() {
                override fun onShown(shown: Snackbar) {
                    // The identity check clears the reference only for the snackbar it still
                    // holds, so a newer one stored meanwhile stays referenced until it appears
                    // too.
                    if (queued === shown) queued = null
                }
            })
            .apply { show() }
    }
}
