/*
 * Walks AccountActivity's registration flow step by step against TestServer. After each tap it
 * checks which fragment fills R.id.container and which message a refusal shows. Shared helpers
 * fill the first form, pick a birth date a given number of years back, and pass the later steps.
 * Results are read both from RepositoryManager and from the user the server stored. One test runs
 * in a French locale, and the server stores no country for it.
 */
package com.valnefen.mysasymobile.account

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import com.valnefen.mysasymobile.ui.account.AccountRegistrationCountryFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationGenderFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationPartnerCodeFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationPhoneFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Issue 4, jobs 2 and 4: registration with e-mail through every step; a partner code verified on the
 * way (in a locale whose country the server does not list, so none is guessed); the steps' rules
 * (empty fields, password length, birth at least six years back, phone skip). Issue 12: the country
 * step shows the flag the server serves for the picked country. Issue 17: a birth step shown again
 * validates the date it shows.
 */
@RunWith(RobolectricTestRunner::class)
class AccountRegistrationTest {

    @Before
    fun setUp() {
        TestServer.freshInstall()
    }

    /**
     * Each test starts on the first registration step: the selection screen is opened and the
     * registration button tapped.
     */
    private fun openRegistration() = openRegistrationSelect().apply { click(R.id.buttonRegistration) }

    /**
     * The current step is whatever fragment fills the container, so the tests check their place in
     * the flow by its type.
     */
    private fun AccountActivity.step() = supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun registerWithEmail() {
        // A fresh email per test keeps registrations from clashing with an account that already
        // exists on the server.
        val email = uniqueEmail()
        val activity = openRegistration()
        activity.fillRegistration("Lucie", "Novotna", email, "lucie-password-1")
        activity.click(R.id.textAccountGenderFemale)
        // The phone is typed without a prefix. In the default locale the server stores it with a
        // +1 prefix, while the French run below stores it as typed.
        activity.stepsToPartnerCode("777123456")
        activity.click(R.id.buttonDoRegistration)

        val main = activity.assertOpenedMain(email)
        val stored = TestServer.start().user(email)
        assertEquals("F", stored.get("gender").asString)
        assertEquals("+1777123456", stored.get("phone").asString)
        assertEquals(6, stored.get("country").asInt)
        // MainActivity is built from the intent that was started, to check that it stays open with
        // the newly stored user.
        assertFalse(Robolectric.buildActivity(MainActivity::class.java, main).setup().get().isFinishing)
        assertEquals(email, RepositoryManager.instance.user?.email)
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun partnerCodeIsVerified() {
        val email = uniqueEmail()
        val activity = openRegistration()
        activity.fillRegistration("Tomas", "Kral", email, "tomas-password-1")
        activity.stepsToPartnerCode("777123456")
        assertTrue(activity.step() is AccountRegistrationPartnerCodeFragment)

        // The invalid code comes first and leaves the container hidden; only the valid code that
        // follows makes it appear.
        for (code in listOf("NO-SUCH-CODE", "CLUB-ATLETIKA")) {
            activity.click(R.id.textPartnerCode)
            // The code dialog is the latest one shown: an AppCompat dialog with a single text
            // field.
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            dialog.findViewById<EditText>(R.id.dialogSingleInput)!!.setText(code)
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            if (code == "NO-SUCH-CODE") {
                assertEquals(string(R.string.accountRegistrationPartnerCodeInvalid), awaitMessage())
                assertEquals(View.GONE, activity.findViewById<View>(R.id.containerPartnerCode).visibility)
            }
        }
        // The valid code is checked asynchronously, so the test waits for the container instead of
        // checking it at once.
        Await.until(10000) { activity.findViewById<View>(R.id.containerPartnerCode).visibility == View.VISIBLE }
        assertEquals(string(R.string.accountRegistrationPartnerCodeDisplay, "CLUB-ATLETIKA"), activity.text(R.id.textDisplayPartnerCode))

        activity.click(R.id.buttonDoRegistration)
        activity.assertOpenedMain(email)
        val stored = TestServer.start().user(email)
        // After the valid code the server records the account as Sport; in this locale the phone
        // stays as typed and the country is null.
        assertEquals("Sport", stored.get("account").asString)
        assertEquals("777123456", stored.get("phone").asString)
        assertTrue(stored.get("country").isJsonNull)
    }

    @Test
    fun pickedCountryShowsItsFlag() {
        val activity = openRegistration()
        activity.fillRegistration("Eva", "Mala", uniqueEmail(), "eva-password-1")
        activity.click(R.id.buttonDoSex)
        activity.pickBirth(30)
        activity.click(R.id.buttonDoBirth)
        // The country picker can only be used once the country list has arrived from the server.
        Await.until(10000) { RepositoryManager.instance.countries.isNotEmpty() }
        val flag = activity.findViewById<ImageView>(R.id.imageAccountRegistrationCountryFlag)
        for ((name, code) in listOf("Slovakia" to "sk", "Germany" to "de")) {
            activity.click(R.id.imageAccountRegistrationCountryFlag)
            val dialog = shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog)
            dialog.clickOnItem(dialog.items.indexOfFirst { it.toString() == name })
            // The expected flag is decoded from the stub file that is served, and it is compared
            // with sameAs, waiting until the downloaded image matches.
            val served = BitmapFactory.decodeFile("stubs/data/img/flag_$code.png")
            Await.until(10000) { (flag.drawable as? BitmapDrawable)?.bitmap?.sameAs(served) == true }
        }
    }

    @Test
    fun emptyOrInvalidStepsShowTheirErrors() {
        val activity = openRegistration()
        // With all four fields empty, one message lists all four errors, one per line, in the
        // form's order.
        activity.fillRegistration(null, null, null, null)
        assertEquals(listOf(R.string.accountRegistrationNoName, R.string.accountRegistrationNoSurname,
            R.string.accountRegistrationInvalidEmail, R.string.accountRegistrationInvalidPassword)
            .joinToString("\n") { string(it) }, awaitMessage())

        // A seven-character password is refused. The next call passes nulls for the other fields
        // and an eight-character password, which reaches the gender step.
        activity.fillRegistration("Karel", "Maly", uniqueEmail(), "1234567")
        assertEquals(string(R.string.accountRegistrationInvalidPassword), awaitMessage())
        activity.fillRegistration(null, null, null, "12345678")
        assertTrue(activity.step() is AccountRegistrationGenderFragment)

        activity.click(R.id.buttonDoSex)
        activity.click(R.id.buttonDoBirth)
        assertEquals(string(R.string.accountRegistrationNoBirthDate), awaitMessage())
        // A birth date five years back is refused and six years back is accepted.
        activity.pickBirth(5)
        activity.click(R.id.buttonDoBirth)
        assertEquals(string(R.string.accountRegistrationInvalidBirthDate), awaitMessage())
        activity.pickBirth(6)
        activity.click(R.id.buttonDoBirth)
        assertTrue(activity.step() is AccountRegistrationCountryFragment)
        // back to the gender step and on again: the birth step shows and takes the picked date
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed() }
        activity.click(R.id.buttonDoSex)
        activity.click(R.id.buttonDoBirth)
        assertTrue(activity.step() is AccountRegistrationCountryFragment)

        Await.until(10000) { RepositoryManager.instance.countries.isNotEmpty() }
        // The first continue leaves the country step; the second, with the phone still empty, is
        // refused.
        activity.click(R.id.buttonAccountRegistrationContinue)
        activity.click(R.id.buttonAccountRegistrationContinue)
        assertEquals(string(R.string.accountRegistrationNoPhone), awaitMessage())
        assertTrue(activity.step() is AccountRegistrationPhoneFragment)
        // The text link skips the phone step without a number and goes to the partner code.
        activity.click(R.id.textAccountRegistrationContinue)
        assertTrue(activity.step() is AccountRegistrationPartnerCodeFragment)
    }
}
