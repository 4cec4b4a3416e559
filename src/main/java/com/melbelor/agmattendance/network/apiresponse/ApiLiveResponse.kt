/*
 * Represents an API call's state as loading, success or error; the factory functions set the
 * status, fill data only on success and error only on error, and leave message optional
 * throughout.
 */
package com.melbelor.agmattendance.network.apiresponse

data class ApiLiveResponse(
    val status: Status,
    val data: Any?,
    val message: String?,
    val error: Any?
) {
    companion object {

        fun loading(message: String? = null) = ApiLiveResponse(status = Status.LOADING, data = null, message = message, error = null)

        fun success(data: Any? = null, message: String?=null) = ApiLiveResponse(status = Status.SUCCESS, data = data, message = message, error = null)

        fun error(error: Any? = null, message: String?=null) = ApiLiveResponse(status = Status.ERROR, data = null, message = message, error = error)

    }
}
