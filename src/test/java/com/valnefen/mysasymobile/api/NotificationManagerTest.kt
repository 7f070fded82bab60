/*
 * Checks the push service: a new token is put on the stored user at once and later reaches the
 * server. A notification message is shown as a toast holding its title and body.
 */
package com.valnefen.mysasymobile.api

import com.google.firebase.messaging.RemoteMessage
import com.valnefen.mysasymobile.model.NotificationManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Issue 3, job 8: a new push token reaches the server; a message shows a toast. */
@RunWith(RobolectricTestRunner::class)
class NotificationManagerTest {
    @Before
    fun setUp() = freshStart()

    @Test
    fun newTokenReachesTheServerAndAMessageShowsAToast() {
        // The fresh user's e-mail and password are stored, so that RepositoryManager holds a user
        // for the service to update.
        val email = freshUser().email
        TestServer.storeUser(email, PASSWORD)
        val service = Robolectric.buildService(NotificationManager::class.java).create().get()

        val fcmToken = "fcm-${UUID.randomUUID()}"
        // The local user gets the token at once; the server is updated asynchronously, so the
        // check polls for up to 15 s.
        service.onNewToken(fcmToken)
        assertEquals(fcmToken, RepositoryManager.instance.user!!.firebaseCloudMessagingToken)
        Await.until(15000) { TestServer.start().user(email)["fcmToken"]?.asString == fcmToken }

        // a notification payload as FCM delivers it: the "gcm.n." keys of the message's bundle
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("gcm.n.e", "1").addData("gcm.n.title", "Morning").addData("gcm.n.body", "Time to measure").build())
        // The toast is posted to the main looper, so the looper must be run before the toast's
        // text can be read.
        ShadowLooper.idleMainLooper()
        val toast = ShadowToast.getTextOfLatestToast()
        assertTrue(toast, toast.contains("Morning") && toast.contains("Time to measure"))
    }
}
