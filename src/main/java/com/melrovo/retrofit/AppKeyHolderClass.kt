package com.melrovo.retrofit

class AppKeyHolderClass {
    /** Sent as app_key with every call, so the server knows which app asks. */
    val appKey = "melrovo-android"
}
