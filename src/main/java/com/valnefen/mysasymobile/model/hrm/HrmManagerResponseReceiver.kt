/*
 * Callback receiving an HrmManagerResponse with its possibly null Bluetooth device.
 */
package com.valnefen.mysasymobile.model.hrm

import android.bluetooth.BluetoothDevice

interface HrmManagerResponseReceiver {

    fun hrmManagerResponse(
        btDevice: BluetoothDevice?,
        response: HrmManagerResponse
    )

}
