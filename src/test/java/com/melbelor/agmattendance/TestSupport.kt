/*
 * Shared helpers for the Robolectric tests. A JUnit rule wraps the HTTP server from
 * AttendanceServer, and a polling loop waits for work that finishes on background threads. The
 * log-in steps drive LoginActivity's real widgets and return the intent it starts MainActivity
 * with.
 */
package com.melbelor.agmattendance

import android.content.Intent
import android.view.View
import android.widget.EditText
import attendance.AttendanceServer
import com.melbelor.agmattendance.ui.login.LoginActivity
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.nio.file.Path

/** Runs the stand-in attendance server, fresh for each test, on the port of the app's base URL. */
class AttendanceServerRule : ExternalResource() {
    private lateinit var server: HttpServer

    override fun before() {
        // Path.of is resolved against the working directory, so the tests must run from the folder
        // that holds the stubs directory.
        server = AttendanceServer.start(2222, Path.of("stubs/attendance/employees.txt"))
    }

    /**
     * stop(0) closes at once without waiting for exchanges in progress, freeing the port for the
     * next test's server.
     */
    override fun after() = server.stop(0)
}

/** Runs the main looper until the condition holds, while the app's network calls run on their threads. */
fun idleUntil(condition: () -> Boolean) {
    // Ten seconds in all. check throws IllegalStateException with "timed out", so a reply that
    // never comes fails the test instead of hanging it.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Each round runs the main-thread tasks due now, such as results posted back from network
        // threads. It then sleeps 20 ms so those threads can progress.
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/**
 * Types into the fields and taps the button as a user would, so the activity's own input checks
 * run.
 */
fun logIn(activity: LoginActivity, email: String, password: String) {
    activity.findViewById<EditText>(R.id.input_email).setText(email)
    activity.findViewById<EditText>(R.id.input_password).setText(password)
    activity.findViewById<View>(R.id.btn_login).performClick()
}

/** Logs in through LoginActivity and returns the intent it starts MainActivity with. */
fun mainIntentAfterLogIn(email: String, password: String): Intent {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    logIn(login, email, password)
    // peek leaves the intent queued, so the next line can still take it.
    idleUntil { shadowOf(login).peekNextStartedActivity() != null }
    return shadowOf(login).nextStartedActivity
}
