/*
 * Drives the login screen. The button triggers Saripaar validation of the annotated email and
 * password fields; if the form passes and the device is online, the trimmed credentials go to
 * LoginViewModel. The activity observes the view model's single response LiveData: it shows a
 * spinner while loading, a toast on error, and on success opens MainActivity with the user data
 * and the credentials. Credentials are kept in fields and in the saved-instance bundle, so a
 * success delivered after re-creation still has them.
 */
package com.melbelor.agmattendance.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.melbelor.agmattendance.R
import com.melbelor.agmattendance.baseClasses.BaseActivity
import com.melbelor.agmattendance.network.apiresponse.Status
import com.melbelor.agmattendance.network.models.AttendanceResponse
import com.melbelor.agmattendance.network.models.LoginData
import com.melbelor.agmattendance.ui.main.MainActivity
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.material.textfield.TextInputEditText
import com.mobsandgeeks.saripaar.ValidationError
import com.mobsandgeeks.saripaar.Validator
import com.mobsandgeeks.saripaar.annotation.Email
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import retrofit2.Response

class LoginActivity : BaseActivity(), Validator.ValidationListener {

    @Email
    @NotEmpty
    private lateinit var emailEditText: TextInputEditText

    @NotEmpty
    private lateinit var passwordEditText: EditText
    private lateinit var viewModel: LoginViewModel
    private var validator: Validator? = null
    private lateinit var username: String
    private lateinit var password: String

    /**
     * Expects the data of a SUCCESS response. The view model sets that data to the whole Retrofit
     * response only after checking that its body and body data are non-null, so the cast and the
     * !! hold on that path.
     */
    private fun navigateToMain(attendanceData: Any?) {
        val intent = Intent(this, MainActivity::class.java)
        val attendanceResponse = attendanceData as Response<AttendanceResponse<LoginData>>
        intent.putExtra(
            "User",
            attendanceResponse.body()!!.data
        )
        intent.putExtra(
            "username",
            username
        )
        intent.putExtra(
            "password",
            password
        )
        // finish removes the login screen, so pressing back after signing in does not return to
        // it.
        startActivity(intent)
        finish()
    }

    private fun bindViews() {
        emailEditText = findViewById(R.id.input_email)
        passwordEditText = findViewById(R.id.input_password)
        val loginBTN = findViewById<AppCompatButton>(R.id.btn_login)
        loginBTN.setOnClickListener { validator!!.validate() }
    }


    private fun observeViewModel() {
        viewModel.getApiResponse().observe(this, Observer { apiLiveResponse ->

            if (apiLiveResponse.status != Status.LOADING) {
                hideLoading()
            }
            when (apiLiveResponse.status) {
                Status.LOADING -> {
                    showLoading()
                }
                Status.SUCCESS -> {
                    navigateToMain(apiLiveResponse.data)
                }
                Status.ERROR -> {
                    Toast.makeText(
                        this,
                        apiLiveResponse.message ?: "Error", Toast.LENGTH_LONG
                    )
                        .show()
                }
                else -> {
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A login sent before the screen was re-created still opens MainActivity with the
        // credentials it was sent with.
        savedInstanceState?.getString("username")?.let { username = it }
        savedInstanceState?.getString("password")?.let { password = it }
        // The view model and the validator must exist before observeViewModel and bindViews use
        // them; the click handler dereferences the validator with !!.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        validator = Validator(this)
        validator!!.setValidationListener(this)
        observeViewModel()
        bindViews()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // password is only ever assigned right after username in onValidationSucceeded, so
        // checking username alone covers both.
        if (::username.isInitialized) {
            outState.putString("username", username)
            outState.putString("password", password)
        }
    }

    override fun onValidationFailed(errors: MutableList<ValidationError>?) {
        if (errors == null) return
        for (error in errors) {
            val view = error.view
            val message = error.getCollatedErrorMessage(this)

            // Display error messages
            if (view is EditText) {
                view.error = message
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onValidationSucceeded() {
        if (NetworkUtils.isConnected().not()) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show()
            return
        }
        // The trimmed values are stored before the call, so navigateToMain forwards exactly what
        // was sent.
        username = emailEditText.text.toString().trim()
        password = passwordEditText.text.toString().trim()
        viewModel.login(username, password)
    }
}
