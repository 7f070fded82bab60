/*
 * Fetches up to ten blog posts in one language from the portal's blog endpoint on a background
 * task and returns them as a list of BlogPost in an ApiResponse. doInBackground stores the
 * language and the optional group from its params in fields, then work builds the request URL from
 * them, reads the body through the base class helpers and parses it as a JSON array. The group
 * picks the response type, and when it is empty the list is limited to a fixed set of group ids.
 * Every failure adds the general error string without setting success.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.BlogPost
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray

class GetBlogOverview(receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) : BaseApiMethod<String, Void>(receiver, listener) {

    private var language: String = ""
    private var group: String = ""

    companion object {
        /**
         * A group equal to this value makes work tag the response as a tutorial overview instead
         * of a blog overview.
         */
        const val GROUP_TUTORIAL = "6"
    }

    override fun doInBackground(vararg params: String): ApiResponse {
        language = params[0]
        // params[0] is required. With a single param, group keeps its empty default, which leaves
        // the group out of the URL and turns on filtering by group id in the loop below.
        if (params.size == 2) {
            group = params[1]
        }
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(
            if (group == GROUP_TUTORIAL) ApiResponse.TYPE_TUTORIAL_OVERVIEW else ApiResponse.TYPE_BLOG_OVERVIEW
        )

        if (!isServerAvailable(response)) {
            return response
        }

        // Example: language "en" and group "6" give "...api/blog.php?lang=en&group_id=6&limit=10".
        // Without a group, the group_id parameter is left out entirely.
        val groupId = if (group.isNotEmpty()) "&group_id=$group" else ""
        val urlToRequest = "${EnvironmentManager.instance.getBasePortalUrl()}api/blog.php?lang=$language$groupId&limit=10"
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

            // An empty body is reported as the general error, not returned as an empty list.
            if (resultString.isEmpty()) {
                response.addError(R.string.apiGeneralError)
                return response
            }

            val jsonArray = JSONArray(resultString)
            val list = ArrayList<BlogPost>()

            for (index in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(index)

                val blogPost = BlogPost.fromJsonObject(jsonObject)

                // without a requested group only posts of groups 5, 1 and 2 are listed
                if (group.isEmpty()) {
                    if (blogPost.groupId == 5 || blogPost.groupId == 1 || blogPost.groupId == 2) {
                        list.add(blogPost)
                    }
                } else {
                    list.add(blogPost)
                }
            }

            response.data = list
            response.success = true
        } catch (e: Exception) {
            response.addError(R.string.apiGeneralError)
        }
        return response
    }
}
