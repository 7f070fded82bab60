/*
 * Extension helpers that read the Bluetooth device from an intent and check runtime permissions,
 * with the single-permission checks funnelling through arePermissionsGranted.
 */
package com.valnefen.mysasymobile.other

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

@Suppress("DEPRECATION")
fun Intent.getBluetoothDevice(): BluetoothDevice? {

    // API 33 and later use the typed getParcelableExtra, and older versions fall back to the
    // deprecated untyped call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        this.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
    else
        this.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
}

/**
 * Checks fine location only, so a context with only coarse location returns false.
 */
fun Context.isLocationPermissionGranted(): Boolean {
    return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
}

fun Context.areBluetoothPermissionsGranted(): Boolean {
    return isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)
}

fun Context.isPermissionGranted(permission: String): Boolean {
    return arePermissionsGranted(arrayOf(permission))
}

fun Context.arePermissionsGranted(permissions: Array<String>): Boolean {
    var numGrantedPermissions = 0

    permissions.forEach {
        if (ContextCompat.checkSelfPermission(
                this,
                it
            ) == PackageManager.PERMISSION_GRANTED
        )
            ++numGrantedPermissions
    }

    // True only if every permission is granted, and an empty array gives true because 0 equals 0.
    return numGrantedPermissions == permissions.size
}
