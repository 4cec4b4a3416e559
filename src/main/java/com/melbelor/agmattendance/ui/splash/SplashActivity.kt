/*
 * Shows the splash layout full-screen, then opens LoginActivity after a 2000 ms delay and finishes
 * itself. handler and navigateRunnable are shared between onCreate, which schedules the
 * navigation, and onDestroy, which cancels it. On KitKat and newer, the immersive flags are set in
 * onCreate. They are set again whenever the system bars reappear and whenever the window regains
 * focus, so the screen stays full-screen.
 */
package com.melbelor.agmattendance.ui.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.ui.login.LoginActivity

class SplashActivity : AppCompatActivity() {
    /**
     * Stays 0 until onCreate sets it, which comes before the window can gain focus and
     * onWindowFocusChanged can read it.
     */
    private var sdkVersion: Int = 0
    private val delayMillis: Long = 2000L
    private val handler = Handler()
    private val navigateRunnable = Runnable {
        startActivity(Intent(this, LoginActivity::class.java))
        // finish removes the splash from the back stack, so Back from the login screen does not
        // return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The handler is created on the main thread, so it posts to the main looper. Navigation
        // happens 2000 ms after onCreate, unless the activity is destroyed first.
        handler.postDelayed(navigateRunnable, delayMillis)

        sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            window.decorView.apply {
                systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

                setOnSystemUiVisibilityChangeListener { visibility: Int ->
                    val uiOptions =
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                    // The listener only acts when the fullscreen flag has been cleared, for
                    // example after the user swipes the bars in. It then reapplies the full flag
                    // set.
                    if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        this.systemUiVisibility = uiOptions
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        // Removing the callback stops LoginActivity from opening after the splash is already gone,
        // for example if the user leaves within the 2000 ms.
        handler.removeCallbacks(navigateRunnable)
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies the flags when focus returns, for example after a dialog closes or the user
        // comes back from another app.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }
}
