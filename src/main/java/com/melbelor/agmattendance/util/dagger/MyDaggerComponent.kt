/*
 * Dagger component, built from DaggerAppModule, that injects the fields declared in BaseActivity
 * and BaseViewModel.
 */
package com.melbelor.agmattendance.util.dagger

import com.melbelor.agmattendance.baseClasses.BaseActivity
import com.melbelor.agmattendance.baseClasses.BaseViewModel

import dagger.Component

@Component(modules = [DaggerAppModule::class])
interface MyDaggerComponent {
    fun inject(activity: BaseActivity)

    fun inject(viewModel: BaseViewModel)
}
