/*
 * Mutable notification data; a null ttlSeconds falls back to ten seconds in NotificationDisplay.
 */
package app.support;

public final class NotificationPayload {
    public String id;
    public Integer ttlSeconds;
    public NotificationAction action;
    public String title;
    public String body;
}
