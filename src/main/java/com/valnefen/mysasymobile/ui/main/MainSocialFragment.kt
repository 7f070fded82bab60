/*
 * Builds the social-links screen. Each of four tappable rows gets a click listener that opens a
 * URL from string resources in an external browser through Utility. Only the Facebook row varies
 * its target, choosing the link from the app's language string.
 */
package com.valnefen.mysasymobile.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.other.Utility

class MainSocialFragment: Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main_social, container, false)

        // The language is read again on every click. English and German both open the English
        // page. Czech, and a null result (no context, because the fragment is detached), open the
        // default page. Any other language value matches no branch, so the click does nothing.
        view.findViewById<LinearLayout>(R.id.containerFacebook).setOnClickListener {
            // acc. to app language -> change links in strings
            when (context?.getString(R.string.apiLanguageName)) {
                "en" -> Utility().openUrlInExternalBrowser(activity, getString(R.string.url_facebook_en))
                "cs" -> Utility().openUrlInExternalBrowser(activity, getString(R.string.url_facebook))
                "de" -> Utility().openUrlInExternalBrowser(activity, getString(R.string.url_facebook_en))
                null -> Utility().openUrlInExternalBrowser(activity, getString(R.string.url_facebook))
            }
        }

        view.findViewById<LinearLayout>(R.id.containerFacebookGroup).setOnClickListener {
            Utility().openUrlInExternalBrowser(activity, getString(R.string.url_facebook_group))
        }

        view.findViewById<LinearLayout>(R.id.containerInstagram).setOnClickListener {
            Utility().openUrlInExternalBrowser(activity, getString(R.string.url_instagram))
        }

        view.findViewById<LinearLayout>(R.id.containerYouTube).setOnClickListener {
            Utility().openUrlInExternalBrowser(activity, getString(R.string.url_youtube))
        }

        return view
    }
}
