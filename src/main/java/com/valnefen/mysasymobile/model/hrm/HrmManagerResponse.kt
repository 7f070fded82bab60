/*
 * Holds one heart rate monitor reading: compatibility, battery and version info, plus an optional
 * heart rate, RR interval and timestamp.
 */
package com.valnefen.mysasymobile.model.hrm

data class HrmManagerResponse(
    val isDeviceCompatible: Boolean,
    val batteryLevel: Int?,
    val softwareVersion: String?,
    val hardwareVersion: String?,
    val heartRate: Int? = null,
    val rrInterval: Int? = null,
    val timestamp: Long? = null
) {


    override fun toString(): String {
        return "isDeviceCompatible: $isDeviceCompatible, batteryLevel: $batteryLevel, softwareVersion: $softwareVersion, hardwareVersion: $hardwareVersion, heartRate: $heartRate, derivedHeartRate: ${getHeartRateDerivedFromRRInterval()}, rrInterval: $rrInterval, timestamp: $timestamp"
    }

    fun getHeartRateDerivedFromRRInterval(): Double{
        // Yields 0.0 unless both heartRate and rrInterval are set.
        if(heartRate == null || rrInterval == null)
            return 0.0

        // Treats rrInterval as milliseconds: 800 gives 60 / 0.8 = 75 beats per minute, and 0 gives
        // Infinity.
        return 60 /  ( rrInterval/ 1000.0)
    }

}
