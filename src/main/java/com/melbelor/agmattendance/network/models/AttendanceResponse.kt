/*
 * Generic Gson envelope for server replies, mapping the JSON keys data, status and errors onto
 * typed fields.
 */
package com.melbelor.agmattendance.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AttendanceResponse<T>(
    @Expose
    @SerializedName("data")
    var data: T,

    @Expose
    @SerializedName("status")
    var status: Int,

    @Expose
    @SerializedName("errors")
    var errors: String?
)
