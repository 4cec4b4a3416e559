package com.melbelor.agmattendance

import attendance.AttendanceServer
import com.sun.net.httpserver.HttpServer
import org.robolectric.shadows.ShadowLooper
import java.nio.file.Path

/** Starts the stand-in attendance server on the port of the app's base URL. */
fun startAttendanceServer(): HttpServer = AttendanceServer.start(2222, Path.of("stubs/attendance/employees.txt"))

/** Runs the main looper until the condition holds, while the app's network calls run on their threads. */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
