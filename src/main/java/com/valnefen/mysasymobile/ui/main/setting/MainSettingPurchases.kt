/*
 * Loads RevenueCat offerings asynchronously: the loader shows and the content stays hidden until
 * an answer comes. On success the current offering goes to MainActivity and its description is
 * filled in. A second asynchronous call then picks the active package from the customer info. The
 * purchase button is wired at once, whatever the answer.
 */
package com.valnefen.mysasymobile.ui.main.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith

/**
 * The current offer of programmes: gets the current offering, hands it to the activity for the
 * purchase detail and marks the member's active programme there.
 */
class MainSettingPurchases : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_main_purchases, container, false)
        (activity as MainActivity).showSupportBar()
        val loader = root.findViewById<View>(R.id.progress_loader)
        val content = root.findViewById<View>(R.id.containerPurchasesLL)
        // It stays hidden when there is no current offering, so the only visible change is the
        // loader going away.
        content.visibility = View.GONE

        Purchases.sharedInstance.getOfferingsWith({ error ->
            loader.visibility = View.GONE
            // Both callbacks hide the loader, so it disappears after either an error or a success.
            Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
        }) { offerings ->
            loader.visibility = View.GONE
            val offering = offerings.current
            if (offering != null) {
                val mainActivity = activity as MainActivity
                mainActivity.setOffering(offering)
                // the active programme is the offered package of an active subscription
                Purchases.sharedInstance.getCustomerInfoWith { customerInfo ->
                    mainActivity.activeProgram = offering.availablePackages.firstOrNull {
                        customerInfo.activeSubscriptions.contains(it.product.id)
                    }
                }
                root.findViewById<TextView>(R.id.textPurchase).text = offering.serverDescription
                content.visibility = View.VISIBLE
            }
        }

        root.findViewById<Button>(R.id.buttonOpenPurchases).setOnClickListener {
            (activity as MainActivity).switchToPurchase()
        }
        return root
    }
}
