package com.melrovo.session

import android.content.Context

/** The logged-in user's session, kept in the app's SharedPreferences. */
class MySession(context: Context) {

    private val preferences = context.getSharedPreferences("MySession", Context.MODE_PRIVATE)

    /** The user's token, sent as unique_token; empty until the login stores it. */
    val session_userid: String
        get() = preferences.getString("session_userid", "").orEmpty()
}
