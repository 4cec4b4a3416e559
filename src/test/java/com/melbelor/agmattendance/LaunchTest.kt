/*
 * Robolectric tests of the app's start. The launcher activity must open LoginActivity only after
 * two seconds of main-looper time, and that screen must come up with its log-in button. If the
 * user leaves the launcher activity first, nothing may be opened.
 */
package com.melbelor.agmattendance

import android.app.Activity
import android.widget.Button
import com.melbelor.agmattendance.ui.login.LoginActivity
import com.melbelor.agmattendance.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherOpensLoginAfterTwoSeconds() {
        val app = RuntimeEnvironment.getApplication() as App
        // Asks the package manager for the launch intent, so the test follows whichever activity
        // the manifest marks as launcher rather than naming SplashActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()

        // Checked before any idling, to prove the hand-off is delayed and not immediate.
        assertNull(shadowOf(splash).nextStartedActivity)
        // Advances the main looper's clock by two seconds and runs every task due by then.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Building LoginActivity from the very intent it was sent shows that the screen can start
        // with that intent.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById<Button>(R.id.btn_login))
    }

    @Test
    fun leavingTheSplashEarlyOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Back press and full teardown come before the two seconds pass, and afterwards the test
        // expects no start to be left pending.
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
