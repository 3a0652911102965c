/*
 * Decodes a settings JSON string into a response object whose seven settings each carry a value
 * and a DecodeStatus. fromJson handles each key on its own: an absent key gives MISSING, a key
 * that decodes gives VALID, and a key whose value cannot be read as the expected type gives
 * INVALID, so one bad field does not stop the others from being read. A value is null whenever its
 * status is not VALID, and a malformed top-level document makes fromJson throw instead of
 * returning.
 */
package com.elmeren.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

class SdkSettingsResponse {
	/**
	 * MISSING means the key was absent, INVALID means it was present but unreadable or outside the
	 * allowed set, and VALID means it decoded, possibly to null for the numeric and branding keys.
	 */
	public enum DecodeStatus {MISSING, VALID, INVALID};
	
	/**
	 * Each value field pairs with the status field after it; a null value alone is ambiguous, so
	 * callers read the status to tell an absent key from a JSON null or a bad value.
	 */
	public Double recordRetentionAfterSecs;
	public DecodeStatus recordRetentionStatus;
	public Double resetSessionAfterSecs;
	public DecodeStatus resetSessionStatus;
	public Double retryIntervalSecs;
	public DecodeStatus retryIntervalStatus;
	public Double settingsPollIntervalSecs;
	public DecodeStatus settingsPollIntervalStatus;
	public Branding branding;
	public DecodeStatus brandingStatus;

    public String sendPushToken;
    public DecodeStatus sendPushTokenStatus;

    public String sendPlayerRetention;
    public DecodeStatus sendPlayerRetentionStatus;

	public SdkSettingsResponse() {}

	public static SdkSettingsResponse fromJson(String json) throws JSONException {
		// Throws JSONException if the string is not a JSON object; the per-key reads below catch
		// their own JSONExceptions, so this is where a decode failure escapes.
		JSONObject obj = new JSONObject(json);
		SdkSettingsResponse resp = new SdkSettingsResponse();

		if (obj.has("recordRetentionAfterSecs")) {
			try {
				// An explicit JSON null counts as VALID with a null value; getDouble also accepts
				// numeric strings, so "30" decodes to 30.0, while a value such as true throws and
				// lands in the catch as INVALID.
				resp.recordRetentionAfterSecs = obj.isNull("recordRetentionAfterSecs") ? null : obj.getDouble("recordRetentionAfterSecs");
				resp.recordRetentionStatus = DecodeStatus.VALID;
			}
			catch(JSONException err) {
				resp.recordRetentionAfterSecs = null;
				resp.recordRetentionStatus = DecodeStatus.INVALID;
			}
		}
		else {
			resp.recordRetentionAfterSecs = null;
			resp.recordRetentionStatus = DecodeStatus.MISSING;
		}

		if (obj.has("resetSessionAfterSecs")) {
			try {
				resp.resetSessionAfterSecs = obj.isNull("resetSessionAfterSecs") ? null : obj.getDouble("resetSessionAfterSecs");
				resp.resetSessionStatus = DecodeStatus.VALID;
			}
			catch(JSONException err) {
				resp.resetSessionAfterSecs = null;
				resp.resetSessionStatus = DecodeStatus.INVALID;
			}
		}
		else {
			resp.resetSessionAfterSecs = null;
			resp.resetSessionStatus = DecodeStatus.MISSING;
		}

		if (obj.has("retryIntervalSecs")) {
			try {
				resp.retryIntervalSecs = obj.isNull("retryIntervalSecs") ? null : obj.getDouble("retryIntervalSecs");
				resp.retryIntervalStatus = DecodeStatus.VALID;
			}
			catch(JSONException err) {
				resp.retryIntervalSecs = null;
				resp.retryIntervalStatus = DecodeStatus.INVALID;
			}
		}
		else {
			resp.retryIntervalSecs = null;
			resp.retryIntervalStatus = DecodeStatus.MISSING;
		}

		if (obj.has("settingsPollIntervalSecs")) {
			try {
				resp.settingsPollIntervalSecs = obj.isNull("settingsPollIntervalSecs") ? null : obj.getDouble("settingsPollIntervalSecs");
				resp.settingsPollIntervalStatus = DecodeStatus.VALID;
			}
			catch(JSONException err) {
				resp.settingsPollIntervalSecs = null;
				resp.settingsPollIntervalStatus = DecodeStatus.INVALID;
			}
		}
		else {
			resp.settingsPollIntervalSecs = null;
			resp.settingsPollIntervalStatus = DecodeStatus.MISSING;
		}

		// Push token policy
		// sendPushToken: "always" | "support-only" | "never"
		if (obj.has("sendPushToken")) {
			try {
				// Unlike the numeric keys, an explicit JSON null leaves dec null, fails the
				// allowed-value check and is marked INVALID rather than VALID.
				String dec = obj.isNull("sendPushToken") ? null : obj.getString("sendPushToken");
				// Only these three exact, case-sensitive spellings are accepted; for example
				// "Always" gives INVALID with a null value.
				if ("always".equals(dec) || "support-only".equals(dec) || "never".equals(dec)) {
					resp.sendPushToken = dec;
					resp.sendPushTokenStatus = DecodeStatus.VALID;
				} else {
					resp.sendPushToken = null;
					resp.sendPushTokenStatus = DecodeStatus.INVALID;
				}
			}
			catch(JSONException err) {
				resp.sendPushToken = null;
				resp.sendPushTokenStatus = DecodeStatus.INVALID;
			}
		}
		else {
			resp.sendPushToken = null;
			resp.sendPushTokenStatus = DecodeStatus.MISSING;
		}

		// Player retention policy
		// sendPlayerRetention: "always" | "support-only" | "never"
		if (obj.has("sendPlayerRetention")) {
			try {
				// Decoded the same way as sendPushToken: null and any value outside the three
				// accepted strings both give INVALID.
				String dec = obj.isNull("sendPlayerRetention") ? null : obj.getString("sendPlayerRetention");
				if ("always".equals(dec) || "support-only".equals(dec) || "never".equals(dec)) {
					resp.sendPlayerRetention = dec;
					resp.sendPlayerRetentionStatus = DecodeStatus.VALID;
				} else {
					resp.sendPlayerRetention = null;
					resp.sendPlayerRetentionStatus = DecodeStatus.INVALID;
				}
			}
			catch(JSONException err) {
				resp.sendPlayerRetention = null;
				resp.sendPlayerRetentionStatus = DecodeStatus.INVALID;
			}
		}
		else {
			resp.sendPlayerRetention = null;
			resp.sendPlayerRetentionStatus = DecodeStatus.MISSING;
		}

		if (obj.has("branding")) {
			try {
				// A non-object value makes getJSONObject throw, and any JSONException from
				// Branding.fromJson is caught too, so either gives INVALID; JSON null is VALID
				// with no branding.
				resp.branding = obj.isNull("branding") ? null : Branding.fromJson(obj.getJSONObject("branding"));
				resp.brandingStatus = DecodeStatus.VALID;
			}
			catch(JSONException err) {
				resp.branding = null;
				resp.brandingStatus = DecodeStatus.INVALID;
			}
		}
		else {
			resp.branding = null;
			resp.brandingStatus = DecodeStatus.MISSING;
		}

		return resp;
	}
}
