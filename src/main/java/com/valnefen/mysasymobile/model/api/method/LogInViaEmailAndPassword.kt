/*
 * Logs in with email and password through two GET requests. The first exchanges the credentials,
 * sent as headers, for a token, and the second uses that token to load the user's profile.
 * doInBackground stores both parameters in fields before work() runs, and on success the
 * ApiResponse carries a User built from the profile JSON and the new token.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.LogManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import org.json.JSONObject
import java.net.HttpURLConnection

class LogInViaEmailAndPassword(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<String, Void>(receiver, listener) {
    private var email = ""
    private var password = ""

    /**
     * params[0] is the email and params[1] the password; passing fewer than two throws before any
     * request is made.
     */
    override fun doInBackground(vararg params: String): ApiResponse {
        email = params[0]
        password = params[1]
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_LOG_IN_VIA_EMAIL_AND_PASSWORD)

        if (!isServerAvailable(response)) {
            return response
        }

        val path = "auth/v1/token"
        val pathMe = "app/v1/me"

        val url = ApiManager.getUrl(path)
        val urlMe = ApiManager.getUrl(pathMe)

        try {
            val connection = url.openConnection() as HttpURLConnection
            connection.setRequestProperty("X-Auth-Login", email)
            connection.setRequestProperty("X-Auth-Password", password)
            connection.setRequestProperty("X-Auth-Remember", "1")

            if (connection.errorStream == null) {
                val inputStream = connection.inputStream
                val body = readStream(inputStream)
                // The token arrives as a quoted JSON string, and removing every double quote turns
                // "abc" into abc.
                val newToken = body.replace("\"", "")

                // A body made only of quotes, such as "", also ends up empty here.
                if (newToken.isEmpty()) {
                    response.addError(R.string.accountLoginWrong) // token is empty
                    return response
                }

                // There is no errorStream check for the profile request; an HTTP error makes
                // inputStream throw, so the catch adds apiGeneralError.
                val connectionMe = urlMe.openConnection() as HttpURLConnection
                connectionMe.setRequestProperty("X-Auth-Token", newToken)
                val jsonString = readStream(connectionMe.inputStream)
                val json = JSONObject(jsonString)

                response.data = User.fromJsonObject(json, newToken)
                response.success = true
            } else {
                // handle error
                handleErrorStream(connection.errorStream, response)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is also passed to LogManager before the general error is added.
            LogManager.logException(e)
            response.addError(R.string.apiGeneralError)
        }

        // This also runs on the error-stream and exception paths, but the two early returns above
        // skip it.
        System.out.println("\uD83D\uDCD6 GET LogInViaEmailAndPassword: " + pathMe)
        return response
    }
}
