/*
 * Runs only the base class's reachability probe off the main thread and reports the outcome as a
 * TYPE_CHECK_SERVER_REACHABLE response.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse

class CheckServerReachable(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<Runnable, Void>(receiver, listener) {
    private lateinit var callback: Runnable

    override fun doInBackground(vararg params: Runnable): ApiResponse {
        callback = params[0]
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_CHECK_SERVER_REACHABLE)
        response.success = isServerAvailable(response)
        // The Runnable given as params[0] is returned in data, so the receiver gets it back
        // together with the result.
        response.data = callback
        return response
    }
}
