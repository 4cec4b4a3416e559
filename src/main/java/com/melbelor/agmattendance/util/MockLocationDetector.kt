package com.melbelor.agmattendance.util

import android.content.Context
import android.location.Location
import android.os.Build
import android.provider.Settings

object MockLocationDetector {
    /**
     * Returns if the given location is a mocked one or not
     *
     * @param context Application context or Activity
     * @param location Location which you need to check
     * @return Boolean
     */

    fun isMockLocation(context: Context, location: Location?): Boolean {
        // isFromMockProvider exists from API 18. A null location counts as not mocked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            location?.isFromMockProvider ?: false
        } else {
            // Older versions read the system setting instead. Any value other than "0", including
            // an absent one, counts as mocked.
            Settings.Secure.getString(context.contentResolver, "mock_location") != "0"
        }
    }
}
