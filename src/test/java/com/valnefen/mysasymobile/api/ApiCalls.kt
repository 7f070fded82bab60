package com.valnefen.mysasymobile.api

import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** A screen's side of one request: the receiver and progress listener ApiManager is given. */
class ApiCall : ApiManagerResponseReceiver, ApiManagerProgressListener {
    /**
     * Set by the response callback; call() waits until it is not null.
     */
    var response: ApiResponse? = null
    val progress = ArrayList<String>()

    override fun apiManagerResponse(output: ApiResponse) {
        response = output
    }

    override fun hideProgressBar() {
        progress.add("hide")
    }

    override fun showProgressBar(textResId: Int?) {
        progress.add("show")
    }
}

/** Makes the request [start] sends and waits for its response (the receiver is held strongly meanwhile). */
fun call(start: (ApiCall) -> Unit): ApiResponse {
    val call = ApiCall()
    start(call)
    Await.until(15000) { call.response != null }
    // Every request, failed ones included, shows the progress bar once and then hides it once.
    assertEquals(listOf("show", "hide"), call.progress)
    return call.response!!
}

/** A new install after the app's start (SplashActivity): stand-in server, Firebase and Rollbar. */
fun freshStart() = TestServer.freshInstall()

/**
 * Shared by register() and the log-ins that follow it.
 */
const val PASSWORD = "fresh-password-1"

/** Registers a new account (unique e-mail, every field) as AccountActivity does; returns its response. */
fun register(email: String = "fresh-${UUID.randomUUID()}@example.com", partnerCode: String? = null): ApiResponse = call {
    ApiManager.instance.registerViaEmailAndPassword(RuntimeEnvironment.getApplication(), it, email, PASSWORD,
        "Fresh", "Runner", User.GENDER_FEMALE, 14, 5, 1992, "en", partnerCode, 2, "+421900111222", null, null, null, it)
}

/** A newly registered user, as the registration returns it. */
fun freshUser(): User = register().data as User
