/*
 * Asks the partner validator endpoint whether a code is valid and returns the answer as a Boolean
 * in an ApiResponse. doInBackground stores the first parameter and calls work(), which puts the
 * code into the query, reads the reply and sets data to true only for the exact body "true".
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URLEncoder

/**
 * Verifies the given partner code.
 */
class VerifyPartnerCode // constructor
    (
    receiver: ApiManagerResponseReceiver,
    progressListener: ApiManagerProgressListener
) : BaseApiMethod<String, Void>(
    receiver,
    progressListener
) {
    /**
     * Provided partner code.
     */
    private var partnerCode = ""

    override fun doInBackground(vararg params: String): ApiResponse {
        partnerCode = params[0]
        return work()
    }

    /**
     * Does the actual work as part of the API call.
     *
     * @return ApiResponse
     */
    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_VERIFY_PARTNER_CODE)
        // The code is URL-encoded so that spaces and separators stay inside the value, for example
        // "a b&c" becomes "a+b%26c".
        val url = ApiManager.getUrl("partner/v1/validator?code=" + URLEncoder.encode(partnerCode, "UTF-8"))

        try {
            val connection = url.openConnection() as HttpURLConnection

            // On an error status handleErrorStream fills the response, and success is not set
            // true.
            if (connection.errorStream != null) {
                val errorStream: InputStream = connection.errorStream
                handleErrorStream(errorStream, response)

                return response
            }

            val inputStream: InputStream = connection.inputStream
            val responseBoolean = readStream(inputStream)
            // An empty body or any text other than exactly "true", such as "True", gives data
            // false. success is still true because the call itself worked.
            if (responseBoolean.isEmpty()) {
                response.data = false
            } else {
                response.data = responseBoolean == "true"
            }

            response.success = true
        } catch (e: Exception) {
            // Any failure, including a read error, adds the general error and leaves success
            // unset.
            e.printStackTrace()
            response.addError(R.string.apiGeneralError)
        }
        return response
    }
}
