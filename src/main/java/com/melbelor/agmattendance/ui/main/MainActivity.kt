/*
 * Runs the attendance screen: it shows the signed-in employee's details and submits a check-in or
 * check-out once the device location passes a set of checks. onCreate restores state, then asks
 * for location permission and checks location settings. Only then does it start fused location
 * updates, which keep the latest fix in currentLocation; a broadcast receiver clears that fix when
 * location services are switched off. A button tap runs attemptCheckIn, then a confirmation
 * dialog, then submitCheckIn, which hands the data to the view model. The view model's LiveData
 * drives the loading dialog, refreshes the user data and shows the success dialog.
 */
package com.melbelor.agmattendance.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.network.apiresponse.Status
import com.melbelor.agmattendance.network.models.LoginData
import com.melbelor.agmattendance.ui.login.LoginActivity
import com.melbelor.agmattendance.ui.main.allBranchesBottomSheet.BranchesBottomSheet
import com.melbelor.agmattendance.util.CustomInfoDialog
import com.melbelor.agmattendance.util.CustomProgressDialog
import com.melbelor.agmattendance.util.LocationUtils
import com.melbelor.agmattendance.util.MockLocationDetector
import com.melbelor.agmattendance.util.Utils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_main.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the employee data, the latest location fix and the shared location request, all of which
 * the check-in steps read from.
 */
class MainActivity : AppCompatActivity() {
    /////////////////////////////////
    // Member Variables ;)
    ////////////////////////////////

    private var requestingLocationUpdates = false
    /**
     * Comes from the saved state first, then from the "User" intent extra, and is replaced by
     * every successful response from the view model.
     */
    private var userData: LoginData? = null
    /**
     * Latest fix from the location callback; it is null until the first fix arrives and again
     * after the receiver sees location turned off.
     */
    private var currentLocation: Location? = null
    private var loadingDialog: CustomProgressDialog? = null
    private var workingHours: Date? = null
    private lateinit var viewModel: MainActivityViewModel
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private val requestLocationUpdatesKey = "RequestLocationUpdates"
    private val userDataKey = "User"
    /**
     * Filled in by checkLocationSettings before startLocationUpdates uses it.
     */
    private val locationRequest = LocationRequest()
    private val disposables = CompositeDisposable()
    private val locationReceiver = LocationBroadcastReceiver()
    /**
     * Parses the login time: date, time with milliseconds and a numeric zone offset.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
    /**
     * Shows the login time as day/month/year with a 12-hour clock and AM/PM.
     */
    private val dateTimeFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US)
    /**
     * Parses the working hours text, for example "08:30:00".
     */
    private val workingHourFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
    /**
     * Shows the parsed working hours as "08:30".
     */
    private val shortTimeFormat = SimpleDateFormat("HH:mm", Locale.US)

    /////////////////////////////////
    // Callbacks
    /////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // This runs before the "User" extra is read below, which fills userData only when none was
        // restored here.
        savedInstanceState?.let {
            restoreState(it)
        }

        viewModel = ViewModelProviders.of(this).get(MainActivityViewModel::class.java)
        userData = userData ?: intent.getParcelableExtra("User")
        setupViews()
        observeViewModel()
        // The callback below is assigned before any location updates can start, because
        // startLocationUpdates is reached only from task listeners and activity results, never
        // directly from this call.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        requestLocationPermission()
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // A batch may hold several fixes; the loop leaves the last one in currentLocation.
                for (location in locationResult.locations) {
                    this@MainActivity.currentLocation = location
                }
            }
        }

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(locationReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    override fun onDestroy() {
        // Stops any view model subscriptions held in the composite.
        disposables.clear()
        unregisterReceiver(locationReceiver)
        stopLocationUpdates()
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Matches the request code passed to requestPermissions in requestLocationPermission.
            102 -> {
                // Only the first result is checked, because only one permission is requested.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    checkLocationSettings()
                } else {
                    CustomInfoDialog().display(
                        this,
                        "Please grant location permission to the app from the app settings"
                    ) {
                        AppUtils.launchAppDetailsSettings()
                    }
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the request code passed to startResolutionForResult in checkLocationSettings;
        // RESULT_OK means the user accepted the location settings change.
        if (requestCode == 500) {
            if (resultCode == Activity.RESULT_OK) {
                startLocationUpdates()
            } else
                CustomInfoDialog().display(
                    this,
                    "Please enable the GPS to allow the app working properly"
                ) {
                    LocationUtils.openLocationSettings()
                }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under the same keys that restoreState reads back.
        outState.putParcelable(userDataKey, userData)
        outState.putBoolean(requestLocationUpdatesKey, requestingLocationUpdates)
        super.onSaveInstanceState(outState)
    }

    /////////////////////////////////
    // Functional Methods ;)
    ////////////////////////////////

    private fun observeViewModel() {
        viewModel.getApiResponse().observe(this, {
            // Any final status, success or error, closes the loading dialog before the result is
            // handled.
            if (it.status != Status.LOADING) {
                hideLoadingDialog()
            }
            when (it.status) {
                Status.SUCCESS -> {
                    // Replaces userData and rebuilds the views, so the name, branch and button
                    // label reflect the new response.
                    setUserData(it.data)
                }

                Status.LOADING -> {
                    showLoadingDialog()
                }

                Status.ERROR -> {
                    Toast.makeText(
                        this,
                        it.message ?: "Error",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
        viewModel.getCheckSuccess().observe(this, {
            // The comparison with true also filters out a null value.
            if (it == true) {
                showSuccessfulCheckDialog()
            }
        })
    }

    private fun setupViews() {
        btn_check_in.setOnClickListener {
            attemptCheckIn()
        }
        textView_signout.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
        // updateUserInfo and updateTimeViews both dereference userData with !!, so they run only
        // when it is set.
        userData?.let {
            updateUserInfo()
            updateTimeViews()
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        requestingLocationUpdates = true
        fusedLocationClient!!.requestLocationUpdates(
            locationRequest,
            locationCallback,
            null
        )
    }

    private fun stopLocationUpdates() {
        requestingLocationUpdates = false
        fusedLocationClient!!.removeLocationUpdates(locationCallback)
    }

    /**
     * Fills the name and branch texts and sets the button label from the pending action.
     */
    private fun updateUserInfo() {
        userData!!.let { userData ->
            textView_name.text = userData.employeeName ?: "---"
            // Shows the first branch in the machine list, or "---" when there is no list.
            textView_location.text = userData.machineDetail?.get(0)?.branch ?: "---"

            userData.machineDetail?.let { machineDetails ->
                if (machineDetails.size > 1) {
                    view_all.visibility = View.VISIBLE
                    view_all.setOnClickListener {
                        BranchesBottomSheet(this@MainActivity.userData!!).show(this)
                    }
                }
            }

            // An action of "CHECKOUT" labels the button CHECK-OUT; any other value labels it
            // CHECK-IN.
            btn_check_in.text =
                if (userData.action == "CHECKOUT") "CHECK-OUT" else "CHECK-IN"
        }

    }

    private fun updateTimeViews() {
        // Null or empty working hours become midnight and the text "--:--"; otherwise "08:30:00"
        // is parsed and shown as "08:30".
        if (userData?.workingHours == null || userData?.workingHours == "") {
            workingHours = workingHourFormat.parse("00:00:00")
            textView_working_hour.text = "--:--"
        } else {
            workingHours =
                workingHourFormat.parse(userData!!.workingHours!!)
            textView_working_hour.text =
                shortTimeFormat.format(workingHours)
        }
        // The login time is converted from the server pattern into the display pattern.
        val logInDate = timeFormat.parse(userData!!.time)
        textView_date_time.text = dateTimeFormat.format(logInDate!!)
    }

    private fun attemptCheckIn() {
        // The checks run in order, and the first one that fails shows its toast and stops the
        // attempt.
        when {
            !NetworkUtils.isConnected() -> {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG)
                    .show()
            }
            !LocationUtils.isGpsEnabled() -> {
                Toast.makeText(this, "Please enable the GPS", Toast.LENGTH_LONG)
                    .show()
            }
            MockLocationDetector.isMockLocation(this, currentLocation) -> {
                Toast.makeText(this, "Please disable mock GPS location and try again", Toast.LENGTH_LONG)
                    .show()
            }

            else -> {
                // The permission check comes before any use of the location; when permission is
                // missing, the request flow runs instead.
                if (!hasCoarseLocationPermission()) {
                    requestLocationPermission()
                } else {
                    // Picks the confirmation text from the pending action: check-in or check-out.
                    val message: String? = when (userData!!.action) {
                        "CHECKIN" -> {
                            getString(R.string.confirmation_msg_check_in)
                        }
                        "CHECKOUT" -> {
                            getString(R.string.confirmation_msg_check_out)
                        }
                        else ->
                            null
                    }
                    val isGeoRestricted = userData!!.geoRestricted

                    // The block either returns early or produces an out-of-range message; with no
                    // location fix, the message is "Can't obtain location".
                    val validMsg: String? = currentLocation?.let {
                        // Accuracy is the fix's radius in metres. A fix worse than 100 m is
                        // rejected, and the settings check runs again, which restarts updates at
                        // high accuracy.
                        if (it.accuracy > 100f) {
                            Toast.makeText(
                                this,
                                "You have a poor GPS signal, please try again later",
                                Toast.LENGTH_SHORT
                            ).show()
                            checkLocationSettings()
                            return
                        }
                        val machineDetails = userData!!.machineDetail
                        // Picks the branch nearest to the current fix from the user's machine
                        // list.
                        val nearestMachine = viewModel.findNearestBranch(
                            machineDetails,
                            currentLocation!!.latitude,
                            currentLocation!!.longitude
                        )
                        // A temporary Location that holds the branch coordinates, so distanceTo
                        // can measure to it.
                        val machineLocation = Location("").also { machineLocation ->
                            machineLocation.latitude = nearestMachine.latitude
                            machineLocation.longitude = nearestMachine.longitude
                        }
                        // Distance in metres from the fix to the nearest branch.
                        val distance = it.distanceTo(machineLocation)
                        Log.d("userLocation", "$currentLocation")

                        // Without geo restriction, the dialog is always shown. With restriction
                        // and a rangeCover of 150, a distance of 120 shows the dialog, while 180
                        // falls through to "You are out of the <branch> branch" with the branch
                        // name in lowercase.
                        if (!isGeoRestricted || distance < nearestMachine.rangeCover) {
                            showConfirmationDialog(message!!)
                            return
                        }

                        "You are out of the ${
                            nearestMachine.branch.lowercase(
                                Locale.getDefault()
                            )
                        } branch"
                    } ?: "Can't obtain location"


                    Toast.makeText(this, validMsg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Builds the dialog from a custom layout; Yes submits and then closes, No only closes.
     */
    private fun showConfirmationDialog(msg: String) {
        val view =
            layoutInflater.inflate(
                R.layout.dialog_confirmation,
                null,
                false
            )
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val yesButton = view.findViewById<Button>(R.id.button_yes)
        val noButton = view.findViewById<Button>(R.id.button_no)
        view.findViewById<TextView>(R.id.textView_msg_content).text = msg
        val alertDialog = builder.create()
        yesButton.setOnClickListener {
            submitCheckIn()
            alertDialog.dismiss()
        }
        noButton.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    private fun submitCheckIn() {
        // The credentials are read from the intent that started this activity, not from userData.
        val username = intent.getStringExtra("username")
        val password = intent.getStringExtra("password")
        val deviceId = Utils.getDeviceId(this)
        val model = Utils.getDeviceName()

        if (username == null || password == null) {
            Toast.makeText(this, "Please check your data", Toast.LENGTH_SHORT).show()
            return
        }

        Log.d("deviceName", "$model ** $deviceId")

        // Turning location off while the confirmation dialog is open clears currentLocation.
        if (currentLocation == null) {
            Toast.makeText(this, "Can't obtain location", Toast.LENGTH_SHORT).show()
            return
        }

        // The nearest branch is found again from the fix at confirm time, since the device may
        // have moved while the dialog was open.
        val machineData = userData!!.machineDetail
        val machine = viewModel.findNearestBranch(
            machineData,
            currentLocation!!.latitude,
            currentLocation!!.longitude
        )
        // Requires fpId to be non-null.
        viewModel.checkAttendance(
            username, password,
            currentLocation!!.latitude,
            currentLocation!!.longitude,
            machine,
            userData!!.fpId!!,
            deviceId,
            model
        )
    }

    private fun hasCoarseLocationPermission() =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Without fine location permission, it either explains or asks; with permission, it goes
     * straight to the settings check.
     */
    private fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                CustomInfoDialog().display(
                    this,
                    "Please grant location permission to the app from the app settings"
                ) {
                    AppUtils.launchAppDetailsSettings()
                }
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    102
                )
            }
        } else {
            checkLocationSettings()
        }
    }

    /**
     * Sets the shared request to updates every 5 s, no faster than every 2 s, at high accuracy. It
     * then asks the settings client whether the device settings allow that. On success, updates
     * start; a resolvable failure shows the system dialog, whose answer comes back in
     * onActivityResult with code 500.
     */
    private fun checkLocationSettings() {
        locationRequest.run {
            interval = 5000
            fastestInterval = 2000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener { startLocationUpdates() }

        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                // Show the dialog by calling startResolutionForResult(),
                // and check the result in onActivityResult().
                exception.startResolutionForResult(
                    this,
                    500
                )
            }
        }
    }

    /**
     * Casts the response payload to LoginData and rebuilds the views, which also sets the click
     * listeners again.
     */
    private fun setUserData(data: Any?) {
        userData = data as LoginData?
        setupViews()
    }

    private fun showSuccessfulCheckDialog() {
        // The dialog's button callback closes the dialog itself.
        CustomInfoDialog().apply {
            display(this@MainActivity, "Your data is saved successfully") { this.dismiss() }
        }
    }

    private fun showLoadingDialog() {
        // Keeps the newest dialog, so hideLoadingDialog can dismiss it.
        loadingDialog = CustomProgressDialog().also {
            it.show(
                this,
                "Loading..."
            )
        }
    }

    private fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Reads the saved values only when the updates key is present, meaning the bundle came from
     * onSaveInstanceState.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        if (savedInstanceState.keySet().contains(requestLocationUpdatesKey)) {
            requestingLocationUpdates = savedInstanceState.getBoolean(requestLocationUpdatesKey)
            userData = savedInstanceState.getParcelable(userDataKey)
        }
        // Runs before the view model is created; setupViews does not use the view model.
        setupViews()
    }

    /////////////////////////////////
    // Nested Classes ;)
    ////////////////////////////////

    private inner class LocationBroadcastReceiver : BroadcastReceiver() {

        /**
         * Providers-changed broadcasts arrive on any location toggle. When location is off, the
         * stored fix is dropped, so check-in attempts report "Can't obtain location" until a new
         * fix arrives.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (!LocationUtils.isLocationEnabled()) currentLocation = null
        }
    }
}
