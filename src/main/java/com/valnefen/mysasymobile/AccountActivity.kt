/*
 * Fragments drive the account flow by calling the public switchTo… and do… methods, while the
 * mark… methods collect the user's registration data across several screens. doRegistration sends
 * all of it at once, including any sign-on tokens. Every request names this activity as its
 * receiver, so apiManagerResponse routes each reply by its type. A Strava redirect first stores
 * its state, and that state then decides what onStravaVerified does once the server has verified
 * the code. Client info is requested on every creation and stays null until its reply arrives.
 */
package com.valnefen.mysasymobile

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valnefen.mysasymobile.entity.ClientInfo
import com.valnefen.mysasymobile.entity.Country
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.LogManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility
import com.valnefen.mysasymobile.ui.account.AccountLoginFragment
import com.valnefen.mysasymobile.ui.account.AccountLoginSelectFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationBirthFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationCountryFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationGenderFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationPartnerCodeFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationPhoneFragment
import com.valnefen.mysasymobile.ui.account.AccountRegistrationSelectFragment
import com.valnefen.mysasymobile.ui.account.AccountResetPasswordDoneFragment
import com.valnefen.mysasymobile.ui.account.AccountResetPasswordRequestFragment
import java.util.Calendar

/**
 * Hosts the account screens (login, registration, password reset) and holds what the user enters
 * during registration, or what a single sign-on supplied, until it is sent. It receives the
 * responses of the account requests: a logged in or registered user is stored and goes on to
 * MainActivity through the permission wall.
 */
class AccountActivity : BaseActivity(), ApiManagerResponseReceiver {

    // registration data
    var name = ""
        private set
    var surname = ""
        private set
    var email = ""
        private set
    private var password = ""
    private var gender = User.GENDER_MALE
    private val birth = Calendar.getInstance()  // today until a date is picked
    var country: Country? = null
        private set
    private var phone = ""
    private var partnerCode = ""
    /**
     * These tokens stay null unless a sign-on sets them; the is…Token checks treat null and ""
     * alike as no token.
     */
    private var facebookToken: String? = null
    private var googleToken: String? = null
    private var stravaToken: String? = null

    // client info
    var clientInfo: ClientInfo? = null
        private set

    /**
     * "login" or "registration": what the Strava code being verified is for
     */
    private var stravaState: String? = null

    /**
     * onCreate
     * the account starts at the login select (MainActivity's "type" 1)
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account)
        ApiManager.getInstance().getClientInfo(this, this)

        // getIntent still returns the launching intent after recreation, so the redirect and the
        // first screen are handled only on the first creation; otherwise the same Strava code
        // would be sent for verification again.
        if (savedInstanceState == null) {
            switchToLoginSelect()
            handleStravaRedirect(intent)
        }
    }

    /**
     * Strava's redirect reaches the running activity here (launchMode singleTask).
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleStravaRedirect(intent)
    }

    /**
     * valnefen-strava://localhost/exchange_token?code=…&state=login|registration: the code is
     * verified by the server, then used as the state says (see onStravaVerified).
     */
    private fun handleStravaRedirect(intent: Intent) {
        // An intent without data, such as a plain launch, is ignored here.
        val uri = intent.data ?: return
        // The state is kept until the verification reply arrives; any value other than "login",
        // including a missing one, leads to registration.
        stravaState = uri.getQueryParameter("state")
        val code = uri.getQueryParameter("code")
        if (code.isNullOrEmpty()) {
            Utility().showInfoDialog(this, R.string.accountStravaFailed)
        } else {
            // The same verification request serves both login and registration; stravaState
            // decides between them afterwards.
            ApiManager.getInstance().verifyStravaAuthCodeRegistration(code, this, this)
        }
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Screens
    //
    // -----------------------------------------------------------------------------------------

    private fun currentFragment(): Fragment? {
        // Callers cast the result with "as", so each do… method may only be called while its own
        // fragment is in the container.
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    /**
     * The select screens start the flow anew: they drop the screens before them, the other screens
     * can be left with back.
     */
    private fun switchTo(fragment: Fragment, start: Boolean = false) {
        // Popping with a null name and INCLUSIVE empties the whole back stack. For example, after
        // LoginSelect, Login and ResetPasswordRequest, both added entries are dropped before the
        // new select screen replaces them.
        if (start) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        // A start screen is not added to the back stack, so back from it leaves the activity
        // instead of returning to an emptied container.
        if (!start) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    fun switchToLoginSelect() {
        switchTo(AccountLoginSelectFragment.newInstance(), true)
    }

    fun switchToLogin() {
        switchTo(AccountLoginFragment.newInstance())
    }

    fun switchToResetPasswordRequest() {
        switchTo(AccountResetPasswordRequestFragment.newInstance())
    }

    fun switchToRegistrationSelect() {
        switchTo(AccountRegistrationSelectFragment.newInstance(), true)
    }

    fun switchToRegistration() {
        switchTo(AccountRegistrationFragment.newInstance())
    }

    fun switchToRegistrationBirth() {
        switchTo(AccountRegistrationBirthFragment.newInstance())
    }

    fun switchToRegistrationPhone() {
        switchTo(AccountRegistrationPhoneFragment.newInstance())
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Registration steps
    //
    // -----------------------------------------------------------------------------------------

    /**
     * A step goes on only when its fragment is validated; otherwise its errors are shown.
     */
    private fun isStepValidated(validated: Boolean, errors: () -> ArrayList<Int>): Boolean {
        // The errors lambda is only evaluated when validation fails, so fragment.validate runs
        // only then.
        if (!validated) {
            Utility().showInfoDialog(this, errors())
        }
        return validated
    }

    fun doRegistrationByEmail() {
        val fragment = currentFragment() as AccountRegistrationFragment
        if (isStepValidated(fragment.isValidated(), fragment::validate)) {
            // The values are copied only after validation, and they replace any name, surname or
            // e-mail that markName, markSurname or markEmail set from a sign-on.
            name = fragment.getName()
            surname = fragment.getSurname()
            email = fragment.getEmail()
            password = fragment.getPassword()
            switchTo(AccountRegistrationGenderFragment.newInstance())
        }
    }

    /**
     * The date itself is already stored in birth by showBirthDialog, so this step only checks it
     * and moves on.
     */
    fun doRegistrationBirth() {
        val fragment = currentFragment() as AccountRegistrationBirthFragment
        if (isStepValidated(fragment.isValidated(), fragment::validate)) {
            switchTo(AccountRegistrationCountryFragment.newInstance())
        }
    }

    fun doRegistrationPhone() {
        val fragment = currentFragment() as AccountRegistrationPhoneFragment
        if (isStepValidated(fragment.isValidated(), fragment::validate)) {
            // The phone is stored together with its dial code, and this is the form doRegistration
            // sends.
            phone = fragment.getPhoneWithDialCode()
            switchTo(AccountRegistrationPartnerCodeFragment.newInstance())
        }
    }

    fun doRegistration() {
        // Calendar.MONTH counts from 0, hence the +1: a birth on 5 March has MONTH 2 and is sent
        // as 3. country?.id is null when no country was picked, and all three tokens are sent even
        // when they are null.
        ApiManager.getInstance().registerViaEmailAndPassword(
            this, this, email, password, name, surname, gender,
            birth.get(Calendar.DATE), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.YEAR),
            getString(R.string.apiLanguageName), partnerCode, country?.id, phone,
            stravaToken, facebookToken, googleToken, this
        )
    }

    fun showBirthDialog() {
        // The picker opens at the stored birth date, which is today until a date is picked. Its
        // month counts from 0, so it is shifted to 1–12 for markBirth, which shifts it back. The
        // birth screen is only updated if it is still the current fragment.
        DatePickerDialog(this, { _, year, month, day ->
            markBirth(day, month + 1, year)
            (currentFragment() as? AccountRegistrationBirthFragment)?.updateEditTextBirth(birth)
        }, birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DATE)).show()
    }

    /**
     * This returns the activity's own Calendar rather than a copy, so any change a caller makes
     * alters the registration data.
     */
    fun getBirth(): Calendar {
        return birth
    }

    fun markName(name: String?) {
        // A null value is stored as "", and the same holds for markSurname and markEmail.
        this.name = name ?: ""
    }

    fun markSurname(surname: String?) {
        this.surname = surname ?: ""
    }

    fun markEmail(email: String?) {
        this.email = email ?: ""
    }

    fun markGenderMale() {
        gender = User.GENDER_MALE
    }

    fun markGenderFemale() {
        gender = User.GENDER_FEMALE
    }

    fun isGenderFemale(): Boolean {
        return gender == User.GENDER_FEMALE
    }

    /**
     * month 1 to 12
     */
    fun markBirth(day: Int, month: Int, year: Int) {
        // Calendar.set(year, month, date) leaves the time of day from getInstance unchanged. For
        // example, markBirth(5, 3, 1990) stores MONTH 2.
        birth.set(year, month - 1, day)
    }

    fun markCountry(country: Country?) {
        this.country = country
    }

    /**
     * The partner code screen shows the code ("" hides it).
     */
    fun markPartnerCode(code: String) {
        // The code is stored even when the partner code screen is not current; only the display
        // depends on that screen.
        partnerCode = code
        (currentFragment() as? AccountRegistrationPartnerCodeFragment)?.displayPartnerCode(code)
    }

    fun markFacebookToken(token: String?) {
        facebookToken = token
    }

    fun markGoogleToken(token: String?) {
        googleToken = token
    }

    fun markStravaToken(token: String?) {
        stravaToken = token
    }

    fun isFacebookToken(): Boolean {
        return !facebookToken.isNullOrEmpty()
    }

    fun isGoogleToken(): Boolean {
        return !googleToken.isNullOrEmpty()
    }

    fun isStravaToken(): Boolean {
        return !stravaToken.isNullOrEmpty()
    }

    fun isAnyToken(): Boolean {
        return isFacebookToken() || isGoogleToken() || isStravaToken()
    }

    // -----------------------------------------------------------------------------------------
    //
    //  Login and password reset
    //
    // -----------------------------------------------------------------------------------------

    fun doLoginFacebook() {
        // A missing token is sent as "" rather than skipping the request, and doLoginGoogle does
        // the same.
        ApiManager.getInstance().loginViaFacebook(facebookToken ?: "", this, this)
    }

    fun doLoginGoogle() {
        ApiManager.getInstance().loginViaGoogle(googleToken ?: "", this, this)
    }

    /**
     * The address is the one typed on the reset request screen.
     */
    fun doPasswordResetRequest() {
        // The field is looked up in the activity's views, so the reset request screen must be
        // showing when this is called.
        val address = findViewById<EditText>(R.id.editTextEmail).text.toString()
        ApiManager.getInstance().resetUserPassword(address, this, this)
    }

    /**
     * A verified Strava code gives the token and the athlete: the token logs in, or it registers
     * with the athlete's name and sex filled in.
     */
    private fun onStravaVerified(data: Map<*, *>) {
        // The token is stored before branching, so on the registration path doRegistration later
        // sends it as stravaToken.
        markStravaToken(data["token"] as String?)
        if (stravaState == "login") {
            ApiManager.getInstance().loginViaStrava(stravaToken ?: "", this, this)
        } else {
            markName(data["name"] as String?)
            markSurname(data["surname"] as String?)
            // Any gender value other than GENDER_FEMALE, including a missing one, is taken as
            // male.
            if (data["gender"] == User.GENDER_FEMALE) markGenderFemale() else markGenderMale()
            switchToRegistration()
        }
    }

    /**
     * Stores the user and opens MainActivity through the permission wall.
     */
    private fun logIn(user: User) {
        // The user is saved before leaving, so that SplashActivity finds it with isUser on the
        // next start. finish() keeps back from returning to the account screens.
        RepositoryManager.instance.user = user
        RepositoryManager.instance.save(this)

        val intent = Intent(this, PermissionWallActivity::class.java)
        intent.putExtra("type", PermissionWallActivity.RUN_MAIN_ACTIVITY)
        startActivity(intent)
        finish()
    }

    override fun apiManagerResponse(output: ApiResponse) {
        // The client info reply is handled before the success check: a failed one shows no dialog
        // and leaves clientInfo null unless its data is a ClientInfo. A failure of any other
        // request only shows its errors.
        if (output.type == ApiResponse.TYPE_GET_CLIENT_INFO) {
            clientInfo = output.data as? ClientInfo
        } else if (!output.success) {
            Utility().showInfoDialog(this, output.errors)
        } else when (output.type) {
            // Both e-mail login and every sign-on login end in logIn, and the data is cast to a
            // non-null User.
            ApiResponse.TYPE_LOG_IN_VIA_EMAIL_AND_PASSWORD, ApiResponse.TYPE_LOG_IN_VIA_SSO -> logIn(output.data as User)
            ApiResponse.TYPE_REGISTER_VIA_EMAIL_AND_PASSWORD -> {
                // without a token the account waits for the e-mail address to be confirmed
                val user = output.data as User?
                if (user != null) {
                    // Completion is logged only for a registration that returns a user straight
                    // away.
                    LogManager.logRegistrationCompleted(this)
                    logIn(user)
                } else {
                    Utility().showInfoDialog(this, R.string.accountRegistrationEmailVerification)
                    // This goes back to the start with an emptied back stack, so that the user can
                    // log in once the address is confirmed.
                    switchToLoginSelect()
                }
            }
            // The done screen is added to the back stack like any other non-start screen.
            ApiResponse.TYPE_RESET_USER_PASSWORD -> switchTo(AccountResetPasswordDoneFragment.newInstance())
            // Reply types not listed here are ignored.
            ApiResponse.TYPE_VERIFY_STRAVA_AUTH_CODE_REGISTRATION -> onStravaVerified(output.data as Map<*, *>)
        }
    }
}
