/*
 * Holds one snapshot of the unread and unanswered counts, with flags saying which of them changed.
 * When run, it reports only the flagged counts to the SDK's event listener, unread first.
 */
package app.support;

import com.elmeren.sdk.android.ElmerenEventListener;
import com.elmeren.sdk.android.ElmerenSdk;

/** Tells the event listener, on the main thread, which message counts changed. */
public final class CountChangeNotifier implements Runnable {
    public final int unreadMessageCount;
    public final int unansweredMessageCount;
    public final boolean unreadChanged;
    public final boolean unansweredChanged;

    public CountChangeNotifier(int unreadMessageCount, int unansweredMessageCount, boolean unreadChanged, boolean unansweredChanged) {
        this.unreadMessageCount = unreadMessageCount;
        this.unansweredMessageCount = unansweredMessageCount;
        this.unreadChanged = unreadChanged;
        this.unansweredChanged = unansweredChanged;
    }

    @Override
    public void run() {
        // The listener is read when run() executes, not when the object is built, so a listener
        // set in between still gets the call.
        ElmerenEventListener listener = ElmerenSdk.eventListener;
        // With no listener set, the change is dropped and not kept for later.
        if (listener == null) return;
        if (unreadChanged) listener.onUnreadMessageCountChanged(unreadMessageCount);
        if (unansweredChanged) listener.onUnansweredMessageCountChanged(unansweredMessageCount);
    }
}
