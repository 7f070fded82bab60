/*
 * Loads the content blocks of one blog article for a given language and article id, and returns
 * them as a list of BlogPostContent in an ApiResponse of TYPE_BLOG_POST. doInBackground takes
 * exactly two params, language and then article id, stores them and calls work. work checks server
 * availability, requests the portal blog endpoint and parses a JSON object whose "content" array
 * holds one entry per block. An error response, an empty body or a parse failure adds the general
 * error without setting success.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.BlogPostContent
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class GetBlogPost(receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) : BaseApiMethod<String, Void>(receiver, listener) {

    private var language: String = ""
    private var idOfArticle: String = ""

    override fun doInBackground(vararg params: String): ApiResponse {
        language = params[0]
        // A call with fewer than two params throws here, outside the try block, before any request
        // is made.
        idOfArticle = params[1]

        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_BLOG_POST)

        if (!isServerAvailable(response)) {
            return response
        }

        val urlToRequest = " ${EnvironmentManager.instance.getBasePortalUrl()}api/blog.php?lang=$language&article_id=$idOfArticle"

        val url = URL(urlToRequest)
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

            val jsonObject = JSONObject(resultString)
            getString(jsonObject, "perex")

            // getJSONArray throws when "content" is missing or is not an array, and the catch
            // turns that into the general error. An empty array gives an empty list that still
            // counts as success.
            val jsonArray = jsonObject.getJSONArray("content")
            val list = ArrayList<BlogPostContent>()
            for (index in 0 until jsonArray.length()) {
                val jsonObjectContent = jsonArray.getJSONObject(index)
                list.add(BlogPostContent.fromJsonObject(jsonObjectContent))
            }

            response.data = list
            response.success = true
        } catch (e: Exception) {
            e.printStackTrace()
            response.addError(R.string.apiGeneralError)
        }

        return response
    }
}
