package com.valnefen.mysasymobile.account

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valnefen.mysasymobile.AccountActivity
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.PermissionWallActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.SplashActivity
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.testing.Await
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.UUID

/** Driving the account screens as a user does, for the account tests. */

/** The app started (SplashActivity), then AccountActivity as the permission wall opens it, its client info loaded. */
internal fun openAccount(): ActivityController<AccountActivity> {
    // The splash runs first, so whatever it starts sits in the started-activity queue ahead of
    // this screen's own intents.
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    val controller = Robolectric.buildActivity(AccountActivity::class.java).setup()
    // Waits up to 10 s for client info, so no test taps the screen before it has loaded.
    Await.until(10000) { controller.get().clientInfo != null }
    return controller
}

internal fun openRegistrationSelect() = openAccount().get().apply { click(R.id.textAccountSwitchToRegistrationSelect) }

internal fun uniqueEmail() = "account-${UUID.randomUUID()}@example.com"

internal fun AccountActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    // Idling the main looper runs the work the click posted, such as dialogs and listeners, before
    // the caller reads the screen.
    shadowOf(Looper.getMainLooper()).idle()
}

internal fun AccountActivity.type(id: Int, text: String) {
    findViewById<EditText>(id).setText(text)
}

internal fun AccountActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The message of the info dialog shown last (after the request's progress dialog), then closed. */
internal fun awaitMessage(): String {
    var message = ""
    Await.until(10000) {
        val dialog = ShadowDialog.getLatestDialog()
        // A dismissed dialog, or one with no message text, keeps the wait going.
        message = dialog?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""
        message.isNotEmpty()
    }
    // Dismissing makes isShowing false, so the next awaitMessage cannot read this same dialog
    // again.
    ShadowDialog.getLatestDialog().dismiss()
    shadowOf(Looper.getMainLooper()).idle()
    return message
}

internal fun string(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

/** The intent of [action] this screen starts (the app's start has started others before). */
internal fun AccountActivity.awaitStarted(action: String): Intent {
    var started: Intent? = null
    Await.until(10000) {
        // nextStartedActivity removes one intent per call and returns null when the queue is
        // empty, which ends the sequence. Intents with other actions are removed and dropped.
        started = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.action == action }
        started != null
    }
    return started!!
}

/** The registration form: what is given is typed; continues. */
internal fun AccountActivity.fillRegistration(name: String?, surname: String?, email: String?, password: String?) {
    // A null argument leaves the field as it is, for example when it was filled from a sign-in.
    name?.let { type(R.id.editTextName, it) }
    surname?.let { type(R.id.editTextSurname, it) }
    email?.let { type(R.id.editTextEmail, it) }
    password?.let { type(R.id.editTextPassword, it) }
    click(R.id.buttonDoRegistration)
}

/** The birth date picked in the date dialog, [yearsBack] years before today. */
internal fun AccountActivity.pickBirth(yearsBack: Int) {
    click(R.id.editTextBirth)
    val date = Calendar.getInstance().apply { add(Calendar.YEAR, -yearsBack) }
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    // Calendar.MONTH and updateDate both count months from zero, so the month passes through
    // unchanged.
    dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE))
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** From the gender step to the partner code step: birth 30 years back, the guessed country, the phone or a skip. */
internal fun AccountActivity.stepsToPartnerCode(phone: String?) {
    click(R.id.buttonDoSex)
    pickBirth(30)
    click(R.id.buttonDoBirth)
    // The country step needs the country list loaded.
    Await.until(10000) { RepositoryManager.instance.countries.isNotEmpty() }
    click(R.id.buttonAccountRegistrationContinue)
    // With no phone, the skip link is tapped instead of entering a number.
    if (phone == null) {
        click(R.id.textAccountRegistrationContinue)
    } else {
        type(R.id.textAccountRegistrationPhone, phone)
        click(R.id.buttonAccountRegistrationContinue)
    }
}

/** The account screen closed on the stored user of [email], and the permission wall opened MainActivity. */
internal fun AccountActivity.assertOpenedMain(email: String): Intent {
    Await.until(10000) { isFinishing }
    // Clearing the in-memory user and loading it again shows that it was stored, not just held in
    // memory.
    RepositoryManager.instance.user = null
    RepositoryManager.instance.load(this)
    assertEquals(email, RepositoryManager.instance.user?.email)
    // first throws if the wall was never started.
    val wall = generateSequence { shadowOf(this).nextStartedActivity }.first {
        it.component?.className == PermissionWallActivity::class.java.name
    }
    assertEquals(PermissionWallActivity.RUN_MAIN_ACTIVITY, wall.getIntExtra("type", 0))
    // With location granted, the wall goes straight on to MainActivity, which is the next intent
    // it starts.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val wallActivity = Robolectric.buildActivity(PermissionWallActivity::class.java, wall).setup().get()
    val main = shadowOf(wallActivity).nextStartedActivity
    assertEquals(MainActivity::class.java.name, main.component?.className)
    return main
}
