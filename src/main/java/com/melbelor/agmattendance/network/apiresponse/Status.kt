/*
 * Three plain constants, LOADING, SUCCESS and ERROR, carrying no data.
 */
package com.melbelor.agmattendance.network.apiresponse

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
