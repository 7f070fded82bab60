/*
 * Builds the subscription purchase screen from the offering held by MainActivity. It hides
 * payment-type buttons that have no matching packages, and it shows either the active-subscription
 * block or the purchase list, depending on the store's customer info. Both ConstraintRadioGroup
 * instances keep the current choice in their tag. Each change re-runs checkPackage with values
 * derived from both tags, which updates the shown price and pack. The pay button buys pack through
 * RevenueCat and, on success, moves the activity to its splash screen.
 */
package com.valnefen.mysasymobile.ui.main.setting

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.ui.ConstraintRadioGroup
import com.valnefen.mysasymobile.ui.OnCheckedChangeListener
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.logInWith
import com.revenuecat.purchases.purchasePackageWith
import com.valnefen.mysasymobile.model.RepositoryManager

class MainSettingPurchase : Fragment() {
    /**
     * Package chosen by the latest checkPackage call; while it is null the pay button only shows a
     * toast.
     */
    private var pack: Package? = null
    /**
     * Copied from MainActivity when the view is created; the listeners read the activity's
     * offering again instead of this field.
     */
    private var offering: Offering? = null
    /**
     * Payment-type group; its tag holds the selected button's tag and is turned into a boolean by
     * checkRepeatPayment.
     */
    var crgtp_custom: ConstraintRadioGroup? = null
    /**
     * Second choice group; its tag is turned into a package identifier by checkIdentifier.
     */
    var crgla_custom: ConstraintRadioGroup? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_main_purchase, container, false)
        (activity as MainActivity).showSupportBar()
        val purchaseMainDescription = root.findViewById<TextView>(R.id.purchaseMainDescription)
        purchaseMainDescription?.visibility = View.GONE
        offering = (activity as MainActivity).offering
        crgtp_custom = root.findViewById(R.id.crgtp_custom)
        crgla_custom = root.findViewById(R.id.crgla_custom)
        println("🆘 🆘 offering: ${offering}")
        // hide the payment type that has no matching packages in the offering
        if (offering?.availablePackages?.filter { it.identifier.contains("auto") }?.isEmpty() == true) {
            root.findViewById<RadioButton>(R.id.rbtp_custom_text2)?.visibility = View.GONE
            root.findViewById<RadioButton>(R.id.rbtp_custom_text1)?.isChecked = true
            // The tag is written directly so the first checkPackage call below sees the remaining
            // type. With an empty package list both filters are empty, so both blocks run and the
            // second wins: text2 is checked and the tag is 2. A null offering makes both
            // comparisons false, so neither block runs.
            crgtp_custom?.tag = 1
        }
        if (offering?.availablePackages?.filter { !it.identifier.contains("auto") }?.isEmpty() == true) {
            root.findViewById<RadioButton>(R.id.rbtp_custom_text1)?.visibility = View.GONE
            root.findViewById<RadioButton>(R.id.rbtp_custom_text2)?.isChecked = true
            crgtp_custom?.tag = 2
        }
        val activeProgram = (activity as MainActivity).activeProgram
        if (activeProgram != null) {
            // The store is queried only when both an active program and a user id exist; with a
            // null user id neither container is hidden.
            RepositoryManager.getInstance().user?.id?.let {
                // The callback decides which container stays visible, based on whether the
                // customer has any active subscription.
                Purchases.sharedInstance.logInWith(
                    it.toString()
                ) { purchaserInfo, created ->
                    if (purchaserInfo.activeSubscriptions.isNotEmpty()) {
                        root.findViewById<View>(R.id.containerPurchaseList).visibility = View.GONE
                        val name = activeProgram.product.title
                        // The SKU part after the last underscore picks the duration label, e.g. a
                        // SKU ending in _6m gives the title plus the six-month string; an unknown
                        // suffix gives just the title and a newline.
                        val duration = activeProgram.product.sku.split("_").last()
                        val planning = when (duration) {
                            "1m" -> "$name\n${getString(R.string.oneMonth)}"
                            "6m" -> "$name\n${getString(R.string.sixMonth)}"
                            "1y" -> "$name\n${getString(R.string.oneYear)}"
                            else -> "$name\n"
                        }
                        root.findViewById<TextView>(R.id.containerPurchaseName).text = planning
                        // A null latestExpirationDate makes the template insert the text null into
                        // the message.
                        val date = purchaserInfo.latestExpirationDate?.toLocaleString()
                        val msg = "${getString(R.string.to)} $date"
                        root.findViewById<TextView>(R.id.containerPurchaseMessage).text = msg
                    } else {
                        root.findViewById<View>(R.id.containerPurchaseActive).visibility = View.GONE
                    }
                }
            }
        } else {
            root.findViewById<View>(R.id.containerPurchaseActive).visibility = View.GONE
        }
        // Initial price and package come from the tags preset above; if crgtp_custom is null or no
        // package matches, pack stays null.
        val costPay = crgtp_custom?.checkPackage(
            offering,
            checkRepeatPayment(crgtp_custom?.tag),
            checkIdentifier(crgla_custom?.tag)
        )
        root.findViewById<TextView>(R.id.costPurchase).text = costPay?.second

        // The payment-type listener is attached only when a package matched and the offering has a
        // server description; otherwise changing the type updates neither price nor pack.
        costPay?.first?.let {
            pack = it
            offering?.serverDescription?.let {
                root.findViewById<TextView>(R.id.textPurchase).text = it
                crgtp_custom?.setCheckedChangeListener(object : OnCheckedChangeListener {
                    override fun onCheckedChanged(
                        group: ConstraintRadioGroup,
                        checkedButton: CompoundButton
                    ) {
                        val button = (checkedButton as RadioButton)
                        // Uses whatever offering the activity holds at the moment of the change,
                        // shadowing the fragment field.
                        val offering = (activity as MainActivity).offering
                        // Saves the new type first so the other group's listener prices with it.
                        crgtp_custom?.tag = button.tag
                        val costPay = group.checkPackage(
                            offering,
                            checkRepeatPayment(button.tag),
                            checkIdentifier(crgla_custom?.tag)
                        )
                        root.findViewById<TextView>(R.id.costPurchase).text = costPay.second
                        // pack can become null here, after which the pay button shows a toast
                        // instead of purchasing.
                        pack = costPay.first
                    }
                })
            }
        }

        // Registered unconditionally and mirrors the type listener, with the roles of the two tags
        // swapped.
        crgla_custom?.setCheckedChangeListener(object : OnCheckedChangeListener {
            override fun onCheckedChanged(
                group: ConstraintRadioGroup,
                checkedButton: CompoundButton
            ) {
                val button = (checkedButton as RadioButton)
                val offering = (activity as MainActivity).offering
                crgla_custom?.tag = button.tag
                val costPay = group.checkPackage(
                    offering,
                    checkRepeatPayment(crgtp_custom?.tag),
                    checkIdentifier(button.tag)
                )
                root.findViewById<TextView>(R.id.costPurchase).text = costPay.second
                pack = costPay.first
            }
        })

        root.findViewById<Button>(R.id.buttonPay).setOnClickListener {
            println("❤️‍🔥 ON CLICK BUTTON: check my pack $pack")
            if (pack != null) payProccess(pack!!)
            else Toast.makeText(activity, "Nedostupné", Toast.LENGTH_LONG).show()
        }
        root.findViewById<Button>(R.id.logoutAction).visibility = View.GONE
        // Opens the store subscription page for the active program's product, or the app listing
        // when no program is active.
        root.findViewById<Button>(R.id.logoutAction).setOnClickListener {
            val activeProgram = (activity as MainActivity).activeProgram
            if (activeProgram != null) {
                val productId = activeProgram.product.id
                val packageName = requireActivity().packageName
                openPlaystoreAccount(productId, packageName)
            } else {
                openAppInGooglePlay()
            }
        }
        return root
    }

    /**
     * Compares the tag's string form, so an Int 1 and a String "1" match the same RepeatPayment
     * entry. A null tag is compared as "null"; when no entry matches, the result is false.
     */
    private fun checkRepeatPayment(tag: Any?): Boolean {
        return RepeatPayment.values().firstOrNull { it.tag == tag.toString() }?.status ?: false
    }

    /**
     * Same lookup on TypePayment; returns the matching identifier, or an empty string when no tag
     * matches.
     */
    private fun checkIdentifier(tag: Any?): String {
        return TypePayment.values().firstOrNull { it.tag == tag.toString() }?.identifier ?: ""
    }

    /**
     * The error callback shows the store's message whatever userCancelled is. The success callback
     * shows a toast and then calls goLogOut.
     */
    private fun payProccess(pack: Package) {
        val mainActivity = activity as MainActivity
        Purchases.sharedInstance.purchasePackageWith(
            mainActivity,
            pack,
            { error, userCancelled ->
                Toast.makeText(mainActivity, "${error.message.toString()}", Toast.LENGTH_LONG).show()
            }
        ) { storeTransaction, purchaserInfo ->
            Toast.makeText(mainActivity, "SUCCESS", Toast.LENGTH_LONG).show()
            goLogOut()
        }
    }


    // for redirect to user subscription settings
    private fun openPlaystoreAccount(sku: String, packageName: String) {
        try {
            // The product id and app package are passed as query parameters of the web
            // subscription page.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName")))
        } catch (ex: android.content.ActivityNotFoundException) {
            // Only a missing handler for the URL is caught; the user sees a toast and the stack
            // trace is printed.
            Toast.makeText(activity, "Cant open the browser", Toast.LENGTH_LONG).show()
            ex.printStackTrace()
        }
    }

    /**
     * Tries the market scheme first, which the Play Store app handles, and falls back to the web
     * listing when no activity accepts it.
     */
    fun openAppInGooglePlay() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valnefen.mysasytraining")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.valnefen.mysasytraining")
                )
            )
        }
    }

    /**
     * Sends the activity to its splash screen; payProccess calls it after a successful purchase.
     */
    fun goLogOut() {
        (activity as MainActivity).switchToSplashScreen()
    }

    /**
     * Delegates to the activity's back handling.
     */
    fun goBack() {
        (activity as MainActivity).onBackPressed()
    }

    /**
     * Runs callback with the receiver when it is non-null and reports whether it ran; a null
     * receiver returns false without invoking callback.
     */
    fun <T> T?.unwrap(callback: ((v: T) -> Unit)): Boolean {
        return if (this != null) {
            callback(this)
            true
        } else {
            false
        }
    }
}
