package app.support;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a tapped notification opens: {"type": "OPEN_PAGE", "path": "/..."}.
 */
public final class NotificationAction {
    public final String path;

    public NotificationAction(String path) {
        this.path = path;
    }

    /** Throws for another type or a missing path. */
    public static NotificationAction fromJson(JSONObject json) throws JSONException {
        if (!"OPEN_PAGE".equals(json.getString("type"))) {
            throw new JSONException("Unknown notification action type: " + json.getString("type"));
        }
        return new NotificationAction(json.getString("path"));
    }
}
