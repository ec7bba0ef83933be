/*
 * Thin static wrappers over the default SharedPreferences, plus JSON storage for contact lists.
 * Writes use apply, so later reads see the new value at once while the disk write happens
 * afterwards. A contact list is stored as one JSON array string of name and number objects. The
 * selected flag is not saved.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.app.autocallrecorder.models.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the app's default SharedPreferences.
 */
public class PrefHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    // PREF_RECORDING_PATH falls back to the default recording folder on external storage
    public static String getString(Context context, String key) {
        // Any key read this way, not only the recording path, falls back to this folder.
        return getString(context, key, Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecorder");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static ArrayList<Contact> loadContactList(Context context, String key) {
        ArrayList<Contact> contacts = new ArrayList<>();
        try {
            // A missing key reads as an empty array. Malformed JSON ends the parse, and the
            // contacts read so far are returned.
            JSONArray array = new JSONArray(getString(context, key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Contact contact = new Contact();
                contact.name = object.optString("name");
                contact.number = object.optString("number");
                contacts.add(contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    public static void saveContactList(Context context, String key, List<Contact> contacts) {
        JSONArray array = new JSONArray();
        try {
            for (Contact contact : contacts) {
                array.put(new JSONObject().put("name", contact.name).put("number", contact.number));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveString(context, key, array.toString());
    }
}
