/*
 * Stores a serializable ad banner image together with its version and the time it was last shown.
 * Callers compare a server version to decide whether to download it again, decode the stored bytes
 * into a Bitmap, and check a seven-day cooldown before showing it.
 */
package com.valnefen.mysasymobile.entity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.valnefen.mysasymobile.model.serialization.DateSerializer
import kotlinx.serialization.Serializable
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

@Serializable
data class AdBanner(val type: Int, val language: String, var version: Int, var byteArray: ByteArray, @Serializable(with= DateSerializer::class) var lastTimeShown: Date? = null) {

    /**
     * The bytes are decoded again on every access, and the result is not cached; the !! throws if
     * the bytes are not a decodable image.
     */
    val bitmap: Bitmap
        get() = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)!!

    fun getLocation(user: User): String {
        return "https://app.example/mapi/redirect.php?token=${user.token}"
    }

    /**
     * Only a strictly newer server version needs an update; an equal version keeps the stored
     * copy.
     */
    fun isUpdateRequired(versionFromServer: Int): Boolean {
        return versionFromServer > version
    }

    // The banner may be shown again once at least 7 days have passed since it was last shown
    fun canBeShown(): Boolean {
        var timeCheck = true
        // A null time means the banner was never shown, so it may be shown.
        if (lastTimeShown != null) {
            val now = Calendar.getInstance()
            val diff = now.time.time - lastTimeShown!!.time
            // toDays truncates, so 6 days and 23 hours gives 6 and still blocks.
            timeCheck = TimeUnit.MILLISECONDS.toDays(diff) >= 7
        }
        return timeCheck
    }

    companion object {
        const val TYPE_AFTER_MEASUREMENT = 1

        const val DELAY_AFTER_MEASUREMENT: Long = 1000
    }

}
