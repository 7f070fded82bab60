/*
 * Drives the account screens under Robolectric against TestServer, which is reset to a fresh
 * install before each test. Shared helpers do the taps, the typing and the waits for messages or
 * for MainActivity. Each test first opens the login form through buttonLogin. The tests cover a
 * successful login, the refusals for an empty field and for bad credentials, and a reset request
 * that the server records.
 */
package com.valnefen.mysasymobile.account

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import com.valnefen.mysasymobile.ui.account.AccountResetPasswordDoneFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 4, jobs 1 and 3: log in with e-mail and password, and reset the password. */
@RunWith(RobolectricTestRunner::class)
class AccountLoginTest {

    @Before
    fun setUp() {
        // Each test starts as after a fresh install, so a user stored by one test cannot carry
        // over into the next.
        TestServer.freshInstall()
    }

    @Test
    fun logInWithEmailAndPassword() {
        val activity = openAccount().get()
        activity.click(R.id.buttonLogin)
        activity.type(R.id.editTextEmail, "anna.svobodova@example.com")
        activity.type(R.id.editTextPassword, "anna-password-1")
        activity.click(R.id.buttonDoLogin)

        activity.assertOpenedMain("anna.svobodova@example.com")
    }

    @Test
    fun wrongPasswordAndEmptyFieldAreRefused() {
        val activity = openAccount().get()
        activity.click(R.id.buttonLogin)
        activity.type(R.id.editTextEmail, "anna.svobodova@example.com")
        activity.click(R.id.buttonDoLogin)
        // Only the password is empty here, and the fragment refuses it before any request is sent.
        assertEquals(string(R.string.apiCommonMissingField), awaitMessage())

        activity.type(R.id.editTextPassword, "wrong-password")
        activity.click(R.id.buttonDoLogin)
        // The wrong password does reach the server and is refused there; the activity stays open
        // and no user is stored.
        assertEquals(string(R.string.apiCommonBadCredentials), awaitMessage())
        assertFalse(activity.isFinishing)
        assertNull(RepositoryManager.instance.user)
    }

    @Test
    fun resetPassword() {
        val account = openAccount().get()
        // The user is registered on the server first, and its email is what the reset form uses.
        val email = TestServer.register(null, "F")

        account.click(R.id.buttonLogin)
        account.click(R.id.textResetPasswordRequest)
        account.type(R.id.editTextEmail, email)
        account.click(R.id.buttonDoResetPasswordRequest)
        Await.until(10000) { account.supportFragmentManager.findFragmentById(R.id.container) is AccountResetPasswordDoneFragment }

        assertEquals(string(R.string.accountPasswordResetRequestDone), account.text(R.id.textAccountHeader))
        // The server's stored record of the user confirms that the reset request arrived.
        assertTrue(TestServer.start().user(email).get("passwordResetRequested").asBoolean)
    }
}
