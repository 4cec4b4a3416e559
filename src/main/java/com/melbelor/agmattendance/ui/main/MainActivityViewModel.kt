/*
 * Picks the machine closest to a given coordinate and sends an attendance check for it to the API,
 * then publishes the outcome to LiveData observers. findNearestBranch is a plain calculation over
 * the list. checkAttendance runs apiManager's call on the io scheduler and delivers the result on
 * the main thread, writing loading, success or error states into apiResponse and true into
 * checkSuccess. Each subscription is held in disposables and cleared in onCleared. The getters
 * return the mutable LiveData objects themselves, so callers can also write to them.
 */
package com.melbelor.agmattendance.ui.main

import android.app.Application
import android.location.Location

import androidx.lifecycle.MutableLiveData

import com.melbelor.agmattendance.baseClasses.BaseViewModel
import com.melbelor.agmattendance.network.apiresponse.ApiLiveResponse
import com.melbelor.agmattendance.network.models.MachineDetail

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class MainActivityViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Holds every checkAttendance subscription so onCleared can dispose any that are still
     * running.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val apiResponse: MutableLiveData<ApiLiveResponse> = MutableLiveData()
    /**
     * Only ever receives true in this class and is never reset here.
     */
    private val checkSuccess = MutableLiveData<Boolean>()

    /**
     * Scans the list linearly, keeping the branch whose distanceTo from the given point in meters
     * is smallest. allBranches must be non-null and non-empty with no null entries, or a !!
     * throws. Because the comparison is strict, a tie keeps the earlier branch: for distances 500,
     * 120 and 120 m, the second branch is returned.
     */
    fun findNearestBranch(
        allBranches: ArrayList<MachineDetail?>?,
        myLatitude: Double,
        myLongitude: Double
    ): MachineDetail {
        val myLocation = Location("")
        myLocation.apply {
            latitude = myLatitude
            longitude = myLongitude
        }
        // Starts with the first branch so every later branch is compared against a real candidate.
        // The first element then compares against itself, is not strictly closer, and stays
        // selected.
        var finalBranch = Location("")
        finalBranch.apply {
            latitude = allBranches!![0]!!.latitude
            longitude = allBranches[0]!!.longitude
        }
        var finalMachine = allBranches!![0]!!

        allBranches.forEach { currentBranch ->
            Location("").apply {
                latitude = currentBranch!!.latitude
                longitude = currentBranch.longitude
                if (myLocation.distanceTo(this) < myLocation.distanceTo(finalBranch)) {
                    finalMachine = currentBranch
                    finalBranch = this
                }
            }
        }
        return finalMachine
    }

    fun checkAttendance(
        username: String,
        password: String,
        latitude: Double,
        longitude: Double,
        nearestBranch: MachineDetail,
        range: Int,
        deviceId: String,
        deviceName: String
    ) {
        // doOnSubscribe sits after subscribeOn, so it runs on the thread that calls subscribe. Its
        // use of .value means checkAttendance must be called on the main thread.
        disposables.add(
            apiManager.checkAttendance(
                username,
                password,
                latitude,
                longitude,
                nearestBranch.machineID,
                range,
                deviceId,
                deviceName
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { getApiResponse().value = ApiLiveResponse.loading() }
                .subscribe({ result ->
                    if (result.isSuccessful) {
                        if (result.body() != null) {
                            val body = result.body()!!
                            // Only status 1 counts as success, and any other status posts a
                            // generic error.
                            if (body.status == 1) {
                                // checkSuccess is set even when data is null, and in that case
                                // apiResponse keeps its loading value.
                                checkSuccess.postValue(true)
                                body.data?.let {
                                    getApiResponse().postValue(ApiLiveResponse.success(it))

                                }
                            } else {
                                // Reached when HTTP succeeded but the server's status is anything
                                // other than 1.
                                getApiResponse().postValue(
                                    ApiLiveResponse.error(
                                        null,
                                        "Error during processing your request, please try again"
                                    )
                                )
                            }
                        } else {
                            // An HTTP success with an empty body takes this branch.
                            getApiResponse().postValue(
                                ApiLiveResponse.error(null, "Error, Response body == null")
                            )
                        }
                    } else {
                        // Any non-2xx response ends here, for example code 500 gives "Error,
                        // Result code = 500".
                        getApiResponse().postValue(
                            ApiLiveResponse.error(null, "Error, Result code = " + result.code())
                        )
                    }
                }, { error ->
                    getApiResponse().value = ApiLiveResponse.error(error, "Error thrown = $error")
                })
        )
    }

    /**
     * Clearing disposes pending calls, so no result is delivered to LiveData after the view model
     * is gone.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun getApiResponse(): MutableLiveData<ApiLiveResponse> {
        return apiResponse
    }

    fun getCheckSuccess(): MutableLiveData<Boolean> {
        return checkSuccess
    }
}
