/*
 * Calls ApiManager directly against a local test server, one request at a time through call().
 * call() waits for the response and requires exactly one show and one hide of the progress bar.
 * The tests cover the reachability check and log-in by password, by token and by provider token.
 * They also cover registration followed by log-in and password reset, and partner and Strava code
 * checks. Every refused request must carry exactly one string resource, and the unreachable-server
 * test expects two different resources from two kinds of calls.
 */
package com.valnefen.mysasymobile.api

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.testing.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/**
 * Issue 3, jobs 1-4 (server check, log-ins, registration and password reset, partner and Strava
 * codes) and the rules they rest on: the errorKey table with its general error, an unreachable server.
 */
@RunWith(RobolectricTestRunner::class)
class ApiAccountTest {
    /**
     * An account the server already holds, used for log-ins and as a taken e-mail in the refusals.
     */
    private val anna = "anna.svobodova@example.com"

    /**
     * A fresh install per test, so a server address set to an unreachable one by one test is not
     * assumed by the next.
     */
    @Before
    fun setUp() = freshStart()

    @Test
    fun serverCheckTellsReachableAndUnreachable() {
        // The callback is never run here; the check is only that the very same object comes back
        // as the response's data.
        val callback = Runnable { }
        val reachable = call { ApiManager.instance.checkServerReachable(it, callback, it) }
        assertTrue(reachable.success)
        assertSame(callback, reachable.data)
        assertTrue(ApiManager.instance.isServerReachable())

        // Port 1 on the loopback address is expected to have no listener, so the connection fails
        // and the check reports the server as unreachable.
        EnvironmentManager.getInstance().setServer("http://127.0.0.1:1/")
        val unreachable = call { ApiManager.instance.checkServerReachable(it, callback, it) }
        assertFalse(unreachable.success)
        assertEquals(listOf(R.string.apiServerNotReachable), unreachable.errors)
        assertFalse(ApiManager.instance.isServerReachable())
    }

    @Test
    fun logInByPasswordTokenAndVendorToken() {
        val byPassword = call { ApiManager.instance.loginViaEmailAndPassword(anna, "anna-password-1", it, it) }.data as User
        assertEquals(anna, byPassword.email)
        assertTrue(byPassword.isToken())

        // The token from the password log-in is enough to log in again, and it comes back
        // unchanged with the same user id.
        val byToken = call { ApiManager.instance.loginViaToken(byPassword.token, it, it) }
        assertEquals(ApiResponse.TYPE_LOG_IN_VIA_TOKEN, byToken.type)
        assertEquals(byPassword.token, (byToken.data as User).token)
        assertEquals(byPassword.id, (byToken.data as User).id)

        // The provider log-in resolves to the same user id as the password log-in, and its
        // response type is the SSO one.
        val bySso = call { ApiManager.instance.loginViaGoogle("google-token-anna", it, it) }
        assertEquals(ApiResponse.TYPE_LOG_IN_VIA_SSO, bySso.type)
        assertEquals(byPassword.id, (bySso.data as User).id)
    }

    @Test
    fun registerThenLogInAndResetPassword() {
        val email = "fresh-${UUID.randomUUID()}@example.com"
        // The registration sends name "Fresh", surname "Runner", female gender and a valid partner
        // code. The returned user joins the names with a space and is expected to have no ad
        // banners.
        val registered = register(email, "CLUB-ATLETIKA").data as User
        assertEquals("Fresh Runner", registered.nameAndSurname)
        assertTrue(registered.isGenderFemale)
        assertFalse(registered.isMembershipWithAdBanners)

        val loggedIn = call { ApiManager.instance.loginViaEmailAndPassword(email, PASSWORD, it, it) }.data as User
        assertEquals(registered.id, loggedIn.id)
        val stored = TestServer.start().user(email)
        // register passes day 14, month 5, year 1992, so the server stores "1992-05-14"; the month
        // argument is 1-based. Country 2 and the phone number are also checked as sent.
        assertEquals(listOf("2", "+421900111222", "1992-05-14", "Sport"), listOf("country", "phone", "birthday", "account").map { stored[it].asString })

        // A reset is only recorded as a flag on the server's user, which is read back next.
        val reset = call { ApiManager.instance.resetUserPassword(email, it, it) }
        assertTrue(reset.success)
        assertTrue(TestServer.start().user(email)["passwordResetRequested"].asBoolean)
    }

    @Test
    fun partnerAndStravaCodes() {
        // Both answers come back as Boolean data, true for a known partner code and false for an
        // unknown one.
        assertEquals(true, call { ApiManager.instance.verifyPartnerCode(it, "CLUB-ATLETIKA", it) }.data)
        assertEquals(false, call { ApiManager.instance.verifyPartnerCode(it, "NO-SUCH-CODE", it) }.data)

        // A registration code exchange returns a refresh token plus the name, surname and gender
        // that the registration form later fills in.
        val strava = call { ApiManager.instance.verifyStravaAuthCodeRegistration("strava-code-eva", it, it) }
        assertEquals(mapOf("token" to "strava-refresh-eva", "name" to "Eva", "surname" to "Horakova", "gender" to "F"), strava.data)
    }

    @Test
    fun refusalsShowTheTextOfTheirErrorKeyOrTheGeneralError() {
        // Five refusals in a fixed order are each expected to give exactly one resource. These are
        // bad credentials, a taken e-mail, no user for the Facebook token and an unknown e-mail
        // for reset; an unknown log-in token ends in the general error.
        val refusals = listOf(
            call { ApiManager.instance.loginViaEmailAndPassword(anna, "wrong-password", it, it) },
            register(anna),
            call { ApiManager.instance.loginViaFacebook("facebook-token-nobody", it, it) },
            call { ApiManager.instance.resetUserPassword("nobody@example.com", it, it) },
            call { ApiManager.instance.loginViaToken("no-such-token", it, it) })
        assertEquals(listOf(R.string.apiCommonBadCredentials, R.string.apiCommonUsedEmail, R.string.apiCommonFacebookSsoNoUser,
            R.string.apiCommonUserDoesNotExist, R.string.apiGeneralError), refusals.map { it.errors.single() })
        assertFalse(refusals.any { it.success })
    }

    @Test
    fun unreachableServerEndsEveryCallInAnError() {
        // The same unreachable address gives different texts: the password log-in reports the
        // server as not reachable, while the Google log-in reports the general error.
        EnvironmentManager.getInstance().setServer("http://127.0.0.1:1/")
        val checked = call { ApiManager.instance.loginViaEmailAndPassword(anna, "anna-password-1", it, it) }
        val unchecked = call { ApiManager.instance.loginViaGoogle("google-token-anna", it, it) }
        assertEquals(listOf(R.string.apiServerNotReachable), checked.errors)
        assertEquals(listOf(R.string.apiGeneralError), unchecked.errors)
        assertFalse(checked.success || unchecked.success)
    }
}
