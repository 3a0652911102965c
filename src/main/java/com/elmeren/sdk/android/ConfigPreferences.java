/*
 * Stores SDK settings in the app's private SharedPreferences file, which is named by a string
 * resource, with every key under a "config." prefix. Keys listed in unprefixedKeys are also scoped
 * to ElmerenSdk.lastPlayerId through prefixedKey. When no player id is known, getters for those
 * keys return false or null, and writes or removals do nothing. Ints are saved as strings and
 * doubles as floats, so each value must be read back with its matching getter.
 */
package com.elmeren.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

public final class ConfigPreferences {
    /**
     * Keys here get the player id inserted: with player "p1", "hasSupportInteraction" is stored as
     * "config.p1.hasSupportInteraction".
     */
    public static final HashSet<String> unprefixedKeys = new HashSet<>(Arrays.asList(
            "eventPollerNextPollAt",
            "hasSupportInteraction"
    ));
    public final SharedPreferences preferences;

    public ConfigPreferences(Context context) {
        preferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE
        );
    }

    public final boolean getSupportInteraction() {
        String qualifiedKey = prefixedKey("hasSupportInteraction");
        if (qualifiedKey == null) {
            return false;
        }
        if (!preferences.contains(qualifiedKey)) {
            return false;
        }
        return preferences.getBoolean(qualifiedKey, false);
    }
    /**
     * Skips prefixedKey, so int settings are never per player. A stored "12" returns 12, while a
     * missing or non-numeric value such as "abc" returns def.
     */
    public final int getIntConfig(int def, String key) {
        String qualifiedKey = "config.".concat(key);
        String value = preferences.getString(qualifiedKey, null);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return def;
            }
        } else {
            return def;
        }
    }
    /**
     * Returns null when the key is absent, or when it is player-scoped and no player id is known.
     * Values come back widened from float, so 0.1 written by putDoubleConfig reads back as about
     * 0.10000000149.
     */
    public final Double getDoubleConfig(String key) {
        String qualifiedKey = prefixedKey(key);
        if (qualifiedKey == null) {
            return null;
        }
        if (!preferences.contains(qualifiedKey)) {
            return null;
        }
        return (double) preferences.getFloat(qualifiedKey, 0);
    }

    public final void putIntConfig(int value, String key) {
        String qualifiedKey = "config.".concat(key);
        preferences.edit().putString(qualifiedKey, Integer.toString(value)).apply();
    }

    public final void putDoubleConfig(String key, double value) {
        String qualifiedKey = prefixedKey(key);
        if (qualifiedKey == null) {
            return;
        }
        preferences.edit().putFloat(qualifiedKey, (float) value).apply();
    }

    /**
     * Only "dark" or "light" is written; any other value keeps the earlier one, and a null style
     * throws NullPointerException.
     */
    public final void putStatusBarStyle(String style) {
        if (!style.equals("dark") && !style.equals("light")) {
            return;
        }
        preferences.edit().putString("config.statusBarStyle", style).apply();
    }

    public final void removeConfig(String key) {
        String qualifiedKey = prefixedKey(key);
        if (qualifiedKey == null) {
            return;
        }
        preferences.edit().remove(qualifiedKey).apply();
    }

    // Keys in unprefixedKeys are stored per player and need a known player id.
    public static String prefixedKey(String key) {
        if (unprefixedKeys.contains(key)) {
            if (ElmerenSdk.lastPlayerId == null) {
                return null;
            }
            return "config." + ElmerenSdk.lastPlayerId + "." + key;
        } else {
            return "config.".concat(key);
        }
    }
}
