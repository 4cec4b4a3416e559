/*
 * Builds Retrofit services for the attendance API. One base Retrofit, holding the base URL, Gson
 * conversion and RxJava2 call adapters, is created lazily and kept. Each createAttendanceService
 * call copies it with a fresh OkHttp client that signs requests with that call's credentials.
 */
package com.melbelor.agmattendance.network.retrofit

import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object MyRetrofitClient {


    private var retrofit: Retrofit? = null
    private val loggingInterceptor = HttpLoggingInterceptor()
    fun createAttendanceService(userName: String, password: String): AttendanceService {
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(BasicAuthInterceptor(userName, password))
            .addInterceptor(loggingInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .pingInterval(60, TimeUnit.SECONDS)
        // newBuilder copies the shared instance, so swapping the client here leaves the cached
        // Retrofit without credentials, and each service signs requests only as its own user.
        return getRetrofit().newBuilder().client(httpClient.build()).build()
            .create(AttendanceService::class.java)
    }


    fun getRetrofit(): Retrofit {
        retrofit = retrofit ?: Retrofit.Builder()
            .baseUrl("http://api.example:2222/")
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        return retrofit!!
    }
}
