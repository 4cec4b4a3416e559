/*
 * Wraps the attendance service calls by building a service from the given credentials and
 * returning the request as an Observable for the caller to subscribe to; both calls yield a
 * LoginData response envelope.
 */
package com.melbelor.agmattendance.network

import com.melbelor.agmattendance.network.models.AttendanceResponse
import com.melbelor.agmattendance.network.models.LoginData
import com.melbelor.agmattendance.network.retrofit.MyRetrofitClient

import io.reactivex.Observable

import retrofit2.Response

class ApiManager {
    fun login(
        username: String,
        password: String
    ): Observable<Response<AttendanceResponse<LoginData>>> {
        // A new service is built for every call with these credentials.
        return MyRetrofitClient.createAttendanceService(username, password).login()
    }

    fun checkAttendance(
        username: String,
        password: String,
        latitude: Double,
        longitude: Double,
        machineId: Int,
        rangeCover: Int,
        deviceId: String,
        deviceName: String,
    ): Observable<Response<AttendanceResponse<LoginData>>> {
        // Credentials go to service creation, not to check; the remaining arguments are passed on
        // in the same order.
        return MyRetrofitClient.createAttendanceService(username, password)
            .check(latitude, longitude, machineId, rangeCover, deviceId, deviceName)
    }
}
