/*
 * Opens the app on the UPI payment screen, which fills the activity's whole content area.
 */
package com.melrovo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melrovo.transfer.UpiPaymentFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, UpiPaymentFragment())
                .commit()
        }
    }
}
