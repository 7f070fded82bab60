/*
 * Asks the marketing endpoint whether to show a countdown banner for the given country on Android,
 * after first checking that the server is reachable. A normal body is parsed into an
 * AdBannerCountdown and set as the response data. An error body goes through handleErrorStream to
 * set the error message, and an exception marks the call as failed.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.entity.AdBannerCountdown
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse

import java.net.HttpURLConnection

import org.json.JSONObject

/**
 * Fetches the countdown banner for Android; params[0] is the auth token, params[1] the country.
 */
class GetAdBannerCountdown(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<Any, Void>(receiver, listener) {
    private var token = ""
    private var country = ""

    override fun doInBackground(vararg params: Any): ApiResponse {
        token = params[0] as String
        country = params[1] as String
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_GET_AD_BANNER_COUNTDOWN)
        if (!isServerAvailable(response)) {
            return response
        }

        val url = ApiManager.getUrl("app/v1/marketing?cmd=showCountdownBanner&country=$country&platform=Android")

        try {
            val connection = url.openConnection() as HttpURLConnection
            // The token is set as a header before any stream is read, because reading opens the
            // connection and headers cannot be added afterwards.
            connection.setRequestProperty("X-Auth-Token", token)

            if (connection.errorStream != null) {
                val errorStream = connection.errorStream
                handleErrorStream(errorStream, response)
            } else {
                val inputStream = connection.inputStream
                val content = readStream(inputStream)

                val jsonObject = JSONObject(content)

                response.success = true
                response.data = AdBannerCountdown.fromJsonObject(jsonObject)
            }
        } catch (e: Exception) {
            // Network and JSON failures end up here. No error message is added; only success is
            // cleared.
            response.success = false
        }
        return response
    }
}
