package com.melbelor.agmattendance.util

import android.content.SharedPreferences

/**
 * The app's preference file, as DaggerAppModule opens it.
 */
class AppSharedPreferences(private val sharedPreferences: SharedPreferences)
