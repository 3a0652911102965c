/*
 * Holds one public, mutable reference to a JsReplyProxyBoundaryInterface object.
 */
package app.gateway;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class JsReplyProxyHolder {
    public JsReplyProxyBoundaryInterface boundaryInterface;
}
