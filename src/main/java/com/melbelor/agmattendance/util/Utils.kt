/*
 * Helpers that produce a readable device name and a device identifier. getDeviceId picks its
 * source by API level. From Q up it reads the Android ID. Below Q it checks READ_PHONE_STATE and
 * asks for it if missing, and on O and later reads the IMEI from TelephonyManager. A null, empty
 * or thrown result falls back to the Android ID.
 */
package com.melbelor.agmattendance.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Locale

@SuppressLint("HardwareIds")
private fun getAndroidId(activity: Activity): String {
    // Any exception from reading the secure setting becomes an empty string, so callers never see
    // it thrown.
    return try {
        Settings.Secure.getString(
            activity.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    } catch (e: Exception) {
        ""
    }
}

private fun requestPhoneStatePermission(activity: Activity) {
    // 102 is the request code passed back to the activity's permission result callback, so the
    // reply can be matched to this request.
    ActivityCompat
        .requestPermissions(
            activity, arrayOf(Manifest.permission.READ_PHONE_STATE),
            102
        )
}

class Utils {

    companion object {
        fun getDeviceName(): String {
            val manufacturer: String = Build.MANUFACTURER
            val model: String = Build.MODEL
            // The case-insensitive check keeps the maker from appearing twice: with manufacturer
            // "Maker", model "Maker Z" is returned as is, and model "Z" becomes "Maker Z".
            return if (model.lowercase(Locale.getDefault())
                    .contains(manufacturer.lowercase(Locale.getDefault()))
            ) {
                model
            } else {
                "$manufacturer $model"
            }
        }

        // Uses the IMEI where available, otherwise falls back to the Android ID
        @SuppressLint("HardwareIds")
        fun getDeviceId(context: Activity): String {
            var result: String? = null
            try {
                // From Q on, the telephony path is skipped entirely and only the Android ID is
                // used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result = getAndroidId(context)
                } else {
                    val tm =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                    if (tm != null) {
                        val permissionResultRead =
                            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        if (permissionResultRead != PackageManager.PERMISSION_GRANTED) {
                            requestPhoneStatePermission(context)
                        }
                        // Below O, result stays null here, so the check below substitutes the
                        // Android ID.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            result = tm.imei
                        }
                    }
                }
                if (result == null || result.isEmpty()) {
                    result = getAndroidId(context)
                }
                return result
            } catch (e: Exception) {
                // A failure anywhere above, such as reading the IMEI while the permission is still
                // missing, also ends in the Android ID.
                return getAndroidId(context)
            }
        }
    }
}
