/*
 * Reports whether GPS alone, or either GPS or network location, is switched on, and sends the user
 * to the system location settings screen. Each call looks the LocationManager up afresh, so it
 * always reflects the current provider state.
 */
package com.melbelor.agmattendance.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

import com.blankj.utilcode.util.Utils

/**
 * Location state and settings, on the application that blankj's Utils holds.
 */
object LocationUtils {

    private fun locationManager() =
        Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun isGpsEnabled(): Boolean =
        locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)

    fun isLocationEnabled(): Boolean = locationManager().let {
        it.isProviderEnabled(LocationManager.GPS_PROVIDER) || it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun openLocationSettings() {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as this application.
        Utils.getApp().startActivity(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
