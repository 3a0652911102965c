/*
 * Holds a config's custom fields map, language and tag list in public fields. Each setter stores
 * the reference it is given and returns this, so calls chain, as in new
 * ElmerenConfig().setLanguage("de").setTags(tags).
 */
package com.elmeren.sdk.android;

import java.util.List;
import java.util.Map;

public class ElmerenConfig {
    public Map<String, Object> getFields() {
        return this.fields;
    }

    public String getLanguage() {
        return this.language;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public Map<String, Object> fields;

    public String language;

    public List<String> tags;

    public ElmerenConfig setFields(Map<String, Object> fields) {
        this.fields = fields;
        return this;
    }


    public ElmerenConfig setLanguage(String language) {
        this.language = language;
        return this;
    }


    public ElmerenConfig setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

}
