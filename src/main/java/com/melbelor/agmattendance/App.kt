/*
 * Application entry point that initialises the utility library and builds the dependency-injection
 * component that activities and view models fetch by casting their application context to App.
 */
package com.melbelor.agmattendance

import android.app.Application

import com.melbelor.agmattendance.util.dagger.DaggerAppModule
import com.melbelor.agmattendance.util.dagger.DaggerMyDaggerComponent
import com.melbelor.agmattendance.util.dagger.MyDaggerComponent
import com.blankj.utilcode.util.Utils

class App : Application() {

    lateinit var myDaggerComponent: MyDaggerComponent

    override fun onCreate() {
        super.onCreate()

        Utils.init(this)

        myDaggerComponent = DaggerMyDaggerComponent.builder().apply { daggerAppModule(DaggerAppModule(this@App)) }.build()
    }
}
