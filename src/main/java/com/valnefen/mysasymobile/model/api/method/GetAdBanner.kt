/*
 * Keeps the locally stored ad banner current. params[0] is the cached AdBanner or null, and
 * params[1] is the language. After the reachability check, it reads a version number from the
 * banner server. It downloads banner_<language>.png only when there is no cached banner or the
 * cached one reports that this version needs an update. Any failure ends with success false.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.entity.AdBanner
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class GetAdBanner(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<Any, Void>(receiver, listener) {
    private var adBanner: AdBanner? = null
    private var language = ""

    override fun doInBackground(vararg params: Any): ApiResponse {
        adBanner = params[0] as AdBanner?
        language = params[1] as String
        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_GET_AD_BANNER)
        if (!isServerAvailable(response)) {
            return response
        }

        try {
            val strVersion = getVersion()
            if (strVersion == null) {
                response.success = false
                return response
            }

            // The text is trimmed before parsing, so " 7\n" gives 7. Text that is not a number
            // throws, and the catch below marks the call as failed.
            val newVersion = strVersion.trim().toInt()
            if ((adBanner == null) || adBanner!!.isUpdateRequired(newVersion)) {
                val image = downloadBanner()
                if (image == null) {
                    response.success = false
                    return response
                }
                // data pairs the new version with the raw PNG bytes. When no download is needed,
                // the response still succeeds but data is left unset.
                response.data = Pair(newVersion, image)
            }
            response.success = true
        } catch (e: Exception) {
            response.success = false
        }
        return response
    }

    /**
     * Returns the raw text of mapi/update.txt. It returns null on an error stream, an empty body
     * or any exception.
     */
    private fun getVersion(): String? {
        val url = URL(EnvironmentManager.instance.getBaseBannerUrl() + "mapi/update.txt")
        val connection: HttpURLConnection
        val version: String
        try {
            connection = url.openConnection() as HttpURLConnection
            if (connection.errorStream != null) {
                return null
            }

            val stream = connection.inputStream
            version = readStream(stream)
            if (version.isEmpty()) {
                return null
            }
        } catch (e: Exception) {
            return null
        }

        return version
    }

    private fun downloadBanner(): ByteArray? {
        val url = URL("${EnvironmentManager.instance.getBaseBannerUrl()}mapi/banner_$language.png")
        return try {
            (url.content as InputStream).use { inputStream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                val output = ByteArrayOutputStream()
                // Copies the stream in 8192-byte chunks until read returns -1, so the banner can
                // be any size.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                }
                output.toByteArray()
            }
        } catch (e: Exception) {
            null
        }
    }
}
