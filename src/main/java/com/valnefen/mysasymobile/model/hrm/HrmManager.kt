package com.valnefen.mysasymobile.model.hrm

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.LogManager
import com.valnefen.mysasymobile.other.Utility
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.Random
import java.util.UUID
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Heart-rate monitor client over Bluetooth LE. It connects to the strap by its address, reads the
 * battery level and the software and hardware revisions, then reports every heart-rate
 * notification, one response per RR interval. With mock set, a generated source stands in for the
 * strap. Responses always reach the receiver on the main looper.
 */
class HrmManager(

    private val activity: Activity,
    private val receiver: HrmManagerResponseReceiver,
    private val mock: Boolean = EnvironmentManager.instance.isMockHrm
) {

    companion object {

        /**
         * The assigned numbers are the standard Bluetooth SIG numbers for these services,
         * characteristics and the client characteristic configuration descriptor.
         */
        val SERVICE_HEART_RATE: UUID = uuidOf(0x180D)
        val CHARACTERISTIC_HEART_RATE_MEASUREMENT: UUID = uuidOf(0x2A37)
        val SERVICE_BATTERY: UUID = uuidOf(0x180F)
        val CHARACTERISTIC_BATTERY_LEVEL: UUID = uuidOf(0x2A19)
        val SERVICE_DEVICE_INFORMATION: UUID = uuidOf(0x180A)
        val CHARACTERISTIC_SOFTWARE_REVISION: UUID = uuidOf(0x2A28)
        val CHARACTERISTIC_HARDWARE_REVISION: UUID = uuidOf(0x2A27)
        val DESCRIPTOR_CLIENT_CHARACTERISTIC_CONFIGURATION: UUID = uuidOf(0x2902)

        const val MOCK_BATTERY_LEVEL = 85
        const val MOCK_VERSION = "mock"

        /**
         * The mock's RR intervals swing around this value (60 beats per minute).
         */
        const val MOCK_RR_INTERVAL = 1_000

        /**
         * The 16-bit assigned number fills the first group of the Bluetooth base UUID: 0x180D
         * gives 0000180d-0000-1000-8000-00805f9b34fb. UUID.fromString accepts the lowercase hex
         * that %04x writes.
         */
        private fun uuidOf(assignedNumber: Int): UUID = UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", assignedNumber))
    }

    /**
     * What happened with the device, one timestamped line per event.
     */
    var customLogs: String = ""
        private set

    /**
     * Every GATT callback hands its work to this handler, so the connection state below is changed
     * on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The current connection. Callbacks from any other gatt object are dropped by onMain.
     */
    private var gatt: BluetoothGatt? = null

    /**
     * Kept so that signalLost can reconnect to the same device.
     */
    private var address: String? = null

    private var isConnected = false

    /**
     * Set on every connect. It decides whether service discovery answers the compatibility test or
     * starts the reads and notifications.
     */
    private var isTest = false

    /**
     * GATT requests run one at a time; each returns false when it could not be sent.
     */
    private val pendingRequests = LinkedList<() -> Boolean>()

    /**
     * close() leaves these values as they are, so after a reconnect the last values read are
     * reported until new reads arrive.
     */
    private var batteryLevel: Int? = null

    private var softwareVersion: String? = null

    private var hardwareVersion: String? = null

    /**
     * Kept so that a second startMock removes the earlier loop instead of running two.
     */
    private var mockReading: Runnable? = null

    fun isBluetoothEnabled(): Boolean {

        // The mock source needs no Bluetooth.
        return mock || getBluetoothAdapter()?.isEnabled == true
    }

    /** Connects to the device and reports its readings until the app ends.
     */
    fun startMeasuring(address: String?) {

        log("start measuring $address${if (mock) " (mock)" else ""}")

        if (mock) {

            startMock()
        }
        else {

            connect(address, test = false)
        }
    }

    /** Reports once whether the device offers the heart-rate measurement, then disconnects.
     */
    fun startTestIfDeviceIsCompatible(address: String?) {

        log("start compatibility test $address${if (mock) " (mock)" else ""}")

        if (mock) {

            mainHandler.postDelayed({

                // The mock answers after one second: compatible, with a null device and the mock
                // battery level and versions.
                receiver.hrmManagerResponse(null, HrmManagerResponse(true, MOCK_BATTERY_LEVEL, MOCK_VERSION, MOCK_VERSION))
            }, 1_000)

            return
        }

        connect(address, test = true)
    }

    /** Called when no reading has come for a while: a dropped connection is made again.
     */
    fun signalLost() {

        log("signal lost, connected: $isConnected")

        // Only a real strap with a known address that is not connected is connected again.
        if (!mock && !isConnected && address != null) {

            connect(address, test = false)
        }
    }

    private fun log(message: String) {

        Utility().logI("HrmManager: $message")

        customLogs += SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date()) + " " + message + "\n"
    }

    private fun getBluetoothAdapter(): BluetoothAdapter? {

        return (activity.getSystemService(BluetoothManager::class.java))?.adapter
    }

    private fun connect(address: String?, test: Boolean) {

        // The earlier connection is closed first. Replacing gatt makes onMain drop that
        // connection's late callbacks, and its queued requests are cleared.
        close()

        isTest = test

        this.address = address

        val adapter = getBluetoothAdapter()

        // checkBluetoothAddress accepts only the upper-case form, such as "00:11:22:AA:BB:CC".
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {

            log("cannot connect to $address")

            // Only the test gets an answer here. A failed start of measuring is only logged.
            if (test) answerTest(null, false)

            return
        }

        try {

            // autoConnect false makes one direct attempt. TRANSPORT_LE avoids classic Bluetooth on
            // dual-mode devices. Without the connect permission this throws, and gatt stays null.
            gatt = adapter.getRemoteDevice(address).connectGatt(activity, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        }
        catch (e: SecurityException) {

            log("no permission to connect: ${e.message}")
        }
    }

    private fun close() {

        // Cleared before the gatt closes, so no queued request runs against it.
        pendingRequests.clear()

        isConnected = false

        gatt?.apply {

            disconnect()

            close()
        }

        // With gatt null, callbacks that are already posted are dropped by onMain.
        gatt = null
    }

    private fun answerTest(device: BluetoothDevice?, compatible: Boolean) {

        log("compatible: $compatible")

        // The device is disconnected before the test answer goes out.
        close()

        // Posted, so that an answer found at once still comes after the caller has returned.
        mainHandler.post { receiver.hrmManagerResponse(device, HrmManagerResponse(compatible, null, null, null)) }
    }

    /**
     * Runs the next waiting request; one that cannot be sent is skipped.
     */
    private fun nextRequest() {

        while (pendingRequests.isNotEmpty()) {

            // poll removes the request before it runs. True means a callback will follow and call
            // nextRequest again. False moves straight on. An empty queue ends the chain.
            if (pendingRequests.poll()!!.invoke()) return
        }
    }

    private fun onConnectionStateChanged(gatt: BluetoothGatt, status: Int, newState: Int) {

        log("connection state $newState, status $status")

        if (newState == BluetoothProfile.STATE_CONNECTED) {

            isConnected = true

            gatt.discoverServices()
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

            isConnected = false

            // Requests queued for the dropped link would never get their callback.
            pendingRequests.clear()
        }
    }

    private fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {

        val heartRateMeasurement = gatt.getService(SERVICE_HEART_RATE)?.getCharacteristic(CHARACTERISTIC_HEART_RATE_MEASUREMENT)

        log("services discovered, status $status, heart rate: ${heartRateMeasurement != null}")

        if (heartRateMeasurement == null) {

            LogManager.logConnectedToDeviceWithoutHearRateMeasurementGatt(activity, gatt.services)
        }

        if (isTest) {

            answerTest(gatt.device, heartRateMeasurement != null)

            return
        }

        if (heartRateMeasurement == null) {

            receiver.hrmManagerResponse(gatt.device, HrmManagerResponse(false, null, null, null))

            return
        }

        // Each discovery, after a reconnect too, starts a fresh queue.
        pendingRequests.clear()

        arrayListOf(
                gatt.getService(SERVICE_BATTERY)?.getCharacteristic(CHARACTERISTIC_BATTERY_LEVEL),
                gatt.getService(SERVICE_DEVICE_INFORMATION)?.getCharacteristic(CHARACTERISTIC_SOFTWARE_REVISION),
                gatt.getService(SERVICE_DEVICE_INFORMATION)?.getCharacteristic(CHARACTERISTIC_HARDWARE_REVISION)).forEach {

            // A missing service or characteristic is not queued, and its value stays null.
            if (it != null) pendingRequests.add { gatt.readCharacteristic(it) }
        }

        // Notifications are switched on last, so the first reading already carries the battery
        // level and the versions.
        pendingRequests.add {

            gatt.setCharacteristicNotification(heartRateMeasurement, true)

            // setCharacteristicNotification only enables delivery on the phone. Writing the
            // descriptor asks the strap to send. Without the descriptor the request returns false
            // and the queue moves on.
            heartRateMeasurement.getDescriptor(DESCRIPTOR_CLIENT_CHARACTERISTIC_CONFIGURATION)?.let {

                it.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)

                gatt.writeDescriptor(it)
            } ?: false
        }

        nextRequest()
    }

    private fun onCharacteristicRead(uuid: UUID, value: ByteArray, status: Int) {

        if (status == BluetoothGatt.GATT_SUCCESS) {

            when (uuid) {

                // The battery level is one unsigned byte, so "and 0xFF" reads the byte 0xFF as 255
                // rather than -1. An empty value gives null.
                CHARACTERISTIC_BATTERY_LEVEL -> batteryLevel = value.firstOrNull()?.toInt()?.and(0xFF)

                CHARACTERISTIC_SOFTWARE_REVISION -> softwareVersion = String(value, Charsets.UTF_8).trim()

                CHARACTERISTIC_HARDWARE_REVISION -> hardwareVersion = String(value, Charsets.UTF_8).trim()
            }
        }

        // Logged and continued on failure too, so one failed read does not stall the queue.
        log("read $uuid, status $status, battery $batteryLevel, software $softwareVersion, hardware $hardwareVersion")

        nextRequest()
    }

    /**
     * Heart Rate Measurement: a flags byte, the heart rate (8 or 16 bits, flag bit 0), the energy
     * expended (16 bits, if flag bit 3), then RR intervals (16 bits each in 1/1024 s, if flag
     * bit 4), all little-endian. For example 0x10 0x3C 0x00 0x04 gives 60 bpm and 1024/1024 s,
     * reported as 1000 ms.
     */
    private fun onHeartRateMeasurement(device: BluetoothDevice, value: ByteArray) {

        // Taken before parsing, so every response from one notification shares it.
        val timestamp = System.currentTimeMillis()

        // At least the flags byte and an 8-bit heart rate.
        if (value.size < 2) return

        val flags = value[0].toInt()

        var offset = 1

        fun uint16(at: Int) = (value[at].toInt() and 0xFF) or ((value[at + 1].toInt() and 0xFF) shl 8)

        val heartRate: Int

        if (flags and 0x01 != 0) {

            // The 16-bit heart rate needs two bytes after the flags.
            if (value.size < 3) return

            heartRate = uint16(offset)

            offset += 2
        }
        else {

            heartRate = value[offset].toInt() and 0xFF

            offset += 1
        }

        if (flags and 0x08 != 0) {

            // The energy expended is skipped, not reported. If the packet ends here, no RR
            // interval is read below.
            offset += 2
        }

        val rrIntervals = arrayListOf<Int>()

        if (flags and 0x10 != 0) {

            // Both bytes of an interval must be present. A trailing odd byte is ignored.
            while (offset + 1 < value.size) {

                // 1/1024 s to milliseconds: 870 gives 849.6, rounded to 850. The product fits in
                // an Int, since 65535 * 1000 is below 2^31.
                rrIntervals.add((uint16(offset) * 1000 / 1024.0).roundToInt())

                offset += 2
            }
        }

        // Every reading carries a battery level (the measurement screen shows one): a strap that
        // has not told its level is reported at 0.
        val battery = batteryLevel ?: 0

        // A notification without RR intervals still tells that the signal is there.
        if (rrIntervals.isEmpty()) {

            receiver.hrmManagerResponse(device, HrmManagerResponse(true, battery, softwareVersion, hardwareVersion, heartRate, null, timestamp))
        }

        rrIntervals.forEach {

            // Every interval of one notification carries the same heart rate and timestamp.
            receiver.hrmManagerResponse(device, HrmManagerResponse(true, battery, softwareVersion, hardwareVersion, heartRate, it, timestamp))
        }
    }

    /**
     * Bluetooth calls these on its own threads. Each hands what it got to the main looper and
     * drops what comes from a connection already closed.
     */
    private val gattCallback = object : BluetoothGattCallback() {

        private fun onMain(gatt: BluetoothGatt, action: () -> Unit) {

            mainHandler.post {

                // The comparison runs when the posted work runs, so a connection closed in the
                // meantime is ignored.
                if (gatt == this@HrmManager.gatt) action()
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {

            onMain(gatt) { onConnectionStateChanged(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {

            onMain(gatt) { this@HrmManager.onServicesDiscovered(gatt, status) }
        }

        // Android 13 and later call the forms with the value; earlier ones only these.
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {

            // The value is copied now, because the characteristic object is shared and is read
            // again only later, on the main looper.
            val value = characteristic.value?.copyOf() ?: ByteArray(0)

            onMain(gatt) { this@HrmManager.onCharacteristicRead(characteristic.uuid, value, status) }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {

            onMain(gatt) { this@HrmManager.onCharacteristicRead(characteristic.uuid, value, status) }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {

            // The copy is handed to the form with the value, so both forms take the same path.
            onCharacteristicChanged(gatt, characteristic, characteristic.value?.copyOf() ?: ByteArray(0))
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {

            // Notifications of any other characteristic are ignored.
            if (characteristic.uuid == CHARACTERISTIC_HEART_RATE_MEASUREMENT) {

                onMain(gatt) { onHeartRateMeasurement(gatt.device, value) }
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {

            onMain(gatt) {

                log("descriptor written, status $status")

                // The queue goes on whether or not the write succeeded.
                nextRequest()
            }
        }
    }

    /**
     * Produces a reading after each generated RR interval: about 60 beats per minute with a
     * breathing swing of five beats and some noise, so that consecutive intervals stay valid.
     * It stops when the activity is destroyed.
     */
    private fun startMock() {

        mockReading?.let { mainHandler.removeCallbacks(it) }

        val random = Random()

        var beat = 0

        val reading = object : Runnable {

            override fun run() {

                // The loop reposts itself until the activity is destroyed, then stops.
                if (activity.isDestroyed) return

                // 1000 + 60·sin(2π·beat/5) + (−20..20): the swing repeats every 5 beats, and
                // intervals stay between 920 and 1080 ms.
                val rrInterval = (MOCK_RR_INTERVAL + 60 * sin(2 * PI * beat / 5) + random.nextInt(41) - 20).roundToInt()

                ++beat

                // Heart rate from the interval: 1000 ms gives 60 bpm, 920 ms gives 65 bpm.
                receiver.hrmManagerResponse(null, HrmManagerResponse(true, MOCK_BATTERY_LEVEL, MOCK_VERSION, MOCK_VERSION, (60_000.0 / rrInterval).roundToInt(), rrInterval, System.currentTimeMillis()))

                // The next reading waits for this reading's interval, so readings arrive at the
                // pace they report.
                mainHandler.postDelayed(this, rrInterval.toLong())
            }
        }

        mockReading = reading

        mainHandler.postDelayed(reading, MOCK_RR_INTERVAL.toLong())
    }
}
