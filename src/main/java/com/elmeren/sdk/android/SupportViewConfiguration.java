/*
 * Carries the seven values SupportViewActivity needs across an Intent as a Parcelable. The
 * constructor stores them, the getters read them, and writeToParcel and CREATOR turn them into and
 * out of a Parcel. A Parcel holds no field names, so both sides must handle the fields in exactly
 * the same order.
 */
package com.elmeren.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What SupportViewActivity needs to load the support page, passed as the "config" extra.
 */
public final class SupportViewConfiguration implements Parcelable {
    private final String domain;
    private final String token;
    private final String deviceId;
    private final String path;
    private final String language;
    private final String metadataJson;
    /**
     * Boxed so it can be null when no orientation is given, which is why it is written with
     * writeValue rather than writeInt.
     */
    private final Integer orientation;

    public SupportViewConfiguration(String domain, String token, String deviceId, String path,
            String language, String metadataJson, Integer orientation) {
        this.domain = domain;
        this.token = token;
        this.deviceId = deviceId;
        this.path = path;
        this.language = language;
        this.metadataJson = metadataJson;
        this.orientation = orientation;
    }

    public String getDomain() { return domain; }
    public String getToken() { return token; }
    public String getDeviceId() { return deviceId; }
    public String getPath() { return path; }
    public String getLanguage() { return language; }
    public String getMetadataJson() { return metadataJson; }
    public Integer getOrientation() { return orientation; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(domain);
        out.writeString(token);
        out.writeString(deviceId);
        out.writeString(path);
        out.writeString(language);
        out.writeString(metadataJson);
        // writeValue stores a type tag with the value, so a null orientation survives the round
        // trip and readValue in createFromParcel gives back null.
        out.writeValue(orientation);
    }

    public static final Creator<SupportViewConfiguration> CREATOR = new Creator<SupportViewConfiguration>() {
        @Override
        public SupportViewConfiguration createFromParcel(Parcel in) {
            // The six strings are read in the order writeToParcel wrote them; swapping two reads
            // would silently swap those fields.
            return new SupportViewConfiguration(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), (Integer) in.readValue(Integer.class.getClassLoader()));
        }

        @Override
        public SupportViewConfiguration[] newArray(int size) {
            return new SupportViewConfiguration[size];
        }
    };
}
