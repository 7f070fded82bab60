package com.valnefen.mysasymobile.measurement

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation.findNavController
import com.valnefen.mysasymobile.MainActivity
import com.valnefen.mysasymobile.R
import com.valnefen.mysasymobile.entity.OngoingMeasurement
import com.valnefen.mysasymobile.entity.OngoingMeasurementMoment
import com.valnefen.mysasymobile.entity.User
import com.valnefen.mysasymobile.model.EnvironmentManager
import com.valnefen.mysasymobile.model.RepositoryManager
import com.valnefen.mysasymobile.model.api.ApiManagerResponseReceiver
import com.valnefen.mysasymobile.model.api.ApiResponse
import com.valnefen.mysasymobile.model.hrm.HrmManager
import com.valnefen.mysasymobile.testing.Await
import com.valnefen.mysasymobile.testing.TestServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** What the measurement tests share: a user with a paired HRM, the clock's hour, the screens. */
object Flow {
    const val ADDRESS = "00:11:22:33:44:55"
    /**
     * Read when Flow is first used, before setHour can change it.
     */
    private val zone = TimeZone.getDefault()
    private val app get() = RuntimeEnvironment.getApplication()

    val quiet = TestServer.QUIET

    /** A new install after the app's start (SplashActivity): server, Firebase, Rollbar. */
    fun start() = TestServer.freshInstall()

    /** The time zone back, the drawing threads of HeraView (which end only once their view leaves its window) ended. */
    fun finish() {
        // setHour changes the JVM-wide default, so later tests would see the shifted clock without
        // this.
        TimeZone.setDefault(zone)
        // Otherwise HeraView's drawing threads outlive the test.
        Thread.getAllStackTraces().keys.filter { it.javaClass.name.contains("HeraView") }.forEach { it.interrupt() }
    }

    fun request(send: (ApiManagerResponseReceiver) -> Unit): ApiResponse = TestServer.request(send)

    /** Logs the user in and stores it with its HRM, as the login and pairing screens do. */
    fun login(email: String, password: String): User = withHrm(TestServer.storeUser(email, password))

    /** A new account (Sport with a partner code, else FREE), logged in and stored with its HRM. */
    fun newUser(partnerCode: String? = null, gender: String = "M"): User =
        login(TestServer.register(partnerCode, gender), TestServer.PASSWORD)

    fun withHrm(user: User): User {
        user.hrmAddress = ADDRESS
        user.hrmName = "HRM"
        // Saved after both fields are set, so an activity built afterwards loads the pairing.
        RepositoryManager.instance.save(app)
        return user
    }

    /** The default time zone chosen so that the local clock shows this hour now (half past). */
    fun setHour(hour: Int) {
        // This is the UTC minute of the day, and the two modulo steps keep the result in 0..1439
        // even when Kotlin's % is negative. At 10:00 UTC with hour 7: 450 - 600 = -150, which
        // becomes 1290.
        val minutes = ((hour * 60L + 30 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440
        // Values over 720 are taken as negative: 1290 - 1440 = -150, so the offset stays within
        // -719..720.
        val offset = if (minutes > 720) minutes - 1440 else minutes
        // -150 becomes "GMT-02:30", and 10:00 UTC then reads 07:30 locally.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:%02d", offset / 60, Math.abs(offset % 60))))
    }

    /** MainActivity on the measurement screen, connected to the mock HRM (or the strap). */
    fun openMeasurement(mock: Boolean = true): MainActivity {
        // Chosen before the activity is built, so the screen connects to this HRM.
        EnvironmentManager.instance.isMockHrm = mock
        // Without this, the measurement screen would stop at its walkthrough.
        RepositoryManager.instance.skipMeasurementWalkthrough = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.switchToMeasurement()
        // Three seconds of looper time for the screen to connect.
        idle(3)
        return activity
    }

    fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    fun screen(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

    fun destination(activity: MainActivity) = findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    fun <T : View> view(activity: MainActivity, id: Int): T = screen(activity).requireView().findViewById(id)

    fun click(activity: MainActivity, id: Int) {
        view<View>(activity, id).performClick()
        ShadowLooper.idleMainLooper()
    }

    fun touch(view: View) {
        val time = SystemClock.uptimeMillis()
        // DOWN and UP at the same time and point, one pixel inside the view's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /**
     * This throws if no dialog has been shown.
     */
    fun message(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    fun answer(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    fun vibrator() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    /** Standard chosen, start pressed, then the mock's readings until the questionnaire opens. */
    fun measure(activity: MainActivity) {
        click(activity, R.id.switchStandard)
        click(activity, R.id.imageStart)
        // Up to 70 × 10 s = 700 s of looper time. It returns as soon as the screen is left, else
        // it fails.
        for (i in 0 until 70) {
            if (destination(activity) != R.id.navigation_measurement) return
            idle(10)
        }
        throw AssertionError("the measurement did not end")
    }

    /** A finished measurement as a run leaves it: intervals of about a second. */
    fun finished(count: Int) = OngoingMeasurement(start = Date(System.currentTimeMillis() - count * 1000L)).apply {
        // Values cycle 980, 990, 1000, 1010, 1020, since i % 5 * 10 is (i % 5) × 10.
        for (i in 0 until count) intervals.add(OngoingMeasurementMoment(i * 1000L, 980 + i % 5 * 10))
    }

    /** The questionnaire opened as at a run's end, for this finished measurement. */
    fun openQuestionnaire(measurement: OngoingMeasurement): MainActivity {
        // Set before the activity is built, so the questionnaire finds its measurement.
        RepositoryManager.instance.ongoingMeasurement = measurement
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.switchToMeasurementMetadataFirst()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** Both questionnaire screens answered and sent; [sent] runs while the upload is under way; waits for the result screen. */
    fun answerAndSend(activity: MainActivity, sent: () -> Unit = {}) {
        click(activity, R.id.radioTraining)
        click(activity, R.id.buttonContinue)
        listOf(R.id.seekMuscleFatigue, R.id.seekSleepQuality, R.id.seekStressLevel, R.id.seekMenstruationLevel)
            .forEach { touch(view(activity, it)) }
        // Not idled here, unlike click, so [sent] runs before the upload's result is handled.
        view<View>(activity, R.id.buttonContinue).performClick()
        sent()
        awaitResult(activity)
    }

    fun awaitResult(activity: MainActivity) = Await.until(15000) {
        // Either result screen ends the wait, within 15 s.
        destination(activity) in listOf(R.id.navigation_measurement_send_success, R.id.navigation_measurement_send_failure)
    }

    /** A strap on Robolectric's Bluetooth shadows: heart rate, battery level (if given), notifications sent. */
    class Strap(battery: Int? = 75) {
        var gatt: BluetoothGatt? = null
        private val measurement = BluetoothGattCharacteristic(HrmManager.CHARACTERISTIC_HEART_RATE_MEASUREMENT,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)

        init {
            // Granted before any connect, as Android 12 and later require it for GATT connections.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
            val service = BluetoothGattService(HrmManager.SERVICE_HEART_RATE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            service.addCharacteristic(measurement)
            val batteryService = BluetoothGattService(HrmManager.SERVICE_BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            batteryService.addCharacteristic(BluetoothGattCharacteristic(HrmManager.CHARACTERISTIC_BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).apply { value = byteArrayOf(battery?.toByte() ?: 0) })
            val device = app.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice(ADDRESS)
            // Runs when the app connects. The services are offered only then, and gatt is kept for
            // send.
            shadowOf(device).setGattConnectionInterceptor {
                shadowOf(it).addDiscoverableService(service)
                if (battery != null) shadowOf(it).addDiscoverableService(batteryService)
                shadowOf(it).notifyConnection(ADDRESS)
                // send before a connection throws, since gatt is still null.
                gatt = it
            }
        }

        fun send(vararg bytes: Int) {
            // Delivered as a heart rate notification from the connected gatt, then the main looper
            // runs its handling.
            shadowOf(gatt!!).gattCallback.onCharacteristicChanged(gatt!!, measurement, ByteArray(bytes.size) { bytes[it].toByte() })
            ShadowLooper.idleMainLooper()
        }

        /** One beat: 8-bit heart rate and one RR interval, in 1/1024 s as the strap sends it. */
        fun beat(rr: Int) {
            // Converts milliseconds to 1/1024 s. For rr = 1000, raw = 1024 and the bytes are 0x00,
            // 0x04.
            val raw = Math.round(rr * 1.024).toInt()
            // The flags byte 0x10 marks RR intervals present and leaves the heart rate in 8 bits.
            // For rr = 1000 that heart rate is 60.
            send(0x10, 60000 / rr, raw and 0xFF, raw shr 8)
        }
    }
}
