/*
 * Asks the server to reset the password of the account with the given email. doInBackground stores
 * the email, and work PUTs it as JSON to auth/v1/reset-user-password without an auth token. The
 * reply is not parsed: any non-empty body counts as success and an empty one as failure.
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
 * Requests a password reset for the user's email.
 *
 * Related endpoints:
 *
 * - PUT auth/v1/reset-user-password
 */
class ResetUserPassword(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<String, Void?>(receiver, listener) {

    private var email: String = ""

    // --------------------------
    // Common
    // --------------------------

    override fun doInBackground(vararg params: String): ApiResponse {
        // The first argument is the email; an empty vararg throws here, outside work's try block.
        email = params[0]
        return work()
    }

    // --------------------------
    // Work
    // --------------------------

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_RESET_USER_PASSWORD)
        val url = ApiManager.getUrl("auth/v1/reset-user-password")
        try {
            // Prepare connection
            val connection = url.openConnection() as HttpURLConnection
            prepareForJsonRequest(connection, "PUT")
            // Send data
            val outputData = JSONObject()
            outputData.put("email", email)
            writeToStream(connection.outputStream, outputData.toString())
            // Possible error
            if (connection.errorStream != null) {
                handleErrorStream(connection.errorStream, response)
                return response
            }
            // Read input
            val inputText = readStream(connection.inputStream)
            // Empty response is an error
            if (inputText.length == 0) {
                // An empty body is treated as a failure even though no error stream was reported.
                response.addError(R.string.apiGeneralError)
                return response
            }
            response.success = true
        } catch (e: Exception) {
            // Unlike the other files' failures, this exception is neither printed nor logged; only
            // the generic error is added.
            response.addError(R.string.apiGeneralError)
        }
        return response
    }

}
