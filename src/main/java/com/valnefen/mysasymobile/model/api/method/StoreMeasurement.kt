/*
 * Uploads one finished measurement to the computation web service as a JSON POST and reports the
 * outcome in an ApiResponse. doInBackground unpacks four positional parameters into lateinit
 * fields, then work() checks server availability, picks the endpoint, builds the body through
 * buildRequest and buildContent, and posts it. In production the base URL is first fetched from a
 * client-info endpoint through productionComputationWebserviceUrl. A success stores the reply body
 * as data. An error body is mapped to a message from errorCodes, or kept as raw text, and
 * exceptions become the general error. The fields must be set by doInBackground before the
 * builders run, since they read user and applicationVersion.
 */
package com.valnefen.mysasymobile.model.api.method

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.LogManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.EmojiUtils
import com.rollbar.android.Rollbar
import org.json.JSONObject
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat

/**
 * errorCodes maps the server codes E0000 to E0014 to the text put into the response when one of
 * them appears in an error body.
 */
class StoreMeasurement(
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener,
    private val errorCodes: Map<String, String>
) : BaseApiMethod<Any?, Void>(receiver, listener) {
    /**
     * All four lateinit fields are assigned only in doInBackground; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ongoingMeasurement: OngoingMeasurement
    private lateinit var user: User
    private lateinit var applicationVersion: String
    private lateinit var language: String

    override fun doInBackground(vararg params: Any?): ApiResponse {
        // The parameter order is fixed: measurement, user, application version, language code. A
        // wrong type throws ClassCastException here, outside work()'s try block, so it never
        // becomes an ApiResponse error.
        ongoingMeasurement = params[0] as OngoingMeasurement
        user = params[1] as User
        applicationVersion = params[2] as String
        language = params[3] as String
        return work()
    }

    init {
        dialogProgressMessage = R.string.apiStoreMeasurementLoadingMessage
    }

    /**
     * Builds a CRLF-separated text: start date and time, a version line, one "time;rr" line per
     * interval, end date and time, a blank line, then info:key:value lines. p3 and p9 are written
     * only when their values are non-null, and p11 only for female users.
     */
    private fun buildContent(ongoingMeasurement: OngoingMeasurement): String {
        // Both formats use the device's default locale and time zone, so dates come out as
        // ddMMyyyy and times as 24-hour HHmm with no separator, in local time.
        val dateFormat = SimpleDateFormat("ddMMyyyy")
        val timeFormat = SimpleDateFormat("HHmm")
        val startDate = dateFormat.format(ongoingMeasurement.start)
        val startTime = timeFormat.format(ongoingMeasurement.start)
        val endDate = dateFormat.format(ongoingMeasurement.end)
        val endTime = timeFormat.format(ongoingMeasurement.end)
        val builder = StringBuilder()
        builder.append(startDate + "\r\n")
        builder.append(startTime + "\r\n")
        builder.append("info:version:$applicationVersion\r\n")
        // Intervals are written in list order; an empty list puts the end date right after the
        // version line.
        for (moment in ongoingMeasurement.intervals) {
            builder.append(moment.time.toString() + ";" + moment.rr + "\r\n")
        }
        builder.append(endDate + "\r\n")
        builder.append(endTime + "\r\n")
        // The empty line separates the interval data from the info block.
        builder.append("\r\n")
        builder.append("info:p1:" + ongoingMeasurement.muscleFatigue + "\r\n")
        builder.append("info:p2:" + ongoingMeasurement.sleepQuality + "\r\n")
        if (ongoingMeasurement.ratingOfPerceivedExertion != null) {
            builder.append("info:p3:" + ongoingMeasurement.ratingOfPerceivedExertion + "\r\n")
        }
        // The regeneration duration is sent as a number of minutes.
        builder.append("info:p5:" + ongoingMeasurement.regenerationDuration.inMinutes() + "\r\n")
        builder.append("info:p7:" + ongoingMeasurement.stressLevel + "\r\n")
        if (ongoingMeasurement.activity != null) {
            builder.append("info:p9:" + ongoingMeasurement.activity + "\r\n")
        }
        builder.append("info:p10:" + ongoingMeasurement.healthLevel + "\r\n")
        if (user.isGenderFemale) {
            builder.append("info:p11:" + ongoingMeasurement.menstruationLevel + "\r\n")
        }
        builder.append("info:note:" + EmojiUtils().removeEmojis(ongoingMeasurement.note) + "\r\n")
        return builder.toString()
    }

    /**
     * Assembles the JSON body: user id and token, the content text, an interval pair chosen by
     * isTypeShort, an optional model label, a fixed version and the app version and language. A
     * short measurement sends interval1 60 and interval2 240, and every other type sends 150 and
     * 510.
     */
    private fun buildRequest(ongoingMeasurement: OngoingMeasurement): JSONObject {
        val request = JSONObject()
        request.put("MyApiUserId", user.id)
        request.put("MyApiToken", user.token)
        request.put("content", buildContent(ongoingMeasurement))
        if (ongoingMeasurement.isTypeShort) {
            request.put("interval1", 60)
            request.put("interval2", 240)
        } else {
            request.put("interval1", 150)
            request.put("interval2", 510)
        }
        val intendedForModel = getIntendedForModel(ongoingMeasurement)
        // When no type flag matched, the key is left out instead of being sent empty.
        if (intendedForModel.isNotEmpty()) {
            request.put("intendedForModel", intendedForModel)
        }
        request.put("version", 100)
        request.put("appversion", applicationVersion)
        request.put("LanguageCode", language)
        return request
    }

    private fun getIntendedForModel(ongoingMeasurement: OngoingMeasurement): String {
        // The checks run in order, so the first true flag picks the label, and no match gives "".
        return when {
            ongoingMeasurement.isTypeStandard -> "2019-standard-measurement"
            ongoingMeasurement.isTypeShort -> "2020-short-measurement"
            ongoingMeasurement.isTypeGauss -> "2021-gauss"
            else -> ""
        }
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_STORE_MEASUREMENT)
        // success starts false, so every early return and error path reports failure; only a
        // readable success reply sets it true.
        response.success = false
        // When the server is unavailable the response goes back unchanged and still unsuccessful.
        if (!isServerAvailable(response)) {
            return response
        }
        val request = buildRequest(ongoingMeasurement)
        var url = ApiManager.getComputationWebserviceUrl("api/rr/measurement")
        // In production every call makes an extra request for the base URL. An empty result ends
        // the call with success false and no error message added.
        if (EnvironmentManager.getInstance().isProduction()) {
            val productionComputationWebserviceUrl = productionComputationWebserviceUrl
            if (productionComputationWebserviceUrl.isEmpty()) {
                response.success = false
                return response
            }
            url = URL(productionComputationWebserviceUrl + "api/rr/measurement")
        }

        // The token is left out of the logged request
        Rollbar.instance().info(JSONObject(request.toString()).apply { remove("MyApiToken") }.toString())

        try {
            val connection = url.openConnection() as HttpURLConnection
            prepareForJsonRequest(connection, "POST")
            val outputStream: OutputStream = connection.outputStream

            writeToStream(outputStream, request.toString())

            // Return the generated payload as error data instead of storing it.
            if (EnvironmentManager.getInstance().isShowMeasurementPayloadInsteadOfStoring) {
                // The response stays unsuccessful, so callers show the full request text where an
                // error message would go.
                response.data = HashMap<String, Any>().apply { put("error", request.toString()) }
                return response
            }

            // errorStream is non-null only for an error status that has a body. An error status
            // with no body falls to the else branch, where connection.inputStream throws, and the
            // catch adds the general error.
            val errorStream: InputStream? = connection.errorStream
            if (errorStream != null) {
                val error = readStream(errorStream)
                // A known code yields a map with its text. Otherwise the raw body is kept with its
                // double quotes stripped, so a body of "Bad input" in quotes becomes error Bad
                // input with tooShort false.
                val errorLanguage = errorLanguageFromCode(error)
                if (errorLanguage != null) {
                    response.data = errorLanguage
                } else {
                    val data = HashMap<String, Any>()
                    data["error"] = error.replace("\"", "")
                    data["tooShort"] = error.contains("E0011")
                    response.data = data
                }
                Rollbar.instance().info(response.data.toString())
            } else {
                val user = RepositoryManager.getInstance().user
                val userId = user?.id ?: 0
                val userLabel = "UserID: $userId,"
                val inputStream: InputStream = connection.inputStream
                // The reply body is stored as read, without parsing, as the measurement's id.
                val id: String = readStream(inputStream)
                response.success = true
                response.data = id
            }
        } catch (e: Exception) {
            // Any exception lands here, including a missing errorCodes entry or a JSON failure. It
            // is logged, reported as critical, and the general error is added, and success stays
            // false.
            LogManager.logException(e)
            Rollbar.reportException(
                e,
                "critical",
                "Unexpected data from server"
            )
            response.addError(R.string.apiGeneralError)
        }
        return response
    }

    /**
     * Only the first code found, checked from E0000 to E0014, is used, and only E0011 marks the
     * measurement too short. errorCodes must hold every code. A missing entry throws, and work()
     * turns that into the general error.
     */
    private fun errorLanguageFromCode(error: String): Map<String, Any>? {

        var errorLanguage: Map<String, Any>? = null

        // The first match wins, so a body holding both E0003 and E0011 gets E0003's text with
        // tooShort true.
        when {
            error.contains("E0000") -> {
                errorLanguage = mapOf("error" to errorCodes["E0000"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0001") -> {
                errorLanguage = mapOf("error" to errorCodes["E0001"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0002") -> {
                errorLanguage = mapOf("error" to errorCodes["E0002"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0003") -> {
                errorLanguage = mapOf("error" to errorCodes["E0003"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0004") -> {
                errorLanguage = mapOf("error" to errorCodes["E0004"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0005") -> {
                errorLanguage = mapOf("error" to errorCodes["E0005"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0006") -> {
                errorLanguage = mapOf("error" to errorCodes["E0006"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0007") -> {
                errorLanguage = mapOf("error" to errorCodes["E0007"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0008") -> {
                errorLanguage = mapOf("error" to errorCodes["E0008"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0009") -> {
                errorLanguage = mapOf("error" to errorCodes["E0009"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0010") -> {
                errorLanguage = mapOf("error" to errorCodes["E0010"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0011") -> {
                errorLanguage = mapOf("error" to errorCodes["E0011"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0012") -> {
                errorLanguage = mapOf("error" to errorCodes["E0012"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0013") -> {
                errorLanguage = mapOf("error" to errorCodes["E0013"]!!, "tooShort" to error.contains("E0011"))
            }
            error.contains("E0014") -> {
                errorLanguage = mapOf("error" to errorCodes["E0014"]!!, "tooShort" to error.contains("E0011"))
            }
        }
        return errorLanguage
    }

    /**
     * Each read makes a GET request to client-info and returns its
     * productionComputationWebserviceUrl field. An error status, a missing key (getString throws)
     * or any other exception gives "". The value is joined straight to the path, so it must end
     * with a slash.
     */
    private val productionComputationWebserviceUrl: String
        get() {
            var productionComputationWebserviceUrl: String = ""
            val url = ApiManager.getUrl("app/v1/client-info?product=valneFen&type=Android")
            try {
                val connection = url.openConnection() as HttpURLConnection
                val errorStream: InputStream? = connection.errorStream
                if (errorStream == null) {
                    val inputStream: InputStream = connection.inputStream
                    val response: String = readStream(inputStream)
                    val responseJson = JSONObject(response)
                    productionComputationWebserviceUrl =
                        responseJson.getString("productionComputationWebserviceUrl")
                }
            } catch (e: java.lang.Exception) {

            }
            return productionComputationWebserviceUrl
        }


}
