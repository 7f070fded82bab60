/*
 * Drives single sign-on log-in and registration through the account screen for three providers.
 * Each test taps a provider button and answers the intent it starts: a result intent for Facebook
 * and Google, a redirect deep link for Strava. It then either reads the refusal from the info
 * dialog or checks that the screen closed and MainActivity was reached through the permission
 * wall. Registration cases start from registration select and check which form fields arrive
 * prefilled. They finish the remaining steps, then read the stored user back from TestServer to
 * confirm that a provider field reached the server.
 */
package com.valnefen.mysasymobile.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.UUID

/**
 * Issue 4, job 5: log in and register with Facebook, Google and Strava, each through its stand-in
 * and the server's single sign-on.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSsoTest {

    /**
     * Runs before every test, so each one starts on a new install with no stored user and lands on
     * the log-in screen.
     */
    @Before
    fun setUp() {
        TestServer.freshInstall()
    }

    /** Taps the vendor's button and answers the sign-in it starts for result, as the SDK would. */
    private fun AccountActivity.signIn(button: Int, action: String, result: Intent) {
        // awaitStarted skips intents that the app's start had already queued and returns the first
        // sign-in intent with the given action; receiveResult then hands RESULT_OK and the
        // prepared extras to the screen, as the provider's activity would.
        click(button)
        val request = awaitStarted(action)
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, result)
        Await.until(10000) { true }
    }

    /**
     * The form must be shown before typing. The password row is expected to be hidden for provider
     * sign-ups, so password is passed as null and only the e-mail is typed.
     */
    private fun AccountActivity.registerFromForm(email: String) {
        Await.until(10000) { findViewById<View>(R.id.editTextName) != null }
        assertEquals(View.GONE, findViewById<View>(R.id.containerPassword).visibility)
        fillRegistration(null, null, email, null)
        // With no phone given, the phone step is skipped; the same buttonDoRegistration id is
        // clicked once more on the partner code step to send the registration.
        stepsToPartnerCode(null)
        click(R.id.buttonDoRegistration)
    }

    @Test
    fun facebook() {
        val login = openAccount().get()
        // An unknown token is refused with the dialog message. The screen stays open, so the same
        // activity then logs in with a token the server knows.
        login.signIn(R.id.buttonFacebook, LoginManager.ACTION_LOGIN, Intent().putExtra("access_token", "facebook-token-unknown"))
        assertEquals(string(R.string.apiCommonFacebookSsoNoUser), awaitMessage())
        login.signIn(R.id.buttonFacebook, LoginManager.ACTION_LOGIN, Intent().putExtra("access_token", "facebook-token-petr"))
        login.assertOpenedMain("petr.novak@example.com")

        // A random token guarantees that the server has no account for it, so the flow goes to
        // registration with the provider's name and e-mail.
        val email = uniqueEmail()
        val registration = openRegistrationSelect()
        registration.signIn(R.id.buttonFacebook, LoginManager.ACTION_LOGIN, Intent().putExtra("access_token", "facebook-${UUID.randomUUID()}")
            .putExtra("first_name", "Filip").putExtra("last_name", "Cerny").putExtra("email", email))
        assertEquals("Filip", registration.text(R.id.editTextName))
        // The e-mail came from the provider, so the field is locked against edits.
        assertFalse(registration.findViewById<View>(R.id.editTextEmail).isEnabled)
        registration.registerFromForm(email)
        registration.assertOpenedMain(email)
        // The surname was never typed, so finding it on the server proves that the provider's last
        // name went through the form.
        assertEquals("Cerny", TestServer.start().user(email).get("surname").asString)
    }

    @Test
    fun google() {
        val login = openAccount().get()
        // Google's result carries the e-mail and an ID token; a known token logs straight in.
        login.signIn(R.id.buttonGoogle, GoogleSignInClient.ACTION_SIGN_IN,
            Intent().putExtra("email", "anna.svobodova@example.com").putExtra("idToken", "google-token-anna"))
        login.assertOpenedMain("anna.svobodova@example.com")

        val email = uniqueEmail()
        val registration = openRegistrationSelect()
        registration.signIn(R.id.buttonGoogle, GoogleSignInClient.ACTION_SIGN_IN, Intent().putExtra("email", email)
            .putExtra("idToken", "google-${UUID.randomUUID()}").putExtra("givenName", "Gita").putExtra("familyName", "Bila"))
        registration.registerFromForm(email)
        registration.assertOpenedMain(email)
        // The given name on the server can only come from the provider's result, as
        // registerFromForm types no name.
        assertEquals("Gita", TestServer.start().user(email).get("name").asString)
    }

    /**
     * Checks that the authorization page is on Strava's host and that its state echoes the flow
     * ("login" or "registration"). It then delivers the app's redirect link with the code and the
     * same state through newIntent, as the browser would on return.
     */
    private fun ActivityController<AccountActivity>.stravaRedirect(button: Int, code: String, state: String) {
        get().click(button)
        val authorize = get().awaitStarted(Intent.ACTION_VIEW).data!!
        assertEquals("www.strava.com", authorize.host)
        assertEquals(state, authorize.getQueryParameter("state"))
        newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("valnefen-strava://localhost/exchange_token?code=$code&state=$state")))
    }

    @Test
    fun strava() {
        // Strava needs the controller rather than the activity because the redirect arrives
        // through newIntent.
        val login = openAccount()
        login.stravaRedirect(R.id.buttonStrava, "strava-code-jan", "login")
        login.get().assertOpenedMain("jan.dvorak@example.com")

        val email = uniqueEmail()
        val registration = openAccount()
        // openRegistrationSelect returns only the activity, so the switch to registration is
        // clicked here on a controller's activity.
        registration.get().click(R.id.textAccountSwitchToRegistrationSelect)
        registration.stravaRedirect(R.id.buttonStrava, "strava-code-eva", "registration")
        // The form appears only after the code exchange answers, with the profile's names filled
        // in.
        Await.until(10000) { registration.get().findViewById<View>(R.id.editTextName) != null }
        assertEquals("Horakova", registration.get().text(R.id.editTextSurname))
        registration.get().registerFromForm(email)
        registration.get().assertOpenedMain(email)
        // Gender is never chosen in the form steps, so "F" on the server comes from the Strava
        // profile.
        assertEquals("F", TestServer.start().user(email).get("gender").asString)
    }
}
