/*
 * Declares the server's two endpoints for Retrofit. Both emit the whole Retrofit Response, so a
 * subscriber sees the HTTP status code alongside the parsed AttendanceResponse of LoginData.
 */
package com.melbelor.agmattendance.network.retrofit

import com.melbelor.agmattendance.network.models.AttendanceResponse
import com.melbelor.agmattendance.network.models.LoginData

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The attendance server's API; the credentials travel in BasicAuthInterceptor's header.
 */
interface AttendanceService {
    @GET("api/login")
    fun login(): Observable<Response<AttendanceResponse<LoginData>>>

    /**
     * Sends the six values URL-encoded in the POST body, not in the query string.
     */
    @FormUrlEncoded
    @POST("api/check")
    fun check(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("machineId") machineId: Int,
        @Field("rangeCover") rangeCover: Int,
        @Field("deviceId") deviceId: String,
        @Field("deviceName") deviceName: String
    ): Observable<Response<AttendanceResponse<LoginData>>>
}
