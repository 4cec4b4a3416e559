/*
 * Dagger module holding the application Context. Neither provider is scoped, so each injection
 * builds a fresh instance.
 */
package com.melbelor.agmattendance.util.dagger

import android.content.Context
import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.network.ApiManager
import com.melbelor.agmattendance.util.AppSharedPreferences
import dagger.Module
import dagger.Provides

@Module
class DaggerAppModule(private val context: Context) {

    @Provides
    fun provideAppSharedPreferences(): AppSharedPreferences {
        // The preferences file name comes from a string resource, and MODE_PRIVATE limits the file
        // to this app.
        return AppSharedPreferences(
            context.getSharedPreferences(
                context.resources.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE
            )
        )
    }

    @Provides
    fun provideApiManager(): ApiManager {
        return ApiManager()
    }
}
