/*
 * Drives LoginActivity against a fresh local server for each test. Good credentials must start
 * MainActivity with the user and both credentials as extras. A wrong password or an employee
 * without a branch must each give its own toast, and a malformed email must be stopped before any
 * request. A log-in must also survive the screen being re-created while the request is in flight.
 */
package com.melbelor.agmattendance.ui.login

import android.widget.EditText
import com.melbelor.agmattendance.AttendanceServerRule
import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.idleUntil
import com.melbelor.agmattendance.logIn
import com.melbelor.agmattendance.mainIntentAfterLogIn
import com.melbelor.agmattendance.network.models.LoginData
import com.melbelor.agmattendance.ui.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val server = AttendanceServerRule()

    /**
     * Returns the latest toast's text once one appears, waiting through idleUntil because the
     * reply arrives on a network thread.
     */
    private fun toastAfterLogIn(email: String, password: String): String {
        logIn(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), email, password)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun goodCredentialsOpenMainWithTheUser() {
        val intent = mainIntentAfterLogIn("ali@example.com", "secret1")
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("Ali Hassan", intent.getParcelableExtra<LoginData>("User")!!.employeeName)
        // The credentials travel on as plain extras; MainActivityTest later overwrites the
        // password extra to make a check fail.
        assertEquals("ali@example.com", intent.getStringExtra("username"))
        assertEquals("secret1", intent.getStringExtra("password"))
    }

    @Test
    fun logInSurvivesTurningThePhoneWhileSent() {
        // holds the request until the screen has been re-created
        val io = TestScheduler()
        // Every Schedulers.io() call now returns this TestScheduler, so the request does nothing
        // until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
            logIn(controller.get(), "ali@example.com", "secret1")
            // recreate destroys the activity and builds a new one, as a rotation does; the result
            // must reach this new instance.
            val turned = controller.recreate().get()
            // Releases the held request only now, after the re-creation.
            io.triggerActions()
            idleUntil { shadowOf(turned).peekNextStartedActivity() != null }
            assertEquals("secret1", shadowOf(turned).nextStartedActivity.getStringExtra("password"))
        } finally {
            // Resetting in finally keeps the replaced scheduler from leaking into later tests in
            // the same JVM.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun wrongPasswordIsRefused() {
        assertEquals("Please check your username or password", toastAfterLogIn("ali@example.com", "wrong"))
    }

    @Test
    fun employeeWithoutBranchIsRefused() {
        assertEquals(
            "You don't have an access to the application, please contact the administrator",
            toastAfterLogIn("omar@example.com", "secret3")
        )
    }

    @Test
    fun malformedEmailIsNotSent() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(activity, "not-an-email", "secret1")
        // The email field carries an error message.
        assertNotNull(activity.findViewById<EditText>(R.id.input_email).error)
        // a sent login shows the loading dialog at once
        assertNull(ShadowDialog.getLatestDialog())
    }
}
