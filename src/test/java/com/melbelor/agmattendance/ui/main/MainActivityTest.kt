/*
 * Robolectric tests of MainActivity against the local server. Each test opens the screen with the
 * intent a real log-in produced and feeds GPS fixes through ShadowLocationManager. It then checks
 * what the user sees: the header, the branch sheet, and check-in and check-out with their dialogs.
 * It also covers the toasts for refused checks, sign-out, and the ways to app and location
 * settings when permission or location is refused.
 */
package com.melbelor.agmattendance.ui.main

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbelor.agmattendance.AttendanceServerRule
import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.idleUntil
import com.melbelor.agmattendance.mainIntentAfterLogIn
import com.melbelor.agmattendance.ui.login.LoginActivity
import com.melbelor.agmattendance.ui.main.allBranchesBottomSheet.BranchesBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val server = AttendanceServerRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the LocationManager system service, the same one LocationUtils reads, so provider
     * state set here is what the app sees.
     */
    private val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Permission and GPS state are set before the activity is built, because setup() runs the
     * whole start-up at once. The permission and settings tests show that the start-up asks for
     * both.
     */
    private fun openMain(granted: Boolean = true, gps: Boolean = true): MainActivity {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
        // mainIntentAfterLogIn performs a real log-in, so controller always holds an activity
        // started with the server's User, username and password extras.
        controller = Robolectric.buildActivity(MainActivity::class.java, mainIntentAfterLogIn("ali@example.com", "secret1")).setup()
        // Runs work the start-up posted to the main thread.
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    /** Gives the phone a GPS fix: 20 m off the Cairo branch unless told otherwise. */
    private fun fix(latitude: Double = 30.04460, longitude: Double = 31.23571, accuracy: Float = 10f) {
        // Accuracy is the fix's radius in metres: the default 10 passes, and the poor-signal
        // test's 150 is refused.
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            this.accuracy = accuracy
            time = System.currentTimeMillis()
        })
        ShadowLooper.idleMainLooper()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    /**
     * Taps the button and checks the confirmation text against the given string resource, then
     * confirms. It waits for the button label to become expected, because the check goes to the
     * server on another thread.
     */
    private fun clickCheckAndYes(main: MainActivity, message: Int, expected: String) {
        main.findViewById<View>(R.id.btn_check_in).performClick()
        val confirmation = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(message), text(confirmation, R.id.textView_msg_content))
        confirmation.findViewById<View>(R.id.button_yes).performClick()
        idleUntil { text(main, R.id.btn_check_in) == expected }
        // The success dialog is read only after the label flips, as the latest dialog shown.
        assertEquals("Your data is saved successfully", text(ShadowDialog.getLatestDialog(), R.id.cp_info_title))
    }

    /**
     * Reads the toast right after the tap with no waiting, so it only suits refusals the activity
     * makes itself before any request.
     */
    private fun toastAfterCheck(main: MainActivity): String {
        main.findViewById<View>(R.id.btn_check_in).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun mainScreenShowsTheUser() {
        val main = openMain()
        assertEquals("Ali Hassan", text(main, R.id.textView_name))
        assertEquals("Cairo", text(main, R.id.textView_location))
        assertEquals("--:--", text(main, R.id.textView_working_hour))
        // Only the shape is checked: two-digit fields, a four-digit year and an AM or PM marker,
        // since the clock varies.
        assertTrue(text(main, R.id.textView_date_time).matches(Regex("""\d\d/\d\d/\d{4} \d\d:\d\d [AP]M""")))
        assertEquals("CHECK-IN", text(main, R.id.btn_check_in))
    }

    @Test
    fun viewAllListsEveryBranch() {
        // The sheet is opened before the re-creation, so the test proves the FragmentManager
        // restores it with its list.
        openMain().findViewById<View>(R.id.view_all).performClick()
        ShadowLooper.idleMainLooper()
        // turning the phone re-creates the screen, and the open sheet with it
        val main = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        // Found by the tag it is expected to carry, its class's simple name.
        val sheet = main.supportFragmentManager.findFragmentByTag(BranchesBottomSheet::class.java.simpleName) as BranchesBottomSheet
        val list = sheet.dialog!!.findViewById<RecyclerView>(R.id.bs_recycler_view)
        // Robolectric runs no layout pass here, so the list is measured and laid out by hand;
        // without this, childCount stays 0 and no rows exist.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Each row is expected to be a bare TextView, in the order of the employee's machines.
        assertEquals(listOf("Cairo", "Giza"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun checkInThenOutInsideTheBranch() {
        val main = openMain()
        fix()
        // Check-in and check-out both rely on the single fix given above.
        clickCheckAndYes(main, R.string.confirmation_msg_check_in, "CHECK-OUT")
        // The server's WorkingHours for a fresh check-in is 00:00:00; the screen is expected to
        // show hours and minutes only.
        assertEquals("00:00", text(main, R.id.textView_working_hour))
        clickCheckAndYes(main, R.string.confirmation_msg_check_out, "CHECK-IN")
    }

    @Test
    fun checkRefusedByTheServerIsShown() {
        val main = openMain()
        // the password has changed on the server since the log-in
        main.intent.putExtra("password", "changed")
        fix()
        // The check sends the changed password in its Basic header, which the server refuses with
        // 401 before changing any state.
        main.findViewById<View>(R.id.btn_check_in).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_yes).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // The expected text carries the HTTP code of the refused reply.
        assertEquals("Error, Result code = 401", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun locationTurnedOffBeforeYesIsRefused() {
        val main = openMain()
        fix()
        main.findViewById<View>(R.id.btn_check_in).performClick()
        // GPS goes off while the confirmation is open; Yes must still refuse, though a good fix
        // had already arrived.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_yes).performClick()
        assertEquals("Can't obtain location", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkOutsideTheBranchIsRefused() {
        val main = openMain()
        // About 2.2 km from the default fix: roughly 1.71 km north and 1.38 km east at this
        // latitude.
        fix(latitude = 30.0600, longitude = 31.2500)
        // Dialogs are counted before the tap, to show that no confirmation opens for an
        // out-of-range position.
        val dialogs = ShadowDialog.getShownDialogs().size
        // The expected message gives the branch name in lower case.
        assertEquals("You are out of the cairo branch", toastAfterCheck(main))
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun checkWithoutFixIsRefused() {
        // No fix is simulated, so the activity has none when the button is tapped.
        assertEquals("Can't obtain location", toastAfterCheck(openMain()))
    }

    @Test
    fun checkWithPoorFixIsRefused() {
        val main = openMain()
        // 150 m is refused while the default 10 m passes, so the accuracy limit lies between them.
        fix(accuracy = 150f)
        assertEquals("You have a poor GPS signal, please try again later", toastAfterCheck(main))
    }

    @Test
    fun signOutReturnsToLogin() {
        val main = openMain()
        main.findViewById<View>(R.id.textView_signout).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The test also requires that MainActivity finishes, not merely that it starts
        // LoginActivity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun deniedPermissionLeadsToAppSettings() {
        val main = openMain(granted = false)
        // 102 is the request code the permission request must use; the result below is delivered
        // with it.
        assertEquals(102, shadowOf(main).lastRequestedPermission.requestCode)
        // the device's Settings app, which Robolectric doesn't have
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.packageName))
        shadowOf(app.packageManager).addResolveInfoForIntent(details, ResolveInfo())
        // Delivers the result Android would give after the user denies, reporting only fine
        // location.
        main.onRequestPermissionsResult(102, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cp_info_action).performClick()
        // Looked for on the application's shadow, because the settings screen is expected to start
        // from the application context, not the activity.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun refusedLocationSettingsLeadToLocationSettings() {
        val main = openMain(gps = false)
        // With GPS off, the settings check must fail, and the activity is expected to start its
        // resolution with request code 500.
        val resolution = shadowOf(main).lastIntentSenderRequest
        assertEquals(500, resolution.requestCode)
        // Acts as the user declining that resolution.
        shadowOf(main).callOnActivityResult(500, Activity.RESULT_CANCELED, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cp_info_action).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }
}
