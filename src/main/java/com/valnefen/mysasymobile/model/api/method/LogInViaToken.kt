/*
 * Logs a user in with an existing auth token: doInBackground stores the token, and work sends it
 * in the X-Auth-Token header of a GET to app/v1/me, then builds a User from the JSON reply. The
 * token field is the only state the two methods share, so it must be set before work runs. Every
 * outcome comes back as one ApiResponse, and failures either add apiGeneralError or are filled in
 * by handleErrorStream.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse

import java.net.HttpURLConnection

import org.json.JSONObject

/**
 * Uses token to log in.
 *
 * Related endpoints:
 *
 * - GET app/v1/me (return user data)
 */
class LogInViaToken(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<String, Void?>(receiver, listener) {

    private var token: String = ""

    // --------------------------
    // Common
    // --------------------------

    override fun doInBackground(vararg params: String): ApiResponse {
        // The first argument is the token; an empty vararg throws here, outside work's try block,
        // so it does not become an error response.
        token = params[0]
        return work()
    }

    // --------------------------
    // Work
    // --------------------------

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_LOG_IN_VIA_TOKEN)
        if (!isServerAvailable(response)) return response
        val url = ApiManager.getUrl("app/v1/me")
        try {
            // Prepare connection
            val connection = url.openConnection() as HttpURLConnection
            connection.setRequestProperty("X-Auth-Token", token)
            // Possible error
            if (connection.errorStream != null) {
                handleErrorStream(connection.errorStream, response)
                return response
            }
            // Read input
            val inputText = readStream(connection.inputStream)
            // Process JSON data
            val data = JSONObject(inputText)
            val user = User.fromJsonObject(data, token)
            response.data = user
            response.success = true
        } catch (e: Exception) {
            e.printStackTrace()
            response.addError(R.string.apiGeneralError)
        }
        // This line runs only when work reaches its end, on success or after a caught exception;
        // the early returns skip it.
        println("📖 GET LogInViaToken: app/v1/me")
        return response
    }

}
