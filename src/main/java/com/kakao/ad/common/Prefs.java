/*
 * Thin singleton over the app's default SharedPreferences for reading and writing boolean, long
 * and string values by key. The preferences object is fetched once, when the class is first
 * loaded, from AppContext. Touching Prefs before SdkInitializer has set the context therefore
 * throws during class initialization.
 */
package com.kakao.ad.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

public final class Prefs {
    public static final Prefs INSTANCE = new Prefs();
    /**
     * If AppContext has no context yet, getContext throws here, class initialization fails, and
     * later uses of Prefs fail as well.
     */
    private static final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.INSTANCE.getContext());

    private Prefs() {
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return preferences.getBoolean(key, defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = preferences;
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "pref");
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following get sees the new value but no write result is reported.
        edit.apply();
    }

    public final long getLong(String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return preferences.getLong(key, defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        // defaultValue is returned only when the key is absent; a key stored with another type
        // makes the getter throw ClassCastException.
        return preferences.getString(key, defaultValue);
    }

    public final void putLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = preferences;
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "pref");
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public final void putString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = preferences;
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "pref");
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Passing a null value makes the editor remove the key.
        edit.putString(key, value);
        edit.apply();
    }
}
