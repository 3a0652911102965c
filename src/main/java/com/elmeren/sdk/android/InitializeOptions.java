/*
 * Holds an optional API domain and orientation, where null means unset; each setter returns this
 * so calls can be chained.
 */
package com.elmeren.sdk.android;

public class InitializeOptions {
    public String getApiDomain() {
        return this.apiDomain;
    }

    public Integer getOrientation() {
        return this.orientation;
    }

    public String apiDomain;

    public Integer orientation;

    public InitializeOptions setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
        return this;
    }

    public InitializeOptions setOrientation(Integer orientation) {
        this.orientation = orientation;
        return this;
    }
}
