package com.valnefen.mysasymobile.ui.main.measurement

import android.os.Handler
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.AdBanner
import com.valnefen.mysasymobile.model.MarketingManager
import com.valnefen.mysasymobile.model.RepositoryManager

/**
 * Base for the measurement send result screens.
 */
open class MainMeasurementSendBaseFragment : Fragment(){

    /**
     * Shows a banner only when the user's membership includes banners and a banner for the app's
     * API language can be shown.
     */
    protected fun showAdBannerIfAvailable(){
        //Is an ad available?
        val ad: AdBanner? = RepositoryManager.getInstance().getAdBannerByType(AdBanner.TYPE_AFTER_MEASUREMENT, getString(R.string.apiLanguageName))
        //Show it if the user's membership includes ad banners and the ad can be shown
        if(RepositoryManager.getInstance().user?.isMembershipWithAdBanners == true && ad?.canBeShown() == true){
            // The banner is posted with a one second delay; it is dropped if the screen was left by
            // then.
            Handler().postDelayed({
                (activity as? MainActivity)?.let { MarketingManager.getInstance().showAdBanner(it, ad) }
            }, AdBanner.DELAY_AFTER_MEASUREMENT)
        }
    }

}
