/*
 * Each marketing event is written as a single info log line through a shared private helper.
 * showAdBanner shows the banner's bitmap in a dialog and lets a tap open the banner's page, with
 * its address adjusted for the current server, for the stored user. The moment the banner is shown
 * is recorded on the banner and saved at once through RepositoryManager.
 */
package com.valnefen.mysasymobile.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.valnefen.mysasymobile.MainActivity;
import com.valnefen.mysasymobile.R;
import com.valnefen.mysasymobile.entity.AdBanner;
import com.valnefen.mysasymobile.entity.User;
import com.valnefen.mysasymobile.other.Utility;

import java.util.Date;

/**
 * Marketing events of the app and the ad banner. Events are written to the log.
 */
public class MarketingManager {

    /**
     * These are the event texts that follow the "Marketing event: " prefix in the log.
     */
    public static String EVENT_FIRST_TREP = "First training profile";
    public static String EVENT_START_MEASURING = "Start measuring";
    public static String EVENT_REGISTRATION_GOOGLE_BUTTON_TAP = "Registration Google button tap";
    public static String EVENT_REGISTRATION_FACEBOOK_BUTTON_TAP = "Registration Facebook button tap";
    public static String EVENT_REGISTRATION_COMPLETE_BUTTON_TAP = "Registration complete button tap";

    public static final MarketingManager instance = new MarketingManager();

    public static MarketingManager getInstance() {
        return instance;
    }

    private MarketingManager() {
    }

    public void logFirstTrep() {
        logEvent(EVENT_FIRST_TREP);
    }

    public void logStartMeasuring() {
        logEvent(EVENT_START_MEASURING);
    }

    public void logRegistrationGoogleButtonTap() {
        logEvent(EVENT_REGISTRATION_GOOGLE_BUTTON_TAP);
    }

    public void logRegistrationFacebookButtonTap() {
        logEvent(EVENT_REGISTRATION_FACEBOOK_BUTTON_TAP);
    }

    public void logRegistrationCompleteButtonTap() {
        logEvent(EVENT_REGISTRATION_COMPLETE_BUTTON_TAP);
    }

    /**
     * For example, logStartMeasuring writes "Marketing event: Start measuring".
     */
    private void logEvent(String event) {
        new Utility().logI("Marketing event: " + event);
    }

    /**
     * Shows the banner image in a dialog; a tap on the image opens the banner's page for the
     * stored user. The time shown is stored, so that AdBanner.canBeShown waits a week before the
     * next time.
     */
    public void showAdBanner(MainActivity activity, AdBanner adBanner) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ad_banner, null);
        ImageView image = view.findViewById(R.id.imageAdBanner);
        image.setImageBitmap(adBanner.getBitmap());

        // The OK button has no listener, so it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogTheme)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();

        image.setOnClickListener(v -> {
            User user = RepositoryManager.instance.getUser();
            // Without a stored user, a tap only closes the dialog.
            if (user != null) {
                // handleUrl swaps a production address prefix for the server in use and leaves
                // other addresses unchanged.
                new Utility().openUrlInInternalBrowser(activity, EnvironmentManager.handleUrl(adBanner.getLocation(user)));
            }
            dialog.dismiss();
        });

        // The time is recorded when the dialog opens, whether or not the image is tapped, and it
        // is saved immediately.
        adBanner.setLastTimeShown(new Date());
        RepositoryManager.instance.save(activity);
    }
}
