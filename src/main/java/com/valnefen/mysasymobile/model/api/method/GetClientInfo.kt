/*
 * Requests client info for a fixed product and type from the app API and maps the JSON body
 * directly onto a ClientInfo with Gson. It takes no params. work builds a relative path that
 * ApiManager.getUrl turns into the full URL. It then follows the same error-stream, empty-body and
 * exception handling as the other API methods, and sets success only after Gson has produced the
 * object.
 */
package com.valnefen.mysasymobile.model.api.method

import com.google.gson.Gson
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.ClientInfo
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import java.net.HttpURLConnection

class GetClientInfo(receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) : BaseApiMethod<Any, Void>(receiver, listener) {

    /**
     * Both values are fixed, so the query string is the same on every call, ending in
     * "&type=Android".
     */
    private val product: String = "valneFen"
    private val type: String = "Android"

    override fun doInBackground(vararg params: Any): ApiResponse {
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_GET_CLIENT_INFO)

        val urlToRequest = "app/v1/client-info?product=$product&type=$type"

        val url = ApiManager.getUrl(urlToRequest)

        try {
            val urlConnection = url.openConnection() as HttpURLConnection

            if (urlConnection.errorStream != null) {
                val errorStream = urlConnection.errorStream
                handleErrorStream(errorStream, response)
                return response
            }

            val inputStream = urlConnection.inputStream
            val resultString = readStream(inputStream)

            if (resultString.isEmpty()) {
                response.addError(R.string.apiGeneralError)
                return response
            }

            // Gson fills ClientInfo by field name. A body that is not valid JSON throws, and the
            // catch reports it as the general error.
            response.data = Gson().fromJson<ClientInfo>(resultString, ClientInfo::class.java)
            response.success = true
        } catch (e: Exception) {
            e.printStackTrace()
            response.addError(R.string.apiGeneralError)
        }

        return response
    }
}
