/*
 * Loads measurements from the server since a start time and keeps the valid ones grouped by day.
 * It then adds a recommendation text and a color, from two further requests, to the first record
 * of the newest day. doInBackground stores the token and the optional start Calendar in fields,
 * then work() runs everything on the calling thread: the measurement request, JSON parsing,
 * grouping, then getLastRecommendation, whose callback calls getLastRecommendationColor, whose
 * callback finally fills the response. Both helpers invoke their callback before returning, so the
 * response is complete when work() returns. The token field must be set first, since every request
 * sends it as X-Auth-Token.
 */
package com.valnefen.mysasymobile.model.api.method

import com.google.gson.Gson
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.Measurement
import com.valnefen.mysasymobile.entity.Recommendation
import com.valnefen.mysasymobile.entity.RecommendationColor
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import org.json.JSONObject
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * languageName selects the language of the recommendation texts. On success the response data is a
 * Pair of getAccountForToken(token) and the day map sorted newest first.
 */
class GetMeasurements(
    private val languageName: String,
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<Any, Void>(receiver, listener) {
    /**
     * Null means the query starts 30 days before now; see getTimestamp.
     */
    private var fromDate: Calendar? = null
    private var token = ""

    /**
     * params[0] must be the token String and the optional params[1] a Calendar, otherwise a cast
     * throws here, before work() and its catch are reached.
     */
    override fun doInBackground(vararg params: Any?): ApiResponse {
        token = params[0] as String
        if (params.size > 1) {
            fromDate = params[1] as Calendar
        }

        return work()
    }

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_GET_MEASUREMENTS)

        if (!isServerAvailable(response)) {
            return response
        }

        // dateFrom is sent in whole seconds since the epoch, not milliseconds.
        val path = "app/v1/measurement" +
                "?dateFrom=${getTimestamp()}"
        val url = ApiManager.getUrl(path)

        try {
            // Keyed by each measurement's day as yyyy-MM-dd; each list keeps the order in which
            // records appear in the JSON array.
            val allValidMeasurements = HashMap<String, ArrayList<Measurement>>()

            // MARK: Receive and process data
            val connection = url.openConnection() as HttpURLConnection

            // Token
            connection.setRequestProperty("X-Auth-Token", token)

            // The body is parsed only when there is no error stream; otherwise handleErrorStream
            // fills the response errors.
            if (connection.errorStream == null) {
                val input = connection.inputStream
                val result = readStream(input)
                val jsonRoot = JSONObject(result)
                val jsonMeasurements = jsonRoot.getJSONArray("measurements")
                for (iMeasurement in 0 until jsonMeasurements.length()) {
                    val jsonMeasurement = jsonMeasurements.getJSONObject(iMeasurement)

                    val id = getInt(jsonMeasurement, "id")

                    val datetimeString = getString(jsonMeasurement, "datetime")
                    // A datetime that does not match this pattern throws, and the outer catch then
                    // fails the whole load with apiGeneralError, not just this record.
                    val datetime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetimeString)

                    // A flag counts as set only when its value is exactly 1, so a missing value
                    // (null) reads as false.
                    val isShort = getInt(jsonMeasurement, "short") == 1
                    val isInvalid = getInt(jsonMeasurement, "invalid") == 1
                    val isUnavailable = getInt(jsonMeasurement, "unavailable") == 1

                    val compensation = getDouble(jsonMeasurement, "compensation")

                    val jsonRelativeValues = jsonMeasurement.getJSONObject("relativeValues")

                    // The relativeValues keys are read as they stand; those ending in 7 feed the
                    // week-mean fields.
                    val sympaticus = getDouble(jsonRelativeValues, "SY")
                    val parasympaticus =
                        getDouble(jsonRelativeValues, "PA")
                    val cardiovascularAge = getDouble(jsonRelativeValues, "CA")

                    val tp = getDouble(jsonRelativeValues, "TP")
                    val ts = getDouble(jsonRelativeValues, "TS")
                    val parasympaticusMeanWeek =
                        getDouble(jsonRelativeValues, "PA7")
                    val sympaticusMeanWeek = getDouble(jsonRelativeValues, "SY7")
                    val cardiovascularAgeMeanWeek = getDouble(jsonRelativeValues, "CA7")
                    val tp7 = getDouble(jsonRelativeValues, "TP7")
                    val ts7 = getDouble(jsonRelativeValues, "TS7")


                    // Short records take TS and others take TP; if the matching value is missing
                    // the score is 0.0 even when the other exists. Example: isShort true, ts null,
                    // tp 42.0 gives 0.0.
                    val score = if (isShort && ts != null) {
                        ts
                    } else if (!isShort && tp != null) {
                        tp
                    } else {
                        0.0
                    }

                    // Same selection for the week mean, using TS7 or TP7.
                    val scoreMeanWeek = if (isShort && ts7 != null) {
                        ts7
                    } else if (!isShort && tp7 != null) {
                        tp7
                    } else {
                        0.0
                    }

                    val measurement: Measurement
                    // Any record that lacks one of these values is dropped silently. The values
                    // score and scoreMeanWeek are exempt because they already fell back to 0.0.
                    if (id != null && compensation != null &&
                        sympaticus != null && sympaticusMeanWeek != null &&
                        parasympaticus != null && parasympaticusMeanWeek != null &&
                        cardiovascularAge != null && cardiovascularAgeMeanWeek != null
                    ) {
                        measurement = Measurement(
                            id,
                            isShort,
                            isUnavailable,
                            datetime,
                            compensation,
                            null,
                            score,
                            scoreMeanWeek,
                            sympaticus,
                            sympaticusMeanWeek,
                            parasympaticus,
                            parasympaticusMeanWeek,
                            cardiovascularAge,
                            cardiovascularAgeMeanWeek,
                            null
                        )

                        // sort measurement to arrays
                        if (!isInvalid) {
                            // Reached only for records not flagged invalid; invalid records are
                            // built above but never stored, so they never reach the result.
                            val sdf = SimpleDateFormat(
                                "yyyy-MM-dd"
                            )
                            // Zero-padded yyyy-MM-dd keys compare as strings in calendar order,
                            // which the descending sorts below rely on.
                            val day = sdf.format(measurement.date)

                            // if doesn't contain array for this day, create them
                            if (!allValidMeasurements.containsKey(day)) {
                                allValidMeasurements[day] = ArrayList()
                            }

                            // add value to array
                            allValidMeasurements[day]?.add(measurement)
                        }
                    }
                }

                // This holds once any day is added, because every stored list has at least one
                // element.
                if (allValidMeasurements.values.isNotEmpty()) {
                    // The newest day has the greatest key; lastMeasure is the first element of
                    // that day's list, i.e. that day's first record in the JSON array.
                    val lastMeasure =
                        allValidMeasurements.toSortedMap(compareByDescending { it }).values.first()
                            .first()
                    val keyOfLastDaySorted =
                        allValidMeasurements.toSortedMap(compareByDescending { it }).keys.first()

                    // The lambda runs before getLastRecommendation returns, and on any failure it
                    // receives an empty string.
                    getLastRecommendation(lastMeasure) { resultOfLastRecommendation ->
                        val latestDayMeasurements: MutableMap<String, ArrayList<Measurement>> =
                            mutableMapOf<String, ArrayList<Measurement>>()

                        // The filtered map holds the same list objects, so the Measurement updated
                        // below is lastMeasure itself and the change shows in
                        // allValidMeasurements.
                        for (element in allValidMeasurements) {
                            if (element.key == keyOfLastDaySorted) {
                                // Element, który spełnia warunek jest dodawany do nowego słownika
                                latestDayMeasurements[element.key] = element.value
                            }
                        }

                        latestDayMeasurements.values.first()
                            .first().recommendation = resultOfLastRecommendation


                        // Runs only after the recommendation is set, so both values land on the
                        // same record before the response is filled.
                        getLastRecommendationColor(lastMeasure) { resultOfLastColor ->
                            val latestDayMeasurementsForColor: MutableMap<String, ArrayList<Measurement>> =
                                mutableMapOf<String, ArrayList<Measurement>>()

                            for (element in allValidMeasurements) {
                                if (element.key == keyOfLastDaySorted) {
                                    // Element, który spełnia warunek jest dodawany do nowego słownika
                                    latestDayMeasurementsForColor[element.key] = element.value
                                }
                            }

                            latestDayMeasurementsForColor.values.first()
                                .first().color = resultOfLastColor

                            // Success is set only in this innermost callback; an empty
                            // recommendation or color still counts as success.
                            response.success = true
                            response.data = Pair(
                                getAccountForToken(token),
                                allValidMeasurements.toSortedMap(compareByDescending { it })
                            )

                        }

                    }
                } else {
                    // With no valid records the response still succeeds and carries an empty
                    // sorted map.
                    response.success = true
                    response.data = Pair(
                        getAccountForToken(token),
                        allValidMeasurements.toSortedMap(compareByDescending { it })
                    )
                }
            } else {
                handleErrorStream(connection.errorStream, response)
            }
        } catch (e: Exception) {
            // Any exception, including the JSONException from a missing measurements array or
            // relativeValues object, yields only the general error.
            e.printStackTrace()
            response.addError(R.string.apiGeneralError)
        }

        return response
    }

    /**
     * Example: a fromDate of 90,500 ms gives 90, because the integer division truncates.
     */
    private fun getTimestamp(): Long {
        val date = fromDate

        return if (date != null) {
            val milliSeconds: Long = date.timeInMillis
            milliSeconds / 1000
        } else {
            getTimestampMonthAgo()
        }
    }

    /**
     * Moves back exactly 30 days; adding to DAY_OF_MONTH rolls into earlier months and years as
     * needed, so this is not a calendar month.
     */
    private fun getTimestampMonthAgo(): Long {
        val milliSeconds: Long = Date().time
        val cal: Calendar = GregorianCalendar()
        cal.time = Date(milliSeconds)
        cal.add(Calendar.DAY_OF_MONTH, -30)
        return cal.timeInMillis / 1000
    }

    /**
     * Requests the recommendation for the day given by dateForRecommendation and passes the
     * callback the evaluation and the recommendation in languageName, joined by a space, a newline
     * and a space.
     */
    fun getLastRecommendation(itemMeasurement: Measurement, recommendation: (String) -> Unit) {
        val date = itemMeasurement.dateForRecommendation()

        val path = "/app/v1/me/recommendation" +
                "?date=${date}"
        val url = ApiManager.getUrl(path)

        try {
            // MARK: Receive and process data
            val connection = url.openConnection() as HttpURLConnection

            // Token
            connection.setRequestProperty("X-Auth-Token", token)

            if (connection.errorStream == null) {
                val input = connection.inputStream
                val result = readStream(input)

                val latestRecommendation: Recommendation
                val gson = Gson()
                // Gson fills Recommendation from the body by field name; the two getters then pick
                // the text for languageName.
                latestRecommendation = gson.fromJson(result, Recommendation::class.java)

               val recommendationReturn = "${
                    latestRecommendation.getEvaluation(languageName)} \n ${
                    latestRecommendation.getRecommendation(languageName)}"

                recommendation(recommendationReturn)

            } else {
                // An error response and an exception both yield an empty string, which the caller
                // stores on the measurement.
                recommendation("")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            recommendation("")
        }
    }

    /**
     * Requests metadata for the measurement id and passes its color string to the callback, or an
     * empty string on an error response or an exception.
     */
    fun getLastRecommendationColor(itemMeasurement: Measurement, color: (String) -> Unit) {
        val id = itemMeasurement.id
        val path = "/measurement/v1/metadata" +
                "?id=${id}"
        val url = ApiManager.getUrl(path)

        try {
            // MARK: Receive and process data
            val connection = url.openConnection() as HttpURLConnection

            // Token
            connection.setRequestProperty("X-Auth-Token", token)

            if (connection.errorStream == null) {
                val input = connection.inputStream
                val result = readStream(input)

                val latestRecommendationColor: RecommendationColor
                val gson = Gson()
                latestRecommendationColor = gson.fromJson(result, RecommendationColor::class.java)

                color(latestRecommendationColor.color)

            } else {
                color("")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            color("")
        }
    }
}
