/*
 * Callback into the host for messages that carry a payload and for status events tagged with a
 * name and a callback name.
 */
package com.dralanix.uniwebview;

import app.network.MultiStateHandler;

public interface BridgeCallback {
    void notifyMessage(String target, int eventType, MultiStateHandler payload);

    void notifyStatus(int eventType, String name, String callbackName);
}
