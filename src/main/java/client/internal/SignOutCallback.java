/*
 * Single-method, argument-less callback for reporting that sign-out finished.
 */
package client.internal;

public interface SignOutCallback {
    void onSignOutComplete();
}
