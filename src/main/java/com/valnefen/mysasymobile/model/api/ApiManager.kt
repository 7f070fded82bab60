/*
 * Exposes every server request of the app through one shared object: each method builds a new
 * instance of a request class from the method package and runs it with execute, passing its inputs
 * as positional arguments. Results come back through the ApiManagerResponseReceiver the caller
 * supplies, and progress display goes through the ApiManagerProgressListener, so the caller learns
 * the outcome only through those callbacks. The companion's URL helpers join a relative path onto
 * the base URLs that EnvironmentManager provides. The serverReachable flag is the only state the
 * object holds.
 */
package com.valnefen.mysasymobile.model.api

import android.content.Context

import com.valnefen.mysasymobile.entity.AdBanner
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.api.method.CheckServerReachable
import com.valnefen.mysasymobile.model.api.method.GetAdBanner
import com.valnefen.mysasymobile.model.api.method.GetAdBannerCountdown
import com.valnefen.mysasymobile.model.api.method.GetBlogOverview
import com.valnefen.mysasymobile.model.api.method.GetBlogPost
import com.valnefen.mysasymobile.model.api.method.GetClientInfo
import com.valnefen.mysasymobile.model.api.method.GetCountries
import com.valnefen.mysasymobile.model.api.method.GetMeasurements
import com.valnefen.mysasymobile.model.api.method.LogInViaEmailAndPassword
import com.valnefen.mysasymobile.model.api.method.LogInViaSso
import com.valnefen.mysasymobile.model.api.method.LogInViaToken
import com.valnefen.mysasymobile.model.api.method.MarkSuccessfulPairingOfHrm
import com.valnefen.mysasymobile.model.api.method.RegisterForFirebaseCloudMessaging
import com.valnefen.mysasymobile.model.api.method.RegisterViaEmailAndPassword
import com.valnefen.mysasymobile.model.api.method.ResetUserPassword
import com.valnefen.mysasymobile.model.api.method.StoreMeasurement
import com.valnefen.mysasymobile.model.api.method.VerifyPartnerCode
import com.valnefen.mysasymobile.model.api.method.VerifyStravaAuthCode
import com.valnefen.mysasymobile.other.Utility

import java.net.MalformedURLException
import java.net.URL
import java.util.Calendar

//Singleton
class ApiManager {
    /**
     * Public and mutable, so any code can set it; nothing synchronizes access, and
     * isServerReachable simply returns its current value.
     */
    var serverReachable = false

    companion object {
        @JvmField val instance =
            ApiManager()

        fun getInstance() : ApiManager {
            return instance
        }

        /**
         * The path is appended as plain text with no separator, so it must fit how the base URL
         * ends; the URL constructor throws MalformedURLException if the joined string is not a
         * valid URL, and this function does not declare that for Java callers.
         */
        fun getUrl(url : String): URL {
            return URL(EnvironmentManager.instance.getBaseMainApiUrl() + url)
        }

        @Throws(MalformedURLException::class)
        fun getComputationWebserviceUrl(url: String): URL {
            return URL(EnvironmentManager.instance.getBaseComputationWebserviceUrl() + url)
        }
    }

    fun isServerReachable() : Boolean {
        return serverReachable
    }

    fun storeMeasurement(receiver : ApiManagerResponseReceiver, ongoingMeasurement: OngoingMeasurement, user: User, language : String, listener: ApiManagerProgressListener, errorMessages: Map<String, String>) {
        // The app version name from Utility is inserted as the third argument, between the user
        // and the language.
        StoreMeasurement(receiver, listener, errorMessages).execute(ongoingMeasurement, user, Utility().getVersionName(), language)
    }

    fun getMeasurements(languageName: String, receiver: ApiManagerResponseReceiver, token: String, listener: ApiManagerProgressListener) {
        GetMeasurements(languageName, receiver, listener).execute(token)
    }

    /**
     * Uses the same request class as getMeasurements; the only difference is the extra fromDate
     * argument after the token.
     */
    fun getMeasurementsFromDate(languageName: String, receiver: ApiManagerResponseReceiver, token: String, fromDate: Calendar, listener: ApiManagerProgressListener) {
        GetMeasurements(languageName, receiver, listener).execute(token, fromDate)
    }

    fun getBlogOverview(receiver: ApiManagerResponseReceiver, language : String, listener: ApiManagerProgressListener) {
        GetBlogOverview(receiver, listener).execute(language)
    }

    /**
     * Tutorials reuse the blog overview request and are told apart only by the group constant
     * passed after the language.
     */
    fun getTutorialOverview(receiver: ApiManagerResponseReceiver, language: String, listener: ApiManagerProgressListener) {
        // resource type of tutorials
        GetBlogOverview(receiver, listener).execute(language, GetBlogOverview.GROUP_TUTORIAL)
    }

    fun getBlogPost(receiver: ApiManagerResponseReceiver, language: String, id: Int, listener: ApiManagerProgressListener) {
        // The numeric id is passed as its decimal string, so 42 becomes "42".
        GetBlogPost(receiver, listener).execute(language, id.toString())
    }

    fun loginViaToken(token : String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        LogInViaToken(receiver, listener).execute(token)
    }

    fun loginViaEmailAndPassword(email: String, password: String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener){
        LogInViaEmailAndPassword(receiver, listener).execute(email, password)
    }

    /**
     * Facebook, Google and Strava logins share LogInViaSso and differ only in the provider name
     * passed before the token.
     */
    fun loginViaFacebook(token: String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        LogInViaSso(receiver, listener).execute("facebook", token)
    }

    fun loginViaGoogle(token: String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        LogInViaSso(receiver, listener).execute("google", token)
    }

    fun loginViaStrava(token: String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        LogInViaSso(receiver, listener).execute("strava", token)
    }

    /**
     * Birth date parts become plain decimal strings without zero padding, so birthMonth 3 is sent
     * as "3", not "03".
     */
    fun registerViaEmailAndPassword(
        context: Context,
        receiver: ApiManagerResponseReceiver,
        email: String,
        password: String,
        name: String,
        surname: String,
        gender: String,
        birthDay: Int,
        birthMonth: Int,
        birthYear: Int,
        language: String,
        partnerCode: String?,
        country: Int?,
        phone: String?,
        stravaToken: String?,
        facebookToken: String?,
        googleToken: String?,
        listener: ApiManagerProgressListener
    ) {
        // Arguments are positional strings and their order must match what
        // RegisterViaEmailAndPassword reads. Nullable values, the country too, pass through as null.
        RegisterViaEmailAndPassword(context, receiver, listener).execute(
            email, password, name, surname, gender, birthDay.toString(), birthMonth.toString(), birthYear.toString(), language, partnerCode, country?.toString(), phone, stravaToken, facebookToken, googleToken
        )
    }

    /**
     * No receiver or listener is supplied, so the caller gets neither a result nor progress
     * updates from this request.
     */
    fun registerForFirebaseCloudMessaging(authToken: String, firebaseCloudMessagingToken: String) {
        RegisterForFirebaseCloudMessaging().execute(authToken, firebaseCloudMessagingToken)

    }

    fun verifyStravaAuthCodeRegistration(authCode: String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        VerifyStravaAuthCode(receiver, listener).execute(authCode)
    }

    fun resetUserPassword(email: String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        ResetUserPassword(receiver, listener).execute(email)
    }

    fun verifyPartnerCode(receiver: ApiManagerResponseReceiver, partnerCode: String, listener: ApiManagerProgressListener){
        VerifyPartnerCode(receiver, listener).execute(partnerCode)
    }

    /**
     * The Runnable is handed to the request as its only execute argument.
     */
    fun checkServerReachable(receiver: ApiManagerResponseReceiver, callback : Runnable, listener: ApiManagerProgressListener) {
        CheckServerReachable(receiver, listener).execute(callback)
    }

    /**
     * adBanner may be null and is passed through unchanged, with the language as the second
     * argument.
     */
    fun getAdBanner(adBanner: AdBanner?, language: String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        GetAdBanner(receiver, listener).execute(adBanner, language)
    }

    fun getAdBannerCountdown(token : String, country: String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        GetAdBannerCountdown(receiver, listener).execute(token, country)
    }
    fun markSuccessfulPairingOfHrm(token : String, receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        MarkSuccessfulPairingOfHrm(receiver, listener).execute(token)
    }

    /**
     * Takes no request arguments; only the callbacks are supplied.
     */
    fun getCountries(receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        GetCountries(receiver, listener).execute()
    }

    fun getClientInfo(receiver: ApiManagerResponseReceiver, listener: ApiManagerProgressListener) {
        GetClientInfo(receiver, listener).execute()
    }
}
