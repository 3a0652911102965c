package app.support;

import com.elmeren.sdk.android.ConfigPreferences;
import com.elmeren.sdk.android.ElmerenSdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Calls to the support backend at https://{apiDomain}/..., one at a time off the main thread.
 */
public final class SupportApi {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * POSTs body as JSON with the app id, device id and player metadata added, and returns the
     * JSON reply (empty when the reply has no body). Any code other than 2xx throws.
     */
    public static JSONObject post(String apiDomain, String path, String appId, String deviceId, JSONObject body) throws Exception {
        body.put("appId", appId);
        body.put("deviceId", deviceId);
        body.put("metadata", ElmerenSdk.getMetadata(null));
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + apiDomain + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int responseCode = connection.getResponseCode();
            if (responseCode / 100 != 2) {
                throw new Exception("HTTP response code: " + responseCode);
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    sb.append(line);
                }
            }
            return sb.length() == 0 ? new JSONObject() : new JSONObject(sb.toString());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A "sendPushToken" or "sendPlayerRetention" policy from the settings: "never" forbids,
     * "support-only" needs a player with support interaction, "always" or no setting allows.
     */
    public static boolean policyAllows(String key) {
        if (ElmerenSdk.context == null) return false;
        ConfigPreferences preferences = new ConfigPreferences(ElmerenSdk.context);
        String policy = preferences.preferences.getString(ConfigPreferences.prefixedKey(key), null);
        if ("never".equals(policy)) return false;
        return !"support-only".equals(policy) || preferences.getSupportInteraction();
    }
}
