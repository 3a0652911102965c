/*
 * Receives a Google sign-in result: the user ID and ID token, or an error message.
 */
package com.galrorel.credential;

public interface GoogleCredentialCallback {
    void onSuccess(String userId, String idToken);
    void onFailure(String error);
}
