/*
 * Wraps a single private SharedPreferences file, chosen by prefsName, with typed save and read
 * helpers. The plain save methods write with commit(), blocking the caller and returning whether
 * the write succeeded. The Async variants use apply() and report nothing. The get*2 readers return
 * the supplied default when the key is absent.
 */
package com.m2.motusdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPrefsUtils {

    /**
     * Public and mutable: changing it redirects every later read and write to a different
     * preferences file, and values already stored under the old name are not moved.
     */
    public static String prefsName = "m2sdk";

    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread and returns false if the write failed.
        return editor.commit();
    }

    public static void saveStringAsync(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        editor.apply();
    }

    public static String getString2(Context context, String key, String defaultValue) {

        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static boolean saveInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * The third parameter is the default returned when the key is missing, not a value to store.
     */
    public static int getInt2(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, value);
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * The same pattern holds here: false as the default makes a flag that was never saved read as
     * unset, as PermissionUtils relies on for has_request_permission.
     */
    public static boolean getBoolean2(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, value);
    }

    public static boolean saveStringSet(Context context, String key, Set<String> values) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, values);
        return editor.commit();
    }

    public static void saveStringSetAsync(Context context, String key, Set<String> values) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    /**
     * Returns the stored set or the given default; SharedPreferences documents that the returned
     * set must not be modified.
     */
    public static Set<String> getStringSet2(Context context, String key, Set<String> values) {
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return prefs.getStringSet(key, values);
    }
}
