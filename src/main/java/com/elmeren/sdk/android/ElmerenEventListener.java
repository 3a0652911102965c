package com.elmeren.sdk.android;

/**
 * Receives SDK events on the main thread; set with ElmerenSdk.setEventListener().
 */
public interface ElmerenEventListener {
    void onUnreadMessageCountChanged(int count);

    void onUnansweredMessageCountChanged(int count);

    /** The support page was opened. */
    void onSupportOpened();
}
