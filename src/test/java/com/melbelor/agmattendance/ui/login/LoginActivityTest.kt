package com.melbelor.agmattendance.ui.login

import android.widget.EditText
import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.idleUntil
import com.melbelor.agmattendance.network.models.LoginData
import com.melbelor.agmattendance.startAttendanceServer
import com.melbelor.agmattendance.ui.main.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun logIn(email: String, password: String) {
        activity.findViewById<EditText>(R.id.input_email).setText(email)
        activity.findViewById<EditText>(R.id.input_password).setText(password)
        activity.findViewById<android.view.View>(R.id.btn_login).performClick()
    }

    private fun toastAfterLogIn(email: String, password: String): String {
        logIn(email, password)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun goodCredentialsOpenMainWithTheUser() {
        logIn("ali@example.com", "secret1")
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("Ali Hassan", intent.getParcelableExtra<LoginData>("User")!!.employeeName)
        assertEquals("ali@example.com", intent.getStringExtra("username"))
        assertEquals("secret1", intent.getStringExtra("password"))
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
        logIn("not-an-email", "secret1")
        assertEquals(true, activity.findViewById<EditText>(R.id.input_email).error != null)
        // a sent login shows the loading dialog at once
        assertNull(ShadowDialog.getLatestDialog())
    }

    companion object {
        private lateinit var server: HttpServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = startAttendanceServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop(0)
    }
}
