/*
 * Picks and fills the screen shown after a measurement is sent successfully. The choice depends on
 * three values from the current user: the count of standard measurements in the last 60 days, the
 * free-membership flag, and the measurements still needed before the training profile in progress
 * is evaluated. Counts 1, 2, 4, 6, 8 and 10 get the motivation layout and every other count gets
 * the regular one. Non-free members on those counts get the matching milestone texts and a
 * continue button. Separately, a non-free member at count 8 with zero remaining gets a system
 * notification that opens the training profile in BrowserActivity.
 */
package com.valnefen.mysasymobile.ui.main.measurement

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.valnefen.mysasymobile.BrowserActivity
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.other.PendingIntentCompat

class MainMeasurementSendSuccessFragment : MainMeasurementSendBaseFragment() {
    /**
     * The same id is used when creating the channel and when building the notification, so the two
     * must stay equal.
     */
    private val NOTIFICATION_CHANNEL = "42"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With no user, the count falls back to 0 and membership to free, which gives the regular
        // layout, changes no texts and sends no notification.
        val countStandardMeasurementsForLast60Days: Int = (RepositoryManager.instance.user?.countStandardMeasurementsForLast60Days) ?: 0
        val isMembershipFree: Boolean = (RepositoryManager.instance.user?.isMembershipFree) ?: true
        // This is null when there is no user or the user has no value for it, and the branches
        // below treat null apart from 0.
        val remainingMeasurementsToEvaluationOfTrainingProfileInProgress: Int? = RepositoryManager.instance.user?.remainingMeasurementsToEvaluationOfTrainingProfileInProgress

        val motivation: Boolean = isMotivation(countStandardMeasurementsForLast60Days)

        val view: View = if (motivation) {
            inflater.inflate(R.layout.fragment_main_measurement_send_success_motivation, container, false)
        } else {
            inflater.inflate(R.layout.fragment_main_measurement_send_success_regular, container, false)
        }

        (activity as MainActivity).hideSupportBar()
        showAdBannerIfAvailable()

        // For example, a non-free member at count 6 gets the six-measurement texts. A free member
        // at count 4 skips this branch and can get the generic texts from the next one.
        if (motivation && !isMembershipFree) {
            view.findViewById<Button>(R.id.buttonContinue).setOnClickListener {
                // Close the whole measurement send thing
                (activity as MainActivity).switchToDashboard()
            }
            motivation(view, countStandardMeasurementsForLast60Days)
        } else if (
            (remainingMeasurementsToEvaluationOfTrainingProfileInProgress == null || remainingMeasurementsToEvaluationOfTrainingProfileInProgress != 0) &&
            (countStandardMeasurementsForLast60Days == 4 || countStandardMeasurementsForLast60Days == 8)
        ) {
            // This runs for counts 4 or 8 when the remaining value is null or nonzero. For
            // example, at count 8 with 3 remaining the generic success texts are set, while at 0
            // remaining the layout keeps its own texts.
            val textSubtitle: TextView = view.findViewById(R.id.textSubtitle)
            view.findViewById<TextView>(R.id.textIcon).text = getString(R.string.mainMeasurementSendSuccess)
            view.findViewById<TextView>(R.id.textTitle).text = getString(R.string.measurementSendSuccessTitle)
            textSubtitle.text = getString(R.string.measurementSendSuccessSubtitle)
        }

        // Send a notification that a new Training Profile is ready
        if (!isMembershipFree && remainingMeasurementsToEvaluationOfTrainingProfileInProgress != null && remainingMeasurementsToEvaluationOfTrainingProfileInProgress == 0 && countStandardMeasurementsForLast60Days == 8) {
            // This check does not depend on which branch above ran. A non-free member at count 8
            // with 0 remaining gets both the eight-measurement texts and this notification.
            notificationTrainingProfileCompleted()
        }

        return view
    }

    /**
     * Builds a BrowserActivity intent whose extras carry a url and a title. The url is the
     * training-profile string formatted with the user token and passed through
     * EnvironmentManager.handleUrl. The intent is wrapped in a PendingIntent and posted as a
     * low-priority, auto-cancelling notification.
     */
    private fun notificationTrainingProfileCompleted() {
        // On API 26 and above a notification is shown only on a channel that exists, so the
        // channel is created before notifying.
        createNotificationChannel()

        val intent = Intent(context, BrowserActivity::class.java)
        val extras = Bundle()
        extras.putString(
            "url",
            EnvironmentManager.handleUrl(getString(R.string.mainTrainingProfile, RepositoryManager.instance.user?.token))
        )
        extras.putString("title", getString(R.string.mainTrainingProfileBrowserTitle))
        intent.putExtras(extras)

        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent with request code 0 before
        // creating this one, so the new extras are used.
        val pendingIntent = PendingIntentCompat.getActivity(
            activity as MainActivity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
        )

        val builder = NotificationCompat.Builder(activity as Context, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.logo_valnefen_small)
            .setContentTitle(getString(R.string.measurementSendSuccessMotivationNotificationTitle))
            .setContentText(getString(R.string.measurementSendSuccessMotivationNotificationContent))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager = NotificationManagerCompat.from((activity as Context))
        // The fixed id 1 makes a later notification replace an earlier one instead of stacking.
        notificationManager.notify(1, builder.build())
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions the builder's priority
        // governs how the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL,
                getString(R.string.measurementSendSuccessMotivationNotificationChannelName),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.description = getString(R.string.measurementSendSuccessMotivationNotificationChannelDescription)
            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    private fun motivation(view: View, countStandardMeasurementsForLast60Days: Int) {
        // Any count outside these cases does nothing and leaves the layout's own texts. The cases
        // must match the list in isMotivation.
        when (countStandardMeasurementsForLast60Days ) {
            1 -> doMotivation(view, R.string.measurementSendSuccessMotivationOneMeasurementIcon, R.string.measurementSendSuccessMotivationOneMeasurementTitle, R.string.measurementSendSuccessMotivationOneMeasurementSubtitle)
            2 -> doMotivation(view, R.string.measurementSendSuccessMotivationTwoMeasurementsIcon, R.string.measurementSendSuccessMotivationTwoMeasurementsTitle, R.string.measurementSendSuccessMotivationTwoMeasurementsSubtitle)
            4 -> doMotivation(view, R.string.measurementSendSuccessMotivationFourMeasurementsIcon, R.string.measurementSendSuccessMotivationFourMeasurementsTitle, R.string.measurementSendSuccessMotivationFourMeasurementsSubtitle)
            6 -> doMotivation(view, R.string.measurementSendSuccessMotivationSixMeasurementsIcon, R.string.measurementSendSuccessMotivationSixMeasurementsTitle, R.string.measurementSendSuccessMotivationSixMeasurementsSubtitle)
            8 -> doMotivation(view, R.string.measurementSendSuccessMotivationEightMeasurementsIcon, R.string.measurementSendSuccessMotivationEightMeasurementsTitle, R.string.measurementSendSuccessMotivationEightMeasurementsSubtitle)
            10 -> doMotivation(view, R.string.measurementSendSuccessMotivationTenMeasurementsIcon, R.string.measurementSendSuccessMotivationTenMeasurementsTitle, R.string.measurementSendSuccessMotivationTenMeasurementsSubtitle)
        }
    }

    private fun isMotivation(countStandardMeasurementsForLast60Days: Int?): Boolean {
        if (countStandardMeasurementsForLast60Days == null)
            return false

        // This only tests membership in the milestone list, so 3 gives false and 4 gives true.
        return arrayOf(1, 2, 4, 6, 8, 10).contains(countStandardMeasurementsForLast60Days)
    }

    /**
     * Needs the inflated layout to contain textIcon, textTitle and textSubtitle, and replaces all
     * three texts from the given string resources.
     */
    private fun doMotivation(view: View, @StringRes icon: Int, @StringRes title: Int, @StringRes subtitle: Int) {
        view.findViewById<TextView>(R.id.textIcon).text = getString(icon)
        view.findViewById<TextView>(R.id.textTitle).text = getString(title)
        view.findViewById<TextView>(R.id.textSubtitle).text = getString(subtitle)
    }
}
