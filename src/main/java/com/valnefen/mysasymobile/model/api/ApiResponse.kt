/*
 * Carries a request's outcome: a TYPE_ code naming the request, a success flag, a list of string
 * resource ids for errors, and an untyped payload the receiver must cast. addError always sets
 * success to false, and toString(context) turns the record into readable text.
 */
package com.valnefen.mysasymobile.model.api

import android.content.Context

data class ApiResponse constructor(val type : Int, var success : Boolean = false, val errors : ArrayList<Int> = ArrayList(), var data : Any? = null) {

    companion object {
        const val TYPE_REGISTER_VIA_EMAIL_AND_PASSWORD = 1
        const val TYPE_LOG_IN_VIA_EMAIL_AND_PASSWORD = 2
        const val TYPE_RESET_USER_PASSWORD = 3
        const val TYPE_LOG_IN_VIA_SSO = 4
        const val TYPE_VERIFY_STRAVA_AUTH_CODE_REGISTRATION = 5

        const val TYPE_LOG_IN_VIA_TOKEN = 6
        const val TYPE_BLOG_OVERVIEW = 7
        const val TYPE_TUTORIAL_OVERVIEW = 8
        const val TYPE_BLOG_POST = 9

        const val TYPE_STORE_MEASUREMENT = 10
        const val TYPE_GET_MEASUREMENTS = 11

        const val TYPE_VERIFY_PARTNER_CODE = 12
        const val TYPE_CHECK_SERVER_REACHABLE = 13

        const val TYPE_GET_AD_BANNER = 14

        const val TYPE_REGISTER_FOR_NOTIFICATIONS = 15

        const val TYPE_GET_AD_BANNER_COUNTDOWN = 16

        const val TYPE_MARK_SUCCESSFUL_PAIRING_OF_HRM = 17

        const val TYPE_GET_COUNTRIES = 18

        const val TYPE_GET_CLIENT_INFO = 19
    }

    /**
     * Calling it after success was set true still marks the response as failed.
     */
    fun addError(id : Int) {
        success = false
        errors.add(id)
    }

    /**
     * Each error id must name a string resource; with success false, type 2 and no errors, the
     * text is two lines, each ending in a newline.
     */
    fun toString(context : Context) : String {
        return StringBuilder().run {
            append("Success: ")
            append(success)
            append("\n")
            append("Type: ")
            append(type)
            append("\n")
            errors.forEach {
                append(context.getString(it))
                append("\n")
            }
            toString()
        }
    }

}
