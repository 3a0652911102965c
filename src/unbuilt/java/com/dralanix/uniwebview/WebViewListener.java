/*
 * Listener with three outputs: a typed event with string data, a response object, or a plain
 * message.
 */
package com.dralanix.uniwebview;

import app.network.MultiStateHandler;

public interface WebViewListener {
    void sendEvent(int eventType, String data);

    void sendResponse(MultiStateHandler multiStateHandler);

    void sendMessage(String message);
}
