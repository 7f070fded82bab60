package com.valnefen.mysasymobile

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility
import com.valnefen.mysasymobile.ui.pair.PairConfirmedFragment
import com.valnefen.mysasymobile.ui.pair.PairDeviceFragment
import com.valnefen.mysasymobile.ui.pair.PairFirstItemFragment
import com.valnefen.mysasymobile.ui.pair.PairHintsFragment
import com.valnefen.mysasymobile.ui.pair.PairSecondItemFragment

/**
 * Pairing of a heart rate monitor: the two preparing steps, the device search, the compatibility
 * check and the hints, each shown in the one fragment container.
 */
class PairActivity : BaseActivity(), ApiManagerResponseReceiver {

    companion object {
        /**
         * The device chosen in the search; the check tests it and saves it as the user's monitor.
         */
        var deviceToPairAddress: String = ""
        var deviceToPairName: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pair)

        // A recreated activity keeps the fragment it showed.
        if (savedInstanceState == null) {
            switchToPairFirstItem()
        }
    }

    // * * * * * * * * * * * * * * *
    // SWITCHING FRAGMENTS
    // * * * * * * * * * * * * * * *
    private fun switchToFragment(fragment: Fragment) {
        // Nothing is put on the back stack, so back from any step leaves the pairing instead of
        // going to the step before.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    fun switchToPairFirstItem() {
        switchToFragment(PairFirstItemFragment.newInstance())
    }

    fun switchToPairSecondItem() {
        switchToFragment(PairSecondItemFragment.newInstance())
    }

    fun switchToPairDevice() {
        switchToFragment(PairDeviceFragment.newInstance())
    }

    fun switchToPairConfirmed() {
        switchToFragment(PairConfirmedFragment.newInstance())
    }

    /**
     * The pairing hints, shown after two searches without a device or from the search's help icon.
     */
    fun switchToMeasurementHints() {
        switchToFragment(PairHintsFragment.newInstance())
    }

    /**
     * Back to the main screens, which start again at the dashboard and so show the paired monitor.
     */
    fun switchToDashboard() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP closes the activities above a MainActivity already in the task, this one
        // included.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        // Finished as well, for the case where no MainActivity was in the task to clear down to.
        finish()
    }

    override fun apiManagerResponse(output: ApiResponse) {
        // The only request sent from here marks the paired monitor on the server; nothing on this
        // screen depends on its outcome.
        Utility().logI(output.toString(this))
    }
}
