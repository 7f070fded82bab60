/*
 * Shared base for the app's API calls, each run as an AsyncTask. onPreExecute shows the progress
 * bar, a subclass does its network work in doInBackground and returns an ApiResponse, and
 * onPostExecute hides the bar and passes that response to the receiver. Cancellation also hides
 * the bar but does not notify the receiver. The receiver and listener are held weakly, so if
 * either is gone when a callback runs, that callback is skipped. Subclasses get helpers for
 * streams, JSON requests and fields, server reachability and mapping server error keys to string
 * resources.
 */
package com.valnefen.mysasymobile.model.api.method

import android.os.AsyncTask
import android.util.Log

import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.LogManager
import com.valnefen.mysasymobile.model.api.ApiManager
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.other.Utility
import com.rollbar.android.Rollbar

import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection

import org.json.JSONObject

abstract class BaseApiMethod<Params, Progress> constructor(
    receiver: ApiManagerResponseReceiver? = null,
    listener: ApiManagerProgressListener?
) : AsyncTask<Params, Progress, ApiResponse>() {
    /**
     * Weak references let the hosting screen be collected while the task runs. A null receiver
     * passed to the constructor gives a reference whose get() is null.
     */
    private val receiver = WeakReference(receiver)
    private val progressListener = WeakReference(listener)
    /**
     * Maps the server's errorKey values to string resource ids. It is filled once in init and read
     * only by handleErrorStream.
     */
    private val errorTable = HashMap<String, Int>()

    /**
     * String resource for the progress bar text. It is read in onPreExecute, so a subclass must
     * set it before execute is called.
     */
    protected var dialogProgressMessage: Int? = null

    init {
        buildErrorTable()
    }

    override fun onPreExecute() {
        super.onPreExecute()
        progressListener?.get()?.showProgressBar(dialogProgressMessage)
    }

    override fun onCancelled() {
        super.onCancelled()
        Log.v("TAG", "Cancelled")
        tryToDismiss()
    }

    override fun onPostExecute(result: ApiResponse) {
        super.onPostExecute(result)
        try {
            tryToDismiss()
            // Both calls share one catch, so an exception thrown by the receiver is logged with
            // the progress-bar message and otherwise swallowed.
            receiver?.get()?.apiManagerResponse(result)
        } catch (e: Exception) {
            Log.e(BaseApiMethod::class.java.name, "Can't hide progress bar")
        }
    }

    override fun onCancelled(result: ApiResponse?) {
        super.onCancelled(result)
        try {
            tryToDismiss()
        } catch (e: Exception) {
            Log.e("TAG", "some exception caught")
        }
    }

    private fun tryToDismiss() {
        try {
            progressListener?.get()?.hideProgressBar()
        } catch (e: Exception) {
            Log.e("TAG", "some exception")
        }
    }

    /**
     * Several keys share one message, so either spelling from the server shows the same text.
     * Examples are noData and missingData, notVerified and userNotVerified, and fbSsoNoUser and
     * facebookSsoNoUser.
     */
    private fun buildErrorTable() {
        errorTable["missingData"] = R.string.apiCommonMissingData
        errorTable["badFromat"] = R.string.apiCommonBadFromat
        errorTable["noData"] = R.string.apiCommonMissingData
        errorTable["noVendor"] = R.string.apiCommonNoVendor
        errorTable["noPayload"] = R.string.apiCommonNoPayload
        errorTable["invalidVendor"] = R.string.apiCommonInvalidVendor
        errorTable["ssoFailed"] = R.string.apiCommonSsoFailed

        errorTable["userDoesNotExist"] = R.string.apiCommonUserDoesNotExist
        errorTable["disabledByCoach"] = R.string.apiCommonDisabledByCoach

        errorTable["fbFailed"] = R.string.apiCommonFbFailed
        errorTable["fbUsed"] = R.string.apiCommonFbUsed

        errorTable["googleFailed"] = R.string.apiCommonGoogleFailed
        errorTable["googleUsed"] = R.string.apiCommonGoogleUsed

        errorTable["stravaFailed"] = R.string.apiCommonStravaFailed
        errorTable["stravaUsed"] = R.string.apiCommonStravaUsed

        errorTable["badBirthdate"] = R.string.apiCommonBadBirthdate
        errorTable["usedEmail"] = R.string.apiCommonUsedEmail
        errorTable["cannotRegister"] = R.string.apiCommonCannotRegister
        errorTable["cannotInvalidateKey"] = R.string.apiCommonCannotInvalidateKey
        errorTable["missingField"] = R.string.apiCommonMissingField
        errorTable["badEmailFormat"] = R.string.apiCommonBadEmailFormat
        errorTable["shortPassword"] = R.string.apiCommonShortPassword
        errorTable["unmatchingPasswords"] = R.string.apiCommonUnmatchingPasswords
        errorTable["badCredentials"] = R.string.apiCommonBadCredentials
        errorTable["userNotVerified"] = R.string.apiCommonUserNotVerified
        errorTable["notVerified"] = R.string.apiCommonUserNotVerified
        errorTable["userRejected"] = R.string.apiCommonUserRejected
        errorTable["rejected"] = R.string.apiCommonUserRejected
        errorTable["loginFailed"] = R.string.apiCommonLoginFailed

        errorTable["googleSsoFailed"] = R.string.apiCommonGoogleSsoFailed
        errorTable["googleSsoNoUser"] = R.string.apiCommonGoogleSsoNoUser

        errorTable["facebookSsoNoUser"] = R.string.apiCommonFacebookSsoNoUser
        errorTable["fbSsoNoUser"] = R.string.apiCommonFacebookSsoNoUser
        errorTable["facebookSsoFailed"] = R.string.apiCommonFacebookSsoFailed
        errorTable["fbSsoFailed"] = R.string.apiCommonFacebookSsoFailed

        errorTable["stravaSsoNoUser"] = R.string.apiCommonStravaSsoNoUser
        errorTable["stravaSsoFailed"] = R.string.apiCommonStravaSsoFailed

        errorTable["appleSsoNoUser"] = R.string.apiCommonAppleSsoNoUser
        errorTable["appleSsoFailed"] = R.string.apiCommonAppleSsoFailed
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it through use.
     */
    protected fun readStream(stream: InputStream) = stream.bufferedReader().use { it.readText() }

    /**
     * Writes the UTF-8 bytes of the string in one call. Flushing and closing are left to the
     * caller.
     */
    protected fun writeToStream(stream: OutputStream, string: String) {
        val bytes = string.toByteArray(Charsets.UTF_8)
        stream.write(bytes, 0, bytes.size)
    }

    /**
     * Must run before the connection is opened for I/O, because method, headers and doOutput
     * cannot be changed once it is connected.
     */
    protected fun prepareForJsonRequest(connection: HttpURLConnection, method: String) {
        connection.requestMethod = method
        connection.setRequestProperty("Content-Type", "application/json; utf-8")
        connection.setRequestProperty("Accept", "application/json")
        connection.doOutput = true
    }


    protected fun getString(jsonObject: JSONObject, key: String): String? = Utility().getJsonObjectString(jsonObject, key)

    protected fun getInt(jsonObject: JSONObject, key: String): Int? = Utility().getJsonObjectInt(jsonObject, key)

    protected fun getDouble(jsonObject: JSONObject, key: String): Double? = Utility().getJsonObjectDouble(jsonObject, key)

    /**
     * Fetches the signed-in account from app/v1/me with the token as a header and builds a User
     * from the JSON body. Nothing is caught here, so network and parse errors reach the caller.
     */
    protected fun getAccountForToken(token: String): User? {
        val url = ApiManager.getUrl("app/v1/me")
        val connection = url.openConnection() as HttpURLConnection
        connection.setRequestProperty("X-Auth-Token", token)

        val inputStream = connection.inputStream
        val content = readStream(inputStream)
        val response = JSONObject(content)

        return User.fromJsonObject(response, token)
    }

    /**
     * Turns an error body into one error on the response. With {"errorKey":"fbSsoNoUser"} it adds
     * apiCommonFacebookSsoNoUser. With an unknown or absent key, the JSON is sent to Rollbar as a
     * debug message and apiGeneralError is added. A body that is not JSON is logged through
     * LogManager and also gives apiGeneralError.
     */
    protected fun handleErrorStream(errorStream: InputStream, response: ApiResponse) {
        val content = readStream(errorStream)
        Utility().logI(content)
        try {
            val json = JSONObject(content)
            val errorKey = getString(json, "errorKey")
            if ((errorKey != null) && errorTable.containsKey(errorKey)) {
                errorTable[errorKey]?.run {
                    response.addError(this)
                }
            } else {
                Rollbar.instance().debug(json.toString())
                response.addError(R.string.apiGeneralError)
            }
        } catch (e: Exception) {
            LogManager.logException(e)
            response.addError(R.string.apiGeneralError)
        }
    }

    /**
     * Probes eshop/v1/languages. The server counts as reachable only if no error stream is present
     * and the body is non-empty; any exception leaves it unreachable. An unreachable result adds
     * apiServerNotReachable to the response, and the outcome is also stored on the ApiManager
     * singleton.
     */
    protected fun isServerAvailable(response: ApiResponse): Boolean {
        val url = ApiManager.getUrl("eshop/v1/languages")
        var reachable = false

        try {
            val connection = url.openConnection() as HttpURLConnection
            if (connection.errorStream == null) {
                val inputStream = connection.inputStream
                val content = readStream(inputStream)
                if (content.isNotEmpty()) {
                    reachable = true
                }
            }
        } catch (e: Exception) {
            // Do not handle
        }

        if (!reachable) {
            response.addError(R.string.apiServerNotReachable)
        }
        ApiManager.getInstance().serverReachable = reachable
        return reachable
    }
}
