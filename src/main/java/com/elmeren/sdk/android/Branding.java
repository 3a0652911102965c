package com.elmeren.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Branding part of the SDK settings: {"statusBarStyle": "dark", "colors": {"textColor": {"r": 18,
 * "g": 52, "b": 86}, "accentColor": ..., "backgroundColor": ...}}. Absent parts stay null.
 */
public final class Branding {
    public Colors colors;
    public String statusBarStyle;

    public static final class Colors {
        public Rgb textColor;
        public Rgb accentColor;
        public Rgb backgroundColor;
    }

    /** a, b and c are the red, green and blue parts, 0 to 255. */
    public static final class Rgb {
        public int a;
        public int b;
        public int c;

        static Rgb fromJson(JSONObject obj) throws JSONException {
            if (obj == null) return null;
            Rgb rgb = new Rgb();
            rgb.a = obj.getInt("r");
            rgb.b = obj.getInt("g");
            rgb.c = obj.getInt("b");
            return rgb;
        }
    }

    public static Branding fromJson(JSONObject obj) throws JSONException {
        Branding branding = new Branding();
        branding.statusBarStyle = obj.optString("statusBarStyle", null);
        JSONObject colors = obj.optJSONObject("colors");
        if (colors != null) {
            branding.colors = new Colors();
            branding.colors.textColor = Rgb.fromJson(colors.optJSONObject("textColor"));
            branding.colors.accentColor = Rgb.fromJson(colors.optJSONObject("accentColor"));
            branding.colors.backgroundColor = Rgb.fromJson(colors.optJSONObject("backgroundColor"));
        }
        return branding;
    }
}
