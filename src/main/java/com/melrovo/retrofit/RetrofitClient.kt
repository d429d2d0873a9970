package com.melrovo.retrofit

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /** Where the app's server listens; the start and the tests point it at the stand-in's port. */
    var baseUrl = "http://localhost:8080/"
        set(value) {
            field = value
            service = create(value)
        }

    var service: ApiService = create(baseUrl)
        private set

    private fun create(baseUrl: String): ApiService {
        val mainThread = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainThread.post(it) }
            .build()
            .create(ApiService::class.java)
    }
}
