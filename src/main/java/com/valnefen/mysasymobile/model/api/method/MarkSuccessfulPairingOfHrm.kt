/*
 * Sends a PUT to app/v1/marketing with cmd=markHrmPaired to set the HRM-paired flag on the
 * account, authenticated by the token given to doInBackground. doInBackground stores that token in
 * a field, and work then reads it. The reply only has to parse as a JSON object, since its
 * contents are ignored. Parsing or connection failures become apiGeneralError.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse

import java.net.HttpURLConnection

import org.json.JSONObject

/**
 * Sets flag on user account that HRM was successfully paired.
 *
 * Related endpoints:
 *
 * - PUT app/v1/marketing?cmd=markHrmPaired
 */
class MarkSuccessfulPairingOfHrm(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<Any, Void?>(receiver, listener) {

    private var token: String = ""

    // --------------------------
    // Common
    // --------------------------

    override fun doInBackground(vararg params: Any?): ApiResponse {
        // Params are typed Any?, so the first one must be a non-null String. Anything else throws
        // from this cast before work's try block can turn it into an error response.
        token = params[0] as String
        return work()
    }

    // --------------------------
    // Work
    // --------------------------

    private fun work(): ApiResponse {
        val response = ApiResponse(15)
        if (!isServerAvailable(response)) return response
        val url = ApiManager.getUrl("app/v1/marketing?cmd=markHrmPaired")
        try {
            // Prepare connection
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "PUT"
            connection.setRequestProperty("X-Auth-Token", token)
            // Possible error
            if (connection.errorStream != null) {
                handleErrorStream(connection.errorStream, response)
                return response
            }
            // Read input
            val inputText = readStream(connection.inputStream)
            // Process JSON data
            try {
                // The body is parsed only to check that it is a JSON object; a JSONException here
                // lands in the catch below.
                JSONObject(inputText)
                response.success = true
            } catch (e: Exception) {
                e.printStackTrace()
                response.addError(R.string.apiGeneralError)
                return response
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response.addError(R.string.apiGeneralError)
        }
        return response
    }

}
