/*
 * Parses a countdown banner from JSON, turning the remaining seconds into a fixed end date
 * measured from the moment of parsing, and fills the placeholders in its link template.
 */
package com.valnefen.mysasymobile.entity

import org.json.JSONObject
import java.util.Date

data class AdBannerCountdown(var show: Boolean, val countdownTo: Date, var link: String) {
    fun getUrl(token: String, currency: String, language: String): String {
        return link.replace("{TOKEN}", token).replace("{CURRENCY}", currency).replace("{LANGUAGE}", language)
    }

    companion object {
        fun fromJsonObject(json: JSONObject): AdBannerCountdown {
            val now = Date()

            // Only the exact string "true" enables the banner.
            val show = (json.getString("show") == "true")
            val countdownRemainingSeconds = json.getInt("countdownRemainingSeconds")

            var link = json.getString("link")

            // The 1000L keeps the multiplication in Long, so 90 seconds becomes now plus 90000 ms
            // without Int overflow.
            val countdownTo = Date(now.time + countdownRemainingSeconds * 1000L)

            return AdBannerCountdown(show, countdownTo, link)
        }
    }
}
