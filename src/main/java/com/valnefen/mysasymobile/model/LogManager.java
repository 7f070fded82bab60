/*
 * Sends diagnostic events to Rollbar about registration steps, registration errors, exceptions and
 * Bluetooth devices that lack the heart rate measurement characteristic. Each public method builds
 * a title from one of the message constants, for registration events followed by the provider
 * label in parentheses. It pairs that title with a data map. Every map starts from the common data
 * (Android version text and device name), and each event then adds its own keys, such as the
 * device id, an error message or the GATT service UUIDs. The class keeps no mutable state between
 * calls.
 */
package com.valnefen.mysasymobile.model;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.rollbar.android.Rollbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogManager {

    /**
     * These constants are the Rollbar titles. The registration titles get " (provider label)"
     * appended by the methods below.
     */
    public static String DEVICE_WITHOUT_HEART_RATE_MEASUREMENT_GATT = "Connected to BLE device without GATT characteristic for Heart rate measurement";
    public static String REGISTRATION_START_PROVIDER_SELECT = "Registration start (provider select, before confirmation)";
    public static String REGISTRATION_START_PROVIDER_SELECTED = "Registration start (provider selected, after confirmation)";
    public static String REGISTRATION_START_DATA_UPLOAD = "Registration start (before data upload)";
    public static String REGISTRATION_COMPLETED = "Registration completed (successful login)";
    public static String REGISTRATION_ERROR = "Registration error";

    /**
     * toString returns the label, which is what appears in titles. For example, EMAIL with an
     * error gives "Registration error (Email + password)".
     */
    public enum RegistrationProvider {
        FACEBOOK("Facebook"),
        GOOGLE("Google"),
        STRAVA("Strava"),
        EMAIL("Email + password");

        private String type;

        RegistrationProvider(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }


    /**
     * Sent at debug level. The device id is read through the context from the secure settings.
     */
    public static void logRegistrationError(Context context, RegistrationProvider provider,  String error) {
        // A null provider is logged as "n/a" instead of throwing.
        String type = provider != null ? provider.toString() : "n/a";
        Rollbar.instance().debug(REGISTRATION_ERROR + " (" + type + ")", getLogRegistrationError(context, error));
    }

    /**
     * This overload is for callers that already hold a device id. It handles a null provider the
     * same way, as "n/a".
     */
    public static void logRegistrationError(RegistrationProvider registrationProvider,  String error, String deviceId) {
        String type = registrationProvider != null ? registrationProvider.toString() : "n/a";
        Rollbar.instance().debug(REGISTRATION_ERROR + " (" + type + ")", getLogRegistrationError(deviceId, error));
    }

    /**
     * The provider must be non-null here: toString is called directly, so null throws a
     * NullPointerException, unlike the error methods.
     */
    public static void logRegistrationStartProviderSelect(Context context, RegistrationProvider registrationProvider) {
        Rollbar.instance().debug(REGISTRATION_START_PROVIDER_SELECT + " (" + registrationProvider.toString() + ")", getLogRegistrationStart(context));
    }

    public static void logRegistrationStartProviderSelected(Context context, RegistrationProvider registrationProvider) {
        Rollbar.instance().debug(REGISTRATION_START_PROVIDER_SELECTED + " (" + registrationProvider.toString() + ")", getLogRegistrationStart(context));
    }

    public static void logRegistrationStartDataUpload(Context context, RegistrationProvider registrationProvider) {
        Rollbar.instance().debug(REGISTRATION_START_DATA_UPLOAD + " (" + registrationProvider.toString() + ")", getLogRegistrationStart(context));
    }

    /**
     * Same event as the Context overload, but the caller supplies the device id string, which is
     * stored as given.
     */
    public static void logRegistrationStartDataUpload(String deviceId, RegistrationProvider registrationProvider) {
        Rollbar.instance().debug(REGISTRATION_START_DATA_UPLOAD + " (" + registrationProvider.toString() + ")", getLogRegistrationStart(deviceId));
    }

    public static void logRegistrationCompleted(Context context) {
        // Completed registrations are not reported.
    }

    /**
     * Passes the exception straight to Rollbar with no common data map attached.
     */
    public static void logException(java.lang.Exception exception) {
        Rollbar.instance().log(exception);
    }

    /**
     * Sent at info level rather than debug. The payload lists the UUIDs of the services the device
     * did expose.
     */
    public static void logConnectedToDeviceWithoutHearRateMeasurementGatt(Context context, List<BluetoothGattService> gattServices) {
        Rollbar.instance().info(DEVICE_WITHOUT_HEART_RATE_MEASUREMENT_GATT, getDeviceWithoutHeartRateMeasurementGattData(context, gattServices));
    }

    // DATA

    private static Map<String,Object> getLogRegistrationCompleted(Context context) {
        Map<String, Object> data = getCommonData();
        data.put("deviceId", getDeviceId(context));
        return data;
    }

    /**
     * Adds the device id to the common data, which registration start events need to tie the steps
     * of one device together.
     */
    private static Map<String,Object> getLogRegistrationStart(Context context) {
        Map<String, Object> data = getCommonData();
        data.put("deviceId", getDeviceId(context));
        return data;
    }

    private static Map<String,Object> getLogRegistrationStart(String deviceId) {
        Map<String, Object> data = getCommonData();
        data.put("deviceId", deviceId);
        return data;
    }

    /**
     * Puts both the error text under "message" and the device id on top of the common data.
     */
    private static Map<String,Object> getLogRegistrationError(Context context, String message) {
        Map<String, Object> data = getCommonData();
        data.put("message", message);
        data.put("deviceId", getDeviceId(context));
        return data;
    }

    private static Map<String,Object> getLogRegistrationError(String deviceId, String message) {
        Map<String, Object> data = getCommonData();
        data.put("message", message);
        data.put("deviceId", deviceId);
        return data;
    }

    private static Map<String,Object> getCantSendMeasurement(Context context, String measurement) {
        Map<String, Object> data = getCommonData();
        data.put("payload", measurement);
        return data;
    }

    private static Map<String,Object> getPairUnsuccessfulData(Context context) {
        Map<String, Object> data = getCommonData();
        data.put("bluetooth", getBluetoothState());
        data.put("locationGps", isLocationGps(context));
        data.put("locationNetwork", isLocationNetwork(context));
        data.put("locationCoarsePermission", isLocationCoarsePermission(context));
        data.put("locationFinePermission", isLocationFinePermission(context));
        return data;
    }

    private static Map<String,Object> getDeviceWithoutHeartRateMeasurementGattData(Context context, List<BluetoothGattService> gattServices) {
        Map<String, Object> data = getCommonData();

        // A null list leaves the "gattServiceUuids" key out entirely, while an empty list stores
        // an empty list.
        if (gattServices != null) {
            List<String> serviceTitles = new ArrayList<>();
            for (BluetoothGattService gattService : gattServices) {

                // Each service is recorded only by its UUID string, in the order the list gives.
                serviceTitles.add(gattService.getUuid().toString());
            }
            data.put("gattServiceUuids", serviceTitles);
        }

        return data;
    }

    /**
     * A new HashMap is built on each call, so keys added by one event never leak into another.
     */
    private static Map<String,Object> getCommonData() {
        Map<String,Object> data = new HashMap<>();

        data.put("version", getAndroidVersion());
        data.put("device", getDeviceName());

        return data;
    }


    // PARTS

    private static String getBluetoothState() {
        // This default is kept when there is no default adapter. Otherwise the value is "enabled"
        // or "disabled" from isEnabled.
        String is = "not supported";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            is = bluetoothAdapter.isEnabled() ? "enabled" : "disabled";
        }
        return is;
    }

    private static Boolean isLocationGps(Context context) {
        boolean is = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Any exception, including a NullPointerException when no LocationManager is returned, is
        // swallowed and leaves the result false.
        try { is = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (Exception ex) {}
        return is;
    }

    private static Boolean isLocationNetwork(Context context) {
        boolean is = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try { is = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ex) {}
        return is;
    }

    /**
     * True only when the coarse location permission is currently granted to the app.
     */
    private static Boolean isLocationCoarsePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static Boolean isLocationFinePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds one multi-line string with a newline after each field, for example "RELEASE:
     * 13\nSDK_INT: 33\nCODENAME: REL\nINCREMENTAL: …\n".
     */
    private static String getAndroidVersion() {
        String android = "";
        android += "RELEASE: " + Build.VERSION.RELEASE + "\n";
        android += "SDK_INT: " + Build.VERSION.SDK_INT + "\n";
        android += "CODENAME: " + Build.VERSION.CODENAME + "\n";
        android += "INCREMENTAL: " + Build.VERSION.INCREMENTAL + "\n";

        return android;
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The case-insensitive prefix check avoids repeating the maker. With manufacturer "maker"
        // and model "Maker M1" the result is "Maker M1". With model "M1" the result is "Maker M1"
        // built from both parts.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns a fixed prefix followed by the ANDROID_ID read from the secure settings.
     */
    private static String getDeviceId(Context context) {
        return "android-test04-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null or empty input gives "". Only the first character is upper-cased, and the rest of the
     * string is kept unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
