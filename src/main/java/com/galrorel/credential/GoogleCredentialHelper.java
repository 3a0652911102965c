/*
 * Runs Sign in with Google through the AndroidX Credential Manager for Unity code and reports the
 * outcome through a GoogleCredentialCallback. signIn builds a request for the given server client
 * ID, starts it against the current Unity activity and receives the result on the main thread. A
 * success goes through dispatchSuccess to handleSuccess, which parses the credential and passes on
 * its unique ID and ID token. Every failure path calls onFailure with the exception's message: a
 * missing activity, a thrown exception, an error result or an unparsable credential.
 */
package com.galrorel.credential;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.common.util.concurrent.HandlerExecutor;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;

public class GoogleCredentialHelper {

    private static final String TAG = "GoogleCredentialHelper";

    // Static bridge to handleSuccess
    public static void dispatchSuccess(GoogleCredentialHelper helper, GetCredentialResponse response,
            GoogleCredentialCallback callback) {
        helper.handleSuccess(response, callback);
    }

    /**
     * Returns as soon as the request is started, and the outcome arrives later on the main thread
     * through callback.
     */
    public void signIn(String serverClientId, final GoogleCredentialCallback callback) {
        Log.d(TAG, "[GoogleCredentialHelper] signIn()");

        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.w(TAG, "[GoogleCredentialHelper] signIn() - no current activity");
            callback.onFailure("No current activity available");
            return;
        }

        try {
            CredentialManager credentialManager = CredentialManager.create(activity);

            GetSignInWithGoogleOption googleOption = new GetSignInWithGoogleOption.Builder(serverClientId)
                    .build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleOption)
                    .build();

            // getMainExecutor exists only from API 28 (P), so older versions get a Handler-based
            // executor on the main looper; either way the result callback runs on the main thread.
            Executor mainExecutor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mainExecutor = activity.getMainExecutor();
            } else {
                mainExecutor = new HandlerExecutor(activity.getMainLooper());
            }
            // The result callback holds this helper and the callback, and receives the result.
            credentialManager.getCredentialAsync(
                    activity,
                    request,
                    null,
                    mainExecutor,
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onResult(GetCredentialResponse response) {
                            dispatchSuccess(GoogleCredentialHelper.this, response, callback);
                        }

                        @Override
                        public void onError(GetCredentialException e) {
                            // Failures such as a cancelled or unavailable credential arrive here
                            // rather than as exceptions from signIn, and the message passed on may
                            // be null.
                            callback.onFailure(e.getMessage());
                        }
                    }
            );

        } catch (Exception e) {
            // Catches only synchronous failures while building or starting the request.
            Log.w(TAG, "[GoogleCredentialHelper] signIn() - failed", e);
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * createFrom throws unless the credential data is a Google ID token credential, and that
     * error, like any other here, becomes onFailure with the exception message.
     */
    private void handleSuccess(GetCredentialResponse result, GoogleCredentialCallback callback) {
        try {
            GoogleIdTokenCredential googleIdTokenCredential =
                    GoogleIdTokenCredential.createFrom(result.getCredential().getData());
            String userId = googleIdTokenCredential.getUniqueId();
            String idToken = googleIdTokenCredential.getIdToken();
            Log.d(TAG, "[GoogleCredentialHelper] handleSuccess() - credential received");
            callback.onSuccess(userId, idToken);
        } catch (Exception e) {
            Log.w(TAG, "[GoogleCredentialHelper] handleSuccess() - failed to extract credential", e);
            callback.onFailure(e.getMessage());
        }
    }
}
