/*
 * Builds activity, service and foreground-service PendingIntents, passing the caller's flags
 * through addMutabilityFlags before handing them to the matching platform factory. When isMutable
 * is left at its default of false, FLAG_IMMUTABLE is added.
 */
package com.valnefen.mysasymobile.other

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi

object PendingIntentCompat {
    private fun addMutabilityFlags(
        isMutable: Boolean,
        flags: Int
    ): Int {
        var flags = flags
        flags = if (isMutable) {
            // Below API 31, a mutable request returns the caller's flags unchanged, so no
            // FLAG_MUTABLE is added there.
            if (Build.VERSION.SDK_INT < 31) return flags
            flags or PendingIntent.FLAG_MUTABLE
        } else {
            // The immutable branch returns at once and adds FLAG_IMMUTABLE at every API level, so
            // the assignment below only sees the mutable result.
            return flags or PendingIntent.FLAG_IMMUTABLE
        }
        return flags
    }

    @JvmStatic
    @JvmOverloads
    fun getActivity(
        context: Context,
        requestCode: Int,
        intent: Intent,
        flags: Int,
        isMutable: Boolean = false
    ): PendingIntent {
        return PendingIntent.getActivity(context, requestCode, intent, addMutabilityFlags(isMutable, flags))
    }

    @JvmStatic
    @JvmOverloads
    fun getService(
        context: Context,
        requestCode: Int,
        intent: Intent,
        flags: Int,
        isMutable: Boolean = false
    ): PendingIntent {
        return PendingIntent.getService(context, requestCode, intent, addMutabilityFlags(isMutable, flags))

    }

    /**
     * Callers must check for API 26 or higher, because the platform getForegroundService call it
     * wraps needs that level.
     */
    @JvmStatic
    @JvmOverloads
    @RequiresApi(26)
    fun getForegroundService(
        context: Context,
        requestCode: Int,
        intent: Intent,
        flags: Int,
        isMutable: Boolean = false
    ): PendingIntent {
        return PendingIntent.getForegroundService(
            context,
            requestCode,
            intent,
            addMutabilityFlags(isMutable, flags)
        )
    }

}
