/*
 * Fetches the eshop country list from the API on a background task and wraps the result in an
 * ApiResponse of TYPE_GET_COUNTRIES. work returns early when isServerAvailable fails. Otherwise it
 * resolves the relative path through ApiManager.getUrl, hands any error stream to
 * handleErrorStream, and parses the body as a JSON array.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.Country
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import java.net.HttpURLConnection
import org.json.JSONArray

/**
 * Takes no params and delivers the country data built by Country.fromJsonArray from a JSON array
 * body.
 */
class GetCountries(receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) : BaseApiMethod<Any, Void>(receiver, listener) {

    override fun doInBackground(vararg params: Any): ApiResponse {
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_GET_COUNTRIES)

        if (!isServerAvailable(response)) {
            return response
        }

        val urlToRequest = "eshop/v1/eshop-data/countries"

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
            // An empty body makes the JSONArray constructor throw, so it also ends in the general
            // error through the catch.
            val jsonArray = JSONArray(resultString)

            // success is set before Country.fromJsonArray runs. If that call throws, the catch
            // sets success back to false.
            response.success = true
            response.data = Country.fromJsonArray(jsonArray)
        } catch (e: Exception) {
            // Any failure is reported as the general error.
            response.success = false
            response.addError(R.string.apiGeneralError)
        }

        return response
    }
}
