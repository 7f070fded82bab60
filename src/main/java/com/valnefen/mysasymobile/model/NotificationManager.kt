/*
 * Handles Firebase Cloud Messaging callbacks: incoming messages are shown as a toast, and a new
 * token is stored on the current user, saved, and sent to the API.
 */
package com.valnefen.mysasymobile.model

import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.other.Utility

class NotificationManager: FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Toasts must be shown from the main thread
        Handler(Looper.getMainLooper()).post() {
            // Without a notification payload, the title and body appear as null in the text.
            Utility().toastShort(this,"Obdr\u017eeny informace k vytvo\u0159en\u00ed notifikace s titulkem: ${message.notification?.title} a t\u011blem: ${message.notification?.body}")
        }
    }

    override fun onNewToken(fcmToken: String) {

        // With no user, the assignment is skipped but save still runs.
        RepositoryManager.instance.user?.firebaseCloudMessagingToken=fcmToken
        RepositoryManager.instance.save(this)

        // The API call is skipped unless a user with a token exists.
        RepositoryManager.instance.user?.token?.let { token -> ApiManager.instance.registerForFirebaseCloudMessaging(token,fcmToken) }

    }
}
