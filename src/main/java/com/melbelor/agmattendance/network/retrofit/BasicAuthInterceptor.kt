/*
 * Adds a precomputed HTTP Basic Authorization header to every request passing through the OkHttp
 * chain. The header value is encoded once in init from the given user and password.
 */
package com.melbelor.agmattendance.network.retrofit

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class BasicAuthInterceptor(user: String, password: String) : Interceptor {
    private val credentials: String
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().addHeader("Authorization", credentials).build()
        return chain.proceed(request)
    }

    init {
        credentials = Credentials.basic(user, password)
    }
}
