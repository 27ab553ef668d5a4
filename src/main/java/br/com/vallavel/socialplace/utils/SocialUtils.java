/*
 * Static helpers used across the app: one shared Gson turns objects to and from JSON, the input
 * method service shows or hides the soft keyboard for a view, a one-button MaterialDialog shows a
 * message, an ISO timestamp is shifted by some minutes and reformatted as a time of day, and a
 * phone call is either started or the CALL_PHONE permission requested. The Gson instance is the
 * only state, so the methods can be called in any order, but the keyboard, dialog and call helpers
 * need a live Activity.
 */
package br.com.vallavel.socialplace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Utilitarios gerais: JSON, teclado, dialogos, datas e ligacao. */
public class SocialUtils
{
    /**
     * A single instance serves both JSON helpers, so no per-call setup is needed.
     */
    private static final Gson gson = new Gson();

    /** Le JSON para o tipo pedido (uma classe ou um TypeToken.getType()). */
    public static <T> T jsonToObject(String json, Type type)
    {
        // Malformed JSON throws Gson's unchecked JsonSyntaxException, and nothing here catches it.
        return gson.fromJson(json, type);
    }

    public static String objectToString(Object o)
    {
        return gson.toJson(o);
    }

    public static void showSoftKeyboard(Activity activity, View view)
    {
        // Focus is requested first because showSoftInput acts on the view that holds focus, and
        // without focus the keyboard may not open.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, View view)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showOkDialog(Activity activity, @StringRes int title, @StringRes int message)
    {
        // Title and message are string resource ids, not text. The single "OK" button has no
        // callback, so it only dismisses the dialog.
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .positiveText("OK")
                .show();
    }

    /** Hora "HH:mm" de updated (ISO "yyyy-MM-dd'T'HH:mm:ss") mais os minutos. */
    public static String addMinutesToDateAndGetFormated(String updated, int minutes)
    {
        // Only the time of day is returned and the date is dropped, so an input at 23:50 plus 20
        // minutes gives "00:10". A negative count moves the time back the same way.
        try {
            // The Calendar and both formatters use the default time zone, so parsing and
            // formatting cancel out and only the added minutes change the hour.
            Calendar c = Calendar.getInstance();
            // Locale.US keeps parsing independent of the device language. parse(String) ignores
            // text after the seconds, so a trailing fraction or zone suffix is accepted and
            // discarded. A null input throws NullPointerException, which the catch below does not
            // handle.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(updated));
            c.add(Calendar.MINUTE, minutes);
            return new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime());
        } catch (ParseException e) {
            // Text that does not match the pattern gives an empty string rather than an exception.
            return "";
        }
    }

    /** Hora "HH:mm" de updated. */
    public static String addMinutesToDateAndGetFormated2(String updated)
    {
        // Adding zero minutes turns this into a plain reformat of the timestamp to "HH:mm".
        return addMinutesToDateAndGetFormated(updated, 0);
    }

    /** Liga para o telefone; sem a permissao, pede CALL_PHONE com o codigo 101. */
    public static void call(Activity activity, String phone)
    {
        // Without the permission, no call is placed on this invocation. The user's answer arrives
        // in the activity's onRequestPermissionsResult with request code 101.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 101);
        } else {
            // ACTION_CALL dials immediately, without the dialer's confirmation screen. The phone
            // text is appended to "tel:" as given, with no cleaning.
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        }
    }
}
