/*
 * Performs the login request off the main thread and turns its outcome into one LiveData of
 * ApiLiveResponse values: LOADING on subscription, then SUCCESS or ERROR. The success branch
 * checks, in order, HTTP success, a non-null body, a body status of 1, non-null data and a
 * non-empty machine list. Only a response that passes all of them is published as SUCCESS.
 * Subscriptions are gathered in a CompositeDisposable and dropped when the view model is cleared.
 */
package com.melbelor.agmattendance.ui.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.melbelor.agmattendance.baseClasses.BaseViewModel
import com.melbelor.agmattendance.network.apiresponse.ApiLiveResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection

class LoginViewModel(application: Application) : BaseViewModel(application) {
    private val disposables = CompositeDisposable()

    private val responseLiveData = MutableLiveData<ApiLiveResponse>()

    fun login(username: String, password: String) {
        // observeOn moves the result callbacks to the main thread, which the synchronous value
        // setter on MutableLiveData requires.
        disposables.add(apiManager
            .login(username, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { getApiResponse().value = ApiLiveResponse.loading() }
            .subscribe(
                { result ->
                    if (result?.isSuccessful == true) {
                        if (result.body() == null) {
                            getApiResponse().value =
                                ApiLiveResponse.error(
                                    null,
                                    "Error, Response body == null"
                                )
                            return@subscribe
                        }
                        // A body status other than 1 on an HTTP success is treated as rejected
                        // credentials and gets the same message as a 401.
                        if(result.body()!!.status==1){
                            if(result.body()!!.data==null){
                                getApiResponse().value =
                                    ApiLiveResponse.error(
                                        null,
                                        "Please check your username or password"
                                    )
                                return@subscribe
                            }
                            val machinesList = result.body()?.data?.machineDetail
                            // An empty machine list means a valid account without access, so an
                            // HTTP 200 with status 1 but no machines still ends in ERROR.
                            if(machinesList==null|| machinesList.size<=0){
                                getApiResponse().value =
                                    ApiLiveResponse.error(
                                        null,
                                        "You don't have an access to the application, please contact the administrator"
                                    )
                                return@subscribe
                            }
                            getApiResponse().value =
                                ApiLiveResponse.success(
                                   result
                                )
                            return@subscribe
                        }
                        getApiResponse().value =
                            ApiLiveResponse.error(
                                null,
                                "Please check your username or password"
                            )
                        return@subscribe
                    }

                    if (result?.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        getApiResponse().value =
                            ApiLiveResponse.error(
                                null,
                                "Please check your username or password"
                            )
                        return@subscribe
                    }

                    // Any other failure reports its code; a 500 reply, for example, yields "Error,
                    // Result code = 500".
                    getApiResponse().value =
                        ApiLiveResponse.error(
                            null, "Error, Result code = " + result?.code()
                        )
                },
                { e: Throwable ->
                    getApiResponse().value =
                        ApiLiveResponse.error(
                            e,
                            "Error thrown = $e"
                        )
                }
            ))

    }


    override fun onCleared() {
        // clear disposes pending requests, so a response arriving after the screen is gone no
        // longer updates this view model.
        disposables.clear()
        super.onCleared()
    }

    fun getApiResponse(): MutableLiveData<ApiLiveResponse> {
        return responseLiveData
    }
}
