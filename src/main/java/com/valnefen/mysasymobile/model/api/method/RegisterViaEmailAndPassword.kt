/*
 * Registers a new account by POSTing a JSON profile to app/v1/register, optionally linked to a
 * Google, Facebook or Strava token. doInBackground copies fifteen positional strings into fields.
 * work then builds the request body from them, logs a redacted copy and the chosen registration
 * provider through LogManager, and sends it. When the reply holds a non-empty authToken, work
 * fetches the account with getAccountForToken. The device id is read once from the Context and
 * attached to the LogManager records. Failures add apiGeneralError and are also reported through
 * LogManager.logException.
 */
package com.valnefen.mysasymobile.model.api.method

import android.content.Context

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.model.LogManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility

import java.net.HttpURLConnection

import org.json.JSONObject

/**
 * Register user via email and password.
 *
 * Related endpoints:
 *
 * - POST app/v1/register
 */
class RegisterViaEmailAndPassword(
    context: Context,
    receiver: ApiManagerResponseReceiver,
    listener: ApiManagerProgressListener
) : BaseApiMethod<String, Void?>(receiver, listener) {

    /**
     * This is computed when the object is constructed, so the Context is needed only at that point
     * and is not kept.
     */
    private val deviceId = Utility.deviceId(context)
    private var name = ""
    private var surname = ""
    private var email = ""
    private var password = ""
    private var gender = ""
    private var birthDay = ""
    private var birthMonth = ""
    private var birthYear = ""
    private var language = ""
    private var partnerCode = ""
    private var country = ""
    private var phone = ""
    private var stravaToken = ""
    private var facebookToken = ""
    private var googleToken = ""

    /**
     * These constants are not referenced; the language is sent as the raw string
     * parameter.
     */
    val LANGUAGE_ENGLISH = 2
    val LANGUAGE_GERMAN = 3
    val LANGUAGE_CZECH = 1

    // --------------------------
    // Common
    // --------------------------

    override fun doInBackground(vararg params: String): ApiResponse {
        // The fifteen positional arguments come in this order: email, password, name, surname,
        // gender, birth day, birth month, birth year, language, partner code, country, phone, then
        // the Strava, Facebook and Google tokens. Passing fewer throws outside work's try block.
        email = params[0]
        password = params[1]
        name = params[2]
        surname = params[3]
        gender = params[4]
        birthDay = params[5]
        birthMonth = params[6]
        birthYear = params[7]
        language = params[8]
        partnerCode = params[9]
        country = params[10]
        phone = params[11]
        stravaToken = params[12]
        facebookToken = params[13]
        googleToken = params[14]
        return work()
    }

    // --------------------------
    // Work
    // --------------------------

    private fun work(): ApiResponse {
        val response = ApiResponse(ApiResponse.TYPE_REGISTER_VIA_EMAIL_AND_PASSWORD)
        val url = ApiManager.getUrl("app/v1/register")
        try {
            // Prepare connection
            val connection = url.openConnection() as HttpURLConnection
            prepareForJsonRequest(connection, "POST")
            // Send data
            val outputData = JSONObject()
            outputData.put("email", email)
            outputData.put("name", name)
            outputData.put("surname", surname)
            outputData.put("phone", phone)
            outputData.put("gender", gender)
            outputData.put("birthday", birthDay)
            outputData.put("birthmonth", birthMonth)
            outputData.put("birthyear", birthYear)
            outputData.put("password", password)
            outputData.put("passwordRepeat", password)
            outputData.put("profilePicture", null)
            outputData.put("approveGDPR", true)
            outputData.put("approveTOS", true)
            outputData.put("language", language)
            // This starts as EMAIL and is overwritten by each non-empty token below, so the last
            // match wins: Strava beats Facebook, which beats Google. For example, if both Google
            // and Strava tokens are set, both fields are sent but STRAVA is logged.
            var registrationProvider : LogManager.RegistrationProvider = LogManager.RegistrationProvider.EMAIL
            if (!partnerCode.isNullOrEmpty()) {
                outputData.put("partnerCode", partnerCode)
            }
            if (!country.isNullOrEmpty()) {
                // A non-numeric country such as "abc" throws NumberFormatException. The outer
                // catch turns it into apiGeneralError without writing the registration-error log.
                outputData.put("country", country?.toInt())
            }
            if (!googleToken.isNullOrEmpty()) {
                outputData.put("googleTokenId", googleToken)
                registrationProvider = LogManager.RegistrationProvider.GOOGLE
            }
            if (!facebookToken.isNullOrEmpty()) {
                outputData.put("facebookAuthToken", facebookToken)
                registrationProvider = LogManager.RegistrationProvider.FACEBOOK
            }
            if (!stravaToken.isNullOrEmpty()) {
                outputData.put("stravaAuthToken", stravaToken)
                registrationProvider = LogManager.RegistrationProvider.STRAVA
            }

            // Copy for logging without password and third-party tokens
            val loggedData = JSONObject(outputData.toString())
            // The copy is a separate object rebuilt from the JSON text, so these removals leave
            // outputData, the body that is actually sent, untouched.
            loggedData.remove("password")
            loggedData.remove("passwordRepeat")
            loggedData.remove("googleTokenId")
            loggedData.remove("facebookAuthToken")
            loggedData.remove("stravaAuthToken")

            // This is logged before the upload, so a start record exists even when the request
            // later fails.
            LogManager.logRegistrationStartDataUpload(deviceId, registrationProvider)
            Utility().logI(loggedData.toString())
            writeToStream(connection.outputStream, outputData.toString())
            // Possible error
            if (connection.errorStream != null) {
                handleErrorStream(connection.errorStream, response)
                return response
            }
            // Read input
            val inputText = readStream(connection.inputStream)
            // Process JSON data
            try {
                val data = JSONObject(inputText)
                // Only authToken is used afterwards. A null or empty value leaves response.data
                // unset but still reports success.
                val authToken = getString(data, "authToken")
                getString(data, "mailSent")
                if (authToken != null) {
                    if (authToken.isNotEmpty() && authToken.length > 0) {
                        // This makes a second request to load the User. If it throws, the catch
                        // below logs the redacted request body as a registration error.
                        val user = getAccountForToken(authToken)
                        response.data = user
                    }
                }
                response.success = true
            } catch (e: Exception) {
                e.printStackTrace()
                LogManager.logRegistrationError(registrationProvider, loggedData.toString(), deviceId)
                LogManager.logException(e)
                response.addError(R.string.apiGeneralError)
                return response
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogManager.logException(e)
            response.addError(R.string.apiGeneralError)
        }
        return response
    }

}
