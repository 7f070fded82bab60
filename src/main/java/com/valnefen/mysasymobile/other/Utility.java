package com.valnefen.mysasymobile.other;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.ConfigurationCompat;

import com.valnefen.mysasymobile.BrowserActivity;
import com.valnefen.mysasymobile.BuildConfig;
import com.valnefen.mysasymobile.R;
import com.valnefen.mysasymobile.entity.Measurement;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the whole app: dialogs, toasts, logging, JSON reading, app version,
 * browsers, sounds and locale.
 */
public class Utility {

    private static final String TAG = "MySASY";


    /**
     * The text typed into the last single input dialog. It is set before the dialog's callback
     * runs and keeps its value until the next dialog is confirmed.
     */
    public static String SINGLE_INPUT_DIALOG_VALUE = null;

    // VERSION

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String deviceId(Context context) {
        // ANDROID_ID differs per signing key, user and device on Android 8 and later, and changes
        // after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // DIALOGS

    /**
     * Dialogs follow the system night mode, like the time picker of the measurement metadata.
     */
    private int getDialogTheme(Context context) {
        // Only the night bits of uiMode are compared. An undefined night mode gets the light
        // theme.
        boolean night = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        return night ? R.style.DialogDarkTheme : R.style.DialogTheme;
    }

    public void showInfoDialog(Context context, int textId) {
        showInfoDialog(context, context.getString(textId));
    }

    /**
     * One line per string resource id, in the order given.
     */
    public void showInfoDialog(Context context, List<Integer> textIds) {
        StringBuilder text = new StringBuilder();
        for (Integer textId : textIds) {
            // A newline goes between lines, none at the end. An empty list gives an empty message.
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(context.getString(textId));
        }
        showInfoDialog(context, text.toString());
    }

    public void showInfoDialog(Context context, String text) {
        new AlertDialog.Builder(context, getDialogTheme(context))
                .setTitle(R.string.utilityInfoDialogTitle)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The positive and negative buttons run their own action; closing the dialog otherwise runs
     * neither.
     */
    public void showDecisionDialog(Context context, int decisionId, int positiveId, int negativeId, Runnable onPositive, Runnable onNegative) {
        new AlertDialog.Builder(context, getDialogTheme(context))
                .setMessage(decisionId)
                .setPositiveButton(positiveId, (dialog, which) -> onPositive.run())
                .setNegativeButton(negativeId, (dialog, which) -> onNegative.run())
                .show();
    }

    /**
     * The confirmed text goes to SINGLE_INPUT_DIALOG_VALUE before onConfirm runs; cancelling runs
     * nothing. The keyboard opened for the input is hidden from the given view's window.
     */
    public void showSingleInputDialog(Context context, View view, Runnable onConfirm, int titleId, int hintId) {
        // Inflated with no parent; the dialog supplies the frame.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_single_input, null);
        EditText input = dialogView.findViewById(R.id.dialogSingleInput);
        input.setHint(hintId);

        new AlertDialog.Builder(context, getDialogTheme(context))
                .setTitle(titleId)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Trimmed, so input that is only spaces is stored as "". The value is set
                    // before the keyboard is hidden and onConfirm runs.
                    SINGLE_INPUT_DIALOG_VALUE = input.getText().toString().trim();
                    hideKeyboard(context, view);
                    onConfirm.run();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> hideKeyboard(context, view))
                .show();
    }

    private void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a null view the keyboard is left as it is.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a text that the user can select or copy to the clipboard as a whole.
     */
    public void showCopyableDialog(Context context, String text) {
        AlertDialog dialog = new AlertDialog.Builder(context, getDialogTheme(context))
                .setTitle(R.string.utilityInfoDialogTitle)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(android.R.string.copy, (d, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
                })
                .show();
        // The message view exists only after show(), so it is made selectable afterwards.
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextIsSelectable(true);
        }
    }

    public void toastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // LOG

    public void logI(String text) {
        Log.i(TAG, text);
    }

    // JSON

    /**
     * The getJsonObject* readers return null for a missing key, a JSON null or a value of another
     * type, instead of throwing.
     */
    public String getJsonObjectString(JSONObject jsonObject, String key) {
        // Android's getString and getInt coerce where they can: 42 reads as "42", "42" reads as
        // 42, and 42.9 reads as 42.
        return getJsonObjectValue(jsonObject, key, JSONObject::getString);
    }

    public Integer getJsonObjectInt(JSONObject jsonObject, String key) {
        return getJsonObjectValue(jsonObject, key, JSONObject::getInt);
    }

    public Double getJsonObjectDouble(JSONObject jsonObject, String key) {
        return getJsonObjectValue(jsonObject, key, JSONObject::getDouble);
    }

    public Boolean getJsonObjectBoolean(JSONObject jsonObject, String key) {
        return getJsonObjectValue(jsonObject, key, JSONObject::getBoolean);
    }

    private interface JsonReader<T> {
        T read(JSONObject jsonObject, String key) throws JSONException;
    }

    private <T> T getJsonObjectValue(JSONObject jsonObject, String key, JsonReader<T> reader) {
        // isNull is true for a missing key and for a JSON null, so both return null without
        // reading.
        if (jsonObject.isNull(key)) {
            return null;
        }
        try {
            return reader.read(jsonObject, key);
        } catch (JSONException e) {
            // A value that cannot be read or coerced gives null instead of an exception.
            return null;
        }
    }

    // BROWSER

    public void openUrlInInternalBrowser(Context context, String url) {
        openUrlInInternalBrowser(context, url, "");
    }

    /**
     * The measurement's day is the page title.
     */
    public void openUrlInInternalBrowser(Context context, String url, Measurement measurement) {
        openUrlInInternalBrowser(context, url, measurement.getDateHuman());
    }

    public void openUrlInInternalBrowser(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public void openUrlInExternalBrowser(Context context, String url) {
        // Throws ActivityNotFoundException if no app handles the link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // SOUND

    /**
     * Plays the notification sound the given number of times, one after another.
     */
    public void playNotificationSound(Context context, int times) {
        if (times <= 0) {
            return;
        }
        // create returns a prepared player, or null when the sound cannot be loaded. In that case
        // nothing plays.
        MediaPlayer player = MediaPlayer.create(context, R.raw.sndnotify);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // The first start counts as one play. With times 3 the player rewinds twice, then is
            // released.
            private int played = 1;

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (played < times) {
                    played++;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    mediaPlayer.release();
                }
            }
        });
        player.start();
    }

    // DATE AND LOCALE

    /**
     * Parses a day such as "2024-03-18" (the keys of the measurement history).
     */
    public Date parseDateEnglishFormat(String date) throws ParseException {
        // Locale.ENGLISH keeps parsing independent of the device language. The start of the text
        // must match the pattern, and anything after the day is ignored.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
    }

    public String getLocaleISO2Country(Resources resources) {
        return getLocale(resources).getCountry();
    }

    public String getLocaleISO3Country(Resources resources) {
        // getISO3Country throws MissingResourceException when the country has no three-letter
        // code, and gives "" for an empty country.
        return getLocale(resources).getISO3Country();
    }

    private Locale getLocale(Resources resources) {
        // The first of the preferred locales. If the list is empty, the default locale is used.
        Locale locale = ConfigurationCompat.getLocales(resources.getConfiguration()).get(0);
        return locale != null ? locale : Locale.getDefault();
    }
}
