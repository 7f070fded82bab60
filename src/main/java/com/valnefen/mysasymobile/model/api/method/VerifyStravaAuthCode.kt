/*
 * Sends a Strava authorisation code to the backend verify endpoint and turns the reply into an
 * ApiResponse for the receiver given to BaseApiMethod. doInBackground stores the code in authCode
 * before calling work, and work builds the URL path from that field, so this order matters. On
 * success the response data holds the refresh token and the athlete's first name, last name and
 * sex.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import java.net.HttpURLConnection
import org.json.JSONObject

class VerifyStravaAuthCode(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<String?, Void?>(receiver, listener) {
    private var authCode = ""

    override fun doInBackground(vararg params: String?): ApiResponse {
        // Throws if the first parameter is missing or null.
        authCode = params[0]!!
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_VERIFY_STRAVA_AUTH_CODE_REGISTRATION)
        val url = ApiManager.getUrl("auth/v1/verify-strava-auth-code/$authCode")
        try {
            val connection = url.openConnection() as HttpURLConnection
            // A non-null error stream goes to handleErrorStream, and the body is then not read.
            if (connection.errorStream != null) {
                val error = connection.errorStream
                handleErrorStream(error, response)
                return response
            } else {
                val content = connection.inputStream
                val result = readStream(content)
                // An empty body counts as failure and reports the general error.
                if (result.isEmpty()) {
                    response.addError(R.string.apiGeneralError)
                    return response
                } else {
                    val responseData: MutableMap<String?, Any?> =
                        HashMap()
                    // Malformed JSON or a missing key throws here and lands in the catch below,
                    // which reports the general error instead of partial data.
                    val json = JSONObject(result)
                    val athlete = json.getJSONObject("athlete")
                    responseData["token"] = json.getString("refresh_token")
                    responseData["name"] = athlete.getString("firstname")
                    responseData["surname"] = athlete.getString("lastname")
                    responseData["gender"] = athlete.getString("sex")
                    response.data = responseData
                    response.success = true
                }
            }
        } catch (e: Exception) {
            response.addError(R.string.apiGeneralError)
            return response
        }
        return response
    }
}
