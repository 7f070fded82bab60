/*
 * Shows the registration screen where the user picks email, Facebook, Google or Strava as the
 * sign-up provider, and must be hosted by an AccountActivity. Each provider button first asks
 * ApiManager whether the server is reachable, passing its action as a Runnable that
 * apiManagerResponse runs on the UI thread only when that check succeeds. Facebook and Google send
 * their results back through onActivityResult. The profile data from those results is pushed into
 * the activity through its mark methods before switchToRegistration moves on to the registration
 * form, so the marks must come before the switch.
 */
package com.valnefen.mysasymobile.ui.account

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.LogManager
import com.valnefen.mysasymobile.model.MarketingManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility

class AccountRegistrationSelectFragment : Fragment(), ApiManagerResponseReceiver {
    /**
     * Joins the LoginManager callback registered in initializeFacebook with the results this
     * fragment receives in onActivityResult; one is created per fragment instance.
     */
    private val facebookCallbackManager = CallbackManager.Factory.create()

    companion object {
        // Google related
        const val GOOGLE_SIGN_IN_REQUEST = 42

        // static stuff
        fun newInstance(): AccountRegistrationSelectFragment =
                AccountRegistrationSelectFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_account_registration_select, container, false)
        // The same variable is reused below for the switch-to-login link, so after that point it
        // no longer points at the header.
        var textHeader = root.findViewById<TextView>(R.id.textAccountHeader)
        textHeader.setText(getString(R.string.accountRegistrationSelectTitle))

        var button = root.findViewById<Button>(R.id.buttonRegistration)
        button?.setOnClickListener {
            LogManager.logRegistrationStartProviderSelect(activity, LogManager.RegistrationProvider.EMAIL)
            (activity as AccountActivity).switchToRegistration()
        }

        textHeader = root.findViewById(R.id.textAccountSwitchToLoginSelect)
        textHeader?.setOnClickListener {
            (activity as AccountActivity).switchToLoginSelect()
        }

        // With no client info, or with facebookVisible false, the Facebook button is hidden and no
        // Facebook callback is registered.
        val info = (activity as AccountActivity).clientInfo
        if (info != null && info.facebookVisible) {
            initializeFacebook(root)
        } else {
            root.findViewById<Button>(R.id.buttonFacebook).visibility = View.GONE
        }

        initializeGoogle(root)
        initializeStrava(root)

        return root
    }

    private fun initializeStrava(root: View) {
        // Custom-scheme URI that the Strava authorization page redirects back to, carrying the
        // authorization code.
        val redirectUri = "valnefen-strava://localhost/exchange_token"

        root.findViewById<Button>(R.id.buttonStrava)?.setOnClickListener {
            val runnable = Runnable {
                // OAuth authorization-code request; the state value "registration" is sent with it
                // and is echoed back on the redirect.
                val uri = Uri.parse("https://www.strava.com/oauth/mobile/authorize").buildUpon()
                        .appendQueryParameter("client_id", EnvironmentManager.getInstance().stravaClientId)
                        .appendQueryParameter("redirect_uri", redirectUri)
                        .appendQueryParameter("response_type", "code")
                        .appendQueryParameter("approval_prompt", "force")
                        .appendQueryParameter("scope", "read")
                        .appendQueryParameter("state", "registration")
                        .build()

                       Utility().logI(uri.toString())
                // Opens the authorization URL in whatever app handles ACTION_VIEW for it, so the
                // result returns through the redirect URI and not through onActivityResult.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            ApiManager.getInstance().checkServerReachable(this, runnable, (activity as AccountActivity))
        }
    }

    private fun initializeGoogle(root: View) {
        // requestIdToken with the server client id makes idToken available on the signed-in
        // account, and requestEmail makes email available; both are read in
        // handleGoogleSignInResult.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(EnvironmentManager.getInstance().googleClientId)
                .build()
        val client = GoogleSignIn.getClient(activity as AccountActivity, options)

        root.findViewById<Button>(R.id.buttonGoogle).setOnClickListener {
            val runnable = Runnable {
                LogManager.logRegistrationStartProviderSelect(activity, LogManager.RegistrationProvider.GOOGLE)
                MarketingManager.getInstance().logRegistrationGoogleButtonTap()
                val signInIntent = client.signInIntent
                // The result comes back to onActivityResult with GOOGLE_SIGN_IN_REQUEST as its
                // request code.
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST)
            }
            ApiManager.getInstance().checkServerReachable(this, runnable, (activity as AccountActivity))
        }
    }

    private fun initializeFacebook(view: View) {
        // Registers on the LoginManager singleton; results reach the callback only because
        // onActivityResult forwards them to facebookCallbackManager.
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        val accessToken = loginResult.accessToken
                        // The Graph "me" request runs asynchronously, and this callback fires once
                        // the response arrives.
                        val request = GraphRequest.newMeRequest(
                                accessToken,
                                GraphRequest.GraphJSONObjectCallback { json, response ->
                                    if (json != null) {
                                        // isNull is true for a missing key as well as for JSON
                                        // null, so any field absent from the response ends up null
                                        // here.
                                        val gender = if (json.isNull("gender")) null else json.getString("gender")
                                        val email: String? = if (json.isNull("email")) {
                                            null
                                        } else {
                                            json.getString("email")
                                        }
                                        val birthdate = if (json.isNull("birthday")) {
                                            null
                                        } else {
                                            json.getString("birthday")
                                        }

                                        val token = loginResult.accessToken?.token
                                        (activity as AccountActivity).markFacebookToken(token)
                                        (activity as AccountActivity).markName(json.getString("first_name"))
                                        (activity as AccountActivity).markSurname(json.getString("last_name"))
                                        (activity as AccountActivity).markEmail(email)

                                        // Only the exact strings "male" and "female" mark a
                                        // gender; any other value, or null, leaves it unset.
                                        if (gender == "male") {
                                            (activity as AccountActivity).markGenderMale()
                                        } else if (gender == "female") {
                                            (activity as AccountActivity).markGenderFemale()
                                        }

                                        // FB birthdate looks like MM/DD/YYYY
                                        val parts = birthdate?.split("/")
                                        // Elvis binds tighter than >=, so a null birthdate gives
                                        // -1 and is skipped; for example "07/14/1990" splits into
                                        // ["07","14","1990"], giving day 14, month 7 and year
                                        // 1990.
                                        if (parts?.size?: -1 >= 3) {
                                            val day = parts!![1].toInt()
                                            val month = parts[0].toInt()
                                            val year = parts[2].toInt()
                                            (activity as AccountActivity).markBirth(day, month, year)
                                        }
                                    }
                                    (activity as AccountActivity).switchToRegistration()
                                })
                        val parameters = Bundle()
                        // Limits the Graph response to these four fields.
                        parameters.putString("fields", "id,first_name,last_name,email")
                        request.parameters = parameters
                        request.executeAsync()
                    }

                    override fun onCancel() {
                        // A cancelled login is logged and then reported to the user in a dialog.
                        LogManager.logRegistrationError(activity as AccountActivity, LogManager.RegistrationProvider.FACEBOOK, "Registration cancelled")
                        val helper = Utility()
                        helper.showInfoDialog(activity as AccountActivity, R.string.accountRegistrationFacebookCancelled)
                    }

                    override fun onError(exception: FacebookException) {
                        // Errors are only logged, and no dialog is shown.
                        LogManager.logRegistrationError(activity as AccountActivity, LogManager.RegistrationProvider.FACEBOOK, "Registration onError")
                        LogManager.logException(exception)
                    }
                })

        val button = view.findViewById<Button>(R.id.buttonFacebook)
        button?.setOnClickListener {
            val runnable = Runnable {
                LogManager.logRegistrationStartProviderSelect(activity, LogManager.RegistrationProvider.FACEBOOK)
                MarketingManager.getInstance().logRegistrationFacebookButtonTap()
                // Logs out before logging in, so the login flow starts with no existing Facebook
                // session.
                LoginManager.getInstance().logOut()
                // Inside the Runnable lambda, this is the fragment, so the login result is
                // delivered to the fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
            }
            ApiManager.getInstance().checkServerReachable(this, runnable, (activity as AccountActivity))
        }
    }

    // needed for facebook integration
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded to the Facebook callback manager regardless of request code,
        // so Facebook results reach the registered callback.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block so that nothing is marked.
            val account = completedTask.getResult(ApiException::class.java)
            (activity as AccountActivity).markGoogleToken(account?.idToken)
            (activity as AccountActivity).markEmail(account?.email)
            (activity as AccountActivity).markName(account?.givenName)
            (activity as AccountActivity).markSurname(account?.familyName)
            (activity as AccountActivity).switchToRegistration()
        } catch (e: ApiException) {
            LogManager.logRegistrationError(activity as AccountActivity, LogManager.RegistrationProvider.GOOGLE, "Registration ApiException")
            LogManager.logException(e)

            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace()
        }
    }

    /**
     * Receives ApiManager replies; only the reachability check is handled specially, and every
     * other response type is shown as an error dialog.
     */
    override fun apiManagerResponse(output: ApiResponse) {
        when {
            output.type == ApiResponse.TYPE_CHECK_SERVER_REACHABLE -> {
                if (output.success) {
                    (activity as AccountActivity).runOnUiThread {
                        // For this response type, data holds the Runnable that was passed to
                        // checkServerReachable.
                        val action = output.data as Runnable
                        action.run()
                    }
                } else {
                    // When the server is unreachable, the provider action is never run and the
                    // errors from the response are shown instead.
                    val helper = Utility()
                    helper.showInfoDialog(activity as AccountActivity, output.errors)
                }
            }
            else -> {
                val helper = Utility()
                helper.showInfoDialog(activity as AccountActivity, output.errors)
            }
        }
    }
}
