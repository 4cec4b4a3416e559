/*
 * Base view model that fills its preferences and API manager from the application's component
 * while it is being constructed.
 */
package com.melbelor.agmattendance.baseClasses

import android.app.Application
import androidx.lifecycle.AndroidViewModel

import com.melbelor.agmattendance.App
import com.melbelor.agmattendance.network.ApiManager
import com.melbelor.agmattendance.util.AppSharedPreferences

import javax.inject.Inject

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var appSharedPreferences: AppSharedPreferences

    @Inject
    lateinit var apiManager: ApiManager

    /**
     * Superclass init runs before subclass property initialisers, so subclasses may use both
     * fields in theirs.
     */
    init {
        inject()
    }

    private fun inject() {
        (getApplication<Application>() as App).myDaggerComponent.inject(this)
    }
}
