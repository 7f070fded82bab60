/*
 * Drives the purchase screens through a real MainActivity of a seeded user, opened with the
 * SettingScreens helpers, while the store's customer info comes from the static
 * customerInfoForTesting on Purchases. openPurchase takes an entry on the settings screen through
 * the purchases list to the single purchase screen, where the price label follows the radio
 * choices. The last test builds a ConstraintRadioGroup on its own and checks its listener and
 * checkPackage against a hand-made Offering.
 */
package com.valnefen.mysasymobile.setting

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Price
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.StoreProduct
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.setting.SettingScreens.ANNA
import com.valnefen.mysasymobile.setting.SettingScreens.JAN
import com.valnefen.mysasymobile.setting.SettingScreens.click
import com.valnefen.mysasymobile.setting.SettingScreens.destination
import com.valnefen.mysasymobile.setting.SettingScreens.main
import com.valnefen.mysasymobile.setting.SettingScreens.setting
import com.valnefen.mysasymobile.setting.SettingScreens.text
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import com.valnefen.mysasymobile.ui.ConstraintRadioGroup
import com.valnefen.mysasymobile.ui.OnCheckedChangeListener
import com.valnefen.mysasymobile.ui.main.promo.SportTrialPreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.Date

/**
 * Issue 7, jobs 4-5: renew / upgrade into the purchases, the price by payment type and length,
 * paying, an active programme, the sport-trial promo; and ConstraintRadioGroup's package choice.
 */
@RunWith(RobolectricTestRunner::class)
class MainSettingPurchaseTest {

    @Before
    fun setUp() = TestServer.freshInstall()

    @After
    fun tearDown() {
        // This is a static value, so without this reset an active programme set by one test would
        // still be in place for the next.
        Purchases.customerInfoForTesting = null
    }

    /**
     * The entry must be visible, and the order of the two clicks matters: buttonOpenPurchases is
     * looked up in the current screen, which is the list only after the entry click.
     */
    private fun openPurchase(activity: MainActivity, entry: Int) {
        assertEquals(View.VISIBLE, activity.findViewById<View>(entry).visibility)
        click(activity, entry)
        assertEquals(R.id.navigation_purchases, destination(activity))
        click(activity, R.id.buttonOpenPurchases)
        assertEquals(R.id.navigation_purchase, destination(activity))
    }

    @Test
    fun upgradeShowsThePriceOfTheChosenPackageAndPayingIsRefused() {
        val activity = setting(ANNA)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.containerRenew).visibility)
        openPurchase(activity, R.id.containerUpgrade)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.containerPurchaseActive).visibility)
        assertEquals("€14.99", text(activity, R.id.costPurchase))

        // Each click sets one of two radio rows, and the price follows it: 14.99 by default, then
        // 11.99, then 99.99 after the rbla choice, then 119.99 once rbtp is back on its first
        // button.
        click(activity, R.id.rbtp_custom_text2)
        assertEquals("€11.99", text(activity, R.id.costPurchase))
        click(activity, R.id.rbla_custom_text3)
        assertEquals("€99.99", text(activity, R.id.costPurchase))
        click(activity, R.id.rbtp_custom_text1)
        assertEquals("€119.99", text(activity, R.id.costPurchase))

        click(activity, R.id.buttonPay)
        // Here paying is refused with a toast naming program_1y, the package the last two clicks
        // chose, and the screen does not move.
        assertEquals("The store is not available: program_1y cannot be purchased.", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.navigation_purchase, destination(activity))
    }

    @Test
    fun memberWithAnActiveProgrammeSeesItInsteadOfTheList() {
        Purchases.customerInfoForTesting = CustomerInfo(setOf("program_6m"), Date(4117996800000L))
        // The consent is stored before the screen opens; the promo test below shows that without
        // it a JAN main screen opens the sportTrialPromo dialog.
        SportTrialPreferenceManager(RuntimeEnvironment.getApplication()).hasGivenFreeTrialConsent = true
        val activity = setting(JAN)
        openPurchase(activity, R.id.containerRenew)

        // With an active programme the list is hidden, and the active container shows the name and
        // the length on two lines.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.containerPurchaseList).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.containerPurchaseActive).visibility)
        assertEquals("Sport programme\n6 months", text(activity, R.id.containerPurchaseName))
        assertTrue(text(activity, R.id.containerPurchaseMessage).contains("2100"))
    }

    @Test
    fun sportTrialPromoRecordsConsentAndItsLinkOpensPurchases() {
        val consent = SportTrialPreferenceManager(RuntimeEnvironment.getApplication())
        // This is null once the dialog is dismissed and removed, which is what the waits below
        // check for.
        fun promo(activity: MainActivity) =
            activity.supportFragmentManager.findFragmentByTag("sportTrialPromo") as DialogFragment?

        val first = main(JAN)
        promo(first)!!.requireView().findViewById<View>(R.id.btn_free_trial_promo_accept).performClick()
        Await.until(5000) { promo(first) == null }
        assertTrue(consent.hasGivenFreeTrialConsent)

        // Cleared so that the second main screen shows the promo again.
        consent.hasGivenFreeTrialConsent = false
        val second = main(JAN)
        // The offer link also closes the promo and records the consent, as accepting does, and
        // then opens the purchases list.
        promo(second)!!.requireView().findViewById<View>(R.id.txt_program_offer_link).performClick()
        Await.until(5000) { promo(second) == null }
        assertTrue(consent.hasGivenFreeTrialConsent)
        assertEquals(R.id.navigation_purchases, destination(second))
    }

    @Test
    fun radioGroupChecksOneButtonAndChoosesThePackageByTag() {
        val group = ConstraintRadioGroup(RuntimeEnvironment.getApplication())
        val buttons = (1..2).map { tag -> RadioButton(group.context).also { it.tag = "$tag"; group.addView(it) } }
        val checked = ArrayList<Any>()
        group.setCheckedChangeListener(object : OnCheckedChangeListener {
            override fun onCheckedChanged(group: ConstraintRadioGroup, checkedButton: CompoundButton) {
                checked.add(checkedButton.tag)
            }
        })
        // Clicking the second button unchecks the first, and the listener fires once per click, in
        // click order.
        buttons[0].performClick()
        buttons[1].performClick()
        assertFalse(buttons[0].isChecked)
        assertEquals(listOf<Any>("1", "2"), checked)

        fun pack(id: String) = Package(id, StoreProduct(id, "Programme", Price(id)))
        val offering = Offering("", listOf(pack("program_1y"), pack("program_auto_6m"), pack("program_auto_1y")))
        // The offering holds program_1y and the two program_auto packages: true with an empty
        // length gives program_auto_6m, true with "1y" gives program_auto_1y, false with "6m"
        // chooses no package, and no offering gives an empty id.
        assertEquals("program_auto_6m", group.checkPackage(offering, true, "").second)
        assertEquals("program_auto_1y", group.checkPackage(offering, true, "1y").second)
        assertNull(group.checkPackage(offering, false, "6m").first)
        assertEquals("", group.checkPackage(null, false, "1m").second)
    }
}
