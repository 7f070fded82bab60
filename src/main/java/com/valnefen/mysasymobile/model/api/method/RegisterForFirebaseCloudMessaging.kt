/*
 * Registers a Firebase Cloud Messaging token for the logged-in user. doInBackground takes the auth
 * token and the messaging token, and work POSTs the messaging token both in the URL path and as
 * the token field of a JSON body, with the auth token in X-Auth-Token. The base class gets null
 * for both receiver and listener. A reply that parses as a JSON object counts as success, and
 * every other failure adds apiGeneralError.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiResponse

import java.net.HttpURLConnection

import org.json.JSONObject

/**
 * Registers token to receive push notifications from Firebase Cloud Messaging.
 *
 * Related endpoints:
 *
 * - POST app/v1/fcm-token/{firebaseCloudMessagingToken}
 *
 * No delegate is needed.
 */
class RegisterForFirebaseCloudMessaging (

) : BaseApiMethod<Any, Void?>(null, null) {

    private var authToken = ""
    private var firebaseCloudMessagingToken = ""

    // --------------------------
    // Common
    // --------------------------

    override fun doInBackground(vararg params: Any?): ApiResponse {
        // The argument order is fixed: index 0 is the auth token and index 1 is the messaging
        // token. Both must be Strings, or the casts throw before work's try block.
        authToken = params[0] as String
        firebaseCloudMessagingToken = params[1] as String
        return work()
    }

    // --------------------------
    // Work
    // --------------------------

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_REGISTER_FOR_NOTIFICATIONS)
        if (!isServerAvailable(response)) return response
        val url = ApiManager.getUrl("app/v1/fcm-token/" + this.firebaseCloudMessagingToken)
        try {
            // Prepare connection
            val connection = url.openConnection() as HttpURLConnection
            connection.setRequestProperty("X-Auth-Token", authToken)
            prepareForJsonRequest(connection, "POST")
            // Send data
            val outputData = JSONObject()
            outputData.put("token", firebaseCloudMessagingToken)
            // Writing the body sends the request, so the error stream and the reply are read only
            // after it.
            writeToStream(connection.outputStream, outputData.toString())
            // Possible error
            if (connection.errorStream != null) {
                handleErrorStream(connection.errorStream, response)
                return response
            }
            // Read input
            val inputText = readStream(connection.inputStream)
            // Process JSON data
            try {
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
