/*
 * Offers the account entry choices: switching to email login or registration, or signing in with
 * Facebook, Google or Strava. Each third-party button wraps the start of its sign-in in a Runnable
 * and hands it to ApiManager's reachability check, with this fragment as receiver.
 * apiManagerResponse runs that Runnable on the UI thread once the check succeeds, and otherwise
 * shows the returned errors. Facebook and Google results come back through onActivityResult, and
 * their tokens are marked on AccountActivity before its matching login method is called. The
 * Strava flow leaves the app for a browser and returns through a redirect URI rather than through
 * this fragment.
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
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility

class AccountLoginSelectFragment : Fragment(), ApiManagerResponseReceiver {

    /**
     * Created once per fragment instance; onActivityResult feeds it every activity result, and it
     * dispatches Facebook ones to the callback registered in initializeFacebook.
     */
    private val facebookCallbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account_login_select, container, false)
        view.findViewById<TextView>(R.id.textAccountHeader).text = getString(R.string.accountLoginSelectTitle)
        view.findViewById<Button>(R.id.buttonLogin)?.setOnClickListener {
            (activity as AccountActivity).switchToLogin()
        }
        view.findViewById<TextView>(R.id.textAccountSwitchToRegistrationSelect)?.setOnClickListener {
            (activity as AccountActivity).switchToRegistrationSelect()
        }
        initializeFacebook(view)
        initializeGoogle(view)
        initializeStrava(view)
        return view
    }

    private fun initializeFacebook(view: View) {
        // The token is marked on the activity before doLoginFacebook runs, and a missing access
        // token is passed on as null.
        LoginManager.getInstance().registerCallback(
            facebookCallbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Login successful.
                    (activity as AccountActivity).markFacebookToken(loginResult.accessToken?.token)
                    (activity as AccountActivity).doLoginFacebook()
                }
                override fun onCancel() {
                    // User cancelled login.
                    Utility().showInfoDialog(activity as AccountActivity, R.string.accountLoginFacebookCancelled)
                }
                // Errors are only logged, so the user sees no dialog in this case.
                override fun onError(exception: FacebookException) {
                    LogManager.logException(exception)
                }
            }
        )
        view.findViewById<Button>(R.id.buttonFacebook)?.setOnClickListener {
            // The Runnable is not run here; checkServerReachable returns it in ApiResponse.data,
            // and apiManagerResponse runs it.
            object : Runnable {
                override fun run() {
                    // Logging out first means each tap starts a fresh login instead of reusing the
                    // current Facebook session.
                    LoginManager.getInstance().logOut()
                    // Passing the fragment routes the login result to this fragment's
                    // onActivityResult, where facebookCallbackManager picks it up.
                    LoginManager.getInstance().logInWithReadPermissions(this@AccountLoginSelectFragment, listOf("public_profile", "email"))
                }
            }.also {
                ApiManager.getInstance().checkServerReachable(this, it, activity as AccountActivity)
            }
        }
    }

    private fun initializeGoogle(view: View) {
        // Without requestIdToken the returned account's idToken would be null, and that idToken is
        // the value later passed to markGoogleToken.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(EnvironmentManager.getInstance().getGoogleClientId())
            .requestEmail()
            .build()
        // Built once per view creation and captured by the button listener.
        val googleSignInClient = GoogleSignIn.getClient(activity as AccountActivity, gso)
        view.findViewById<Button>(R.id.buttonGoogle).setOnClickListener {
            // Let's check if Valnefen is still reachable before signing in.
            object : Runnable {
                override fun run() {
                    val signInIntent: Intent = googleSignInClient.signInIntent
                    // The result arrives in onActivityResult, tagged with GOOGLE_SIGN_IN_REQUEST.
                    startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST)
                }
            }.also {
                ApiManager.getInstance().checkServerReachable(this, it, activity as AccountActivity)
            }
        }
    }

    private fun initializeStrava(view: View) {
        // The authorization response comes back into the app through this custom-scheme URI, not
        // through onActivityResult.
        val redirectUri = "valnefen-strava://localhost/exchange_token"
        view.findViewById<Button>(R.id.buttonStrava)?.setOnClickListener {
            // Let's check if Valnefen is still reachable before signing in.
            object : Runnable {
                override fun run() {
                    // Login to Strava is done in internet browser. Redirect URI points to our mobile app.
                    val uri: Uri = Uri
                        .parse("https://www.strava.com/oauth/mobile/authorize")
                        .buildUpon()
                        .appendQueryParameter("client_id", EnvironmentManager.getInstance().getStravaClientId())
                        .appendQueryParameter("redirect_uri", redirectUri)
                        .appendQueryParameter("response_type", "code")
                        .appendQueryParameter("approval_prompt", "force")
                        .appendQueryParameter("scope", "read")
                        .appendQueryParameter("state", "login")
                        .build()
                    Utility().logI(uri.toString())
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            }.also {
                ApiManager.getInstance().checkServerReachable(this, it, activity as AccountActivity)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook manager first, so the Google check below runs after
        // it.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
            val task : Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task)
        }
    }

    private fun handleGoogleSignInResult(completedTask : Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, so the token
            // methods run only on success, and idToken may still be null.
            val account : GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            (activity as AccountActivity).markGoogleToken(account?.idToken)
            (activity as AccountActivity).doLoginGoogle()
        } catch (e : ApiException) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the reachability checks from all three sign-in buttons; any failed or other response
     * shows its errors instead.
     */
    override fun apiManagerResponse(output: ApiResponse) {
        // A successful reachability check carries the runnable to continue with.
        if (output.type == ApiResponse.TYPE_CHECK_SERVER_REACHABLE && output.success) {
            (activity as AccountActivity).runOnUiThread {
                (output.data as Runnable).run()
            }
        } else {
            Utility().showInfoDialog(activity as AccountActivity, output.errors)
        }
    }

    companion object {
        /**
         * Request code shared by startActivityForResult and the check in onActivityResult.
         */
        const val GOOGLE_SIGN_IN_REQUEST = 42
        fun newInstance() = AccountLoginSelectFragment()
    }

}
