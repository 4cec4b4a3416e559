/*
 * Base for activities that gets its preferences injected from the application's component on
 * creation and prepares a progress dialog, which subclasses show and hide.
 */
package com.melbelor.agmattendance.baseClasses

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.melbelor.agmattendance.App
import com.melbelor.agmattendance.util.AppSharedPreferences
import com.melbelor.agmattendance.util.CustomProgressDialog

import javax.inject.Inject

abstract class BaseActivity : AppCompatActivity() {

    private lateinit var loadingDialog: CustomProgressDialog

    @Inject
    lateinit var appSharedPreferences: AppSharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as App).myDaggerComponent.inject(this)
        // Both loadingDialog and the injected field are lateinit, so subclasses must call
        // super.onCreate before using them.
        loadingDialog = CustomProgressDialog()
    }

    fun showLoading() {
        loadingDialog.show(this)
    }

    fun hideLoading() {
        loadingDialog.dismiss()
    }


}
