/*
 * Signs in through a single sign-on vendor by POSTing a JSON body of vendor and payload, reading
 * authToken from the JSON reply and resolving it to an account with getAccountForToken.
 * doInBackground takes the vendor as params[0] and the payload as params[1]. An empty reply or a
 * missing token adds accountLoginSsoWrong, and any exception adds the general error.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility
import org.json.JSONObject
import java.net.HttpURLConnection

class LogInViaSso(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<String, Void>(receiver, listener) {
    private var vendor = ""
    private var payload = ""

    override fun doInBackground(vararg params: String): ApiResponse {
        vendor = params[0]
        payload = params[1]
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_LOG_IN_VIA_SSO)
        val path = "auth/v1/single-sign-on"
        val url = ApiManager.getUrl(path)

        try {
            val connection = url.openConnection() as HttpURLConnection
            // This has to come before writeToStream, because opening outputStream connects, and
            // the request method can no longer be set after that.
            prepareForJsonRequest(connection, "POST")
            val jsonBody = JSONObject()
            jsonBody.put("vendor", vendor)
            jsonBody.put("payload", payload)

            // the payload carries the sign-in credential, so only the vendor is logged
            Utility().logI(JSONObject().put("vendor", vendor).toString())

            writeToStream(connection.outputStream, jsonBody.toString())

            if (connection.errorStream == null) {
                val inputStream = connection.inputStream
                val result = readStream(inputStream)
                // An empty body is treated as a failed sign-in rather than left to fail as invalid
                // JSON.
                if (result.isEmpty()) {
                    response.addError(R.string.accountLoginSsoWrong)
                    return response
                }
                val jsonObject = JSONObject(result)
                val tokenString = getString(jsonObject, "authToken")

                // A missing authToken (null) and an empty one are both rejected.
                if (tokenString == null || tokenString.isNullOrEmpty()) {
                    response.addError(R.string.accountLoginSsoWrong)
                    return response
                }
                // data holds whatever getAccountForToken returns for the new token.
                response.data = getAccountForToken(tokenString)
                response.success = true
            } else {
                handleErrorStream(connection.errorStream, response)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            response.addError(R.string.apiGeneralError)
        }
        return response
    }
}
