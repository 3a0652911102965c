/*
 * Runs a Google sign-in flow inside an activity and reports the outcome through a static callback.
 * On creation it builds a client that requests an ID token, signs out, and once the sign-out task
 * completes, whether or not it succeeded, launches the sign-in intent. The result comes back in
 * onActivityResult, which hands the callback either the account ID and token or an error string
 * and then finishes the activity. The client and callback live in static fields shared by every
 * instance, so setCallback must be called before a result arrives or the outcome is only logged.
 */
package com.torroto.signinwithgoogle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignInActivity extends Activity {

	private static final String TAG = "GoogleSignInActivity";
	/**
	 * Request code tying the launched sign-in intent to its result; onActivityResult ignores
	 * results carrying any other code.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Static, so it outlives the instance that created it and is replaced each time signIn runs;
	 * doSignIn and signOutAndSignIn rely on it being set first.
	 */
	private static GoogleSignInClient mGoogleSignInClient;
	private static GoogleSignInCallback callback;

	/**
	 * Used by the sign-out completion listener to launch sign-in on the activity passed in.
	 */
	static void startSignIn(GoogleSignInActivity gsia) {
		gsia.doSignIn();
	}
	
	private void doSignIn() {
        Log.d(TAG, "[GoogleSignInActivity] doSignIn()");
        // Any failure to get or launch the intent, including a client that was never created, is
        // passed to the callback instead of crashing the activity.
        try {
	        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
	        startActivityForResult(signInIntent, RC_SIGN_IN);
	        Log.d(TAG, "[GoogleSignInActivity] doSignIn()");
        } catch (Exception e) {
    		Log.w(TAG, "[GoogleSignInActivity] doSignIn() - failed", e);
        	if (callback != null) {
        		callback.onFailure(e.toString());
        	}
        }
	}

	public static void setCallback(GoogleSignInCallback c) {
		Log.d(TAG, "[GoogleSignInActivity] setCallback() - callback " + ((c==null) ? "null" : "provided"));
		callback = c;
	}

	private void signOutAndSignIn() {
        Log.d(TAG, "[GoogleSignInActivity] signOutAndSignIn()");
        try {
        	// The listener is bound to this activity, and onComplete runs on both success and
        	// failure, so sign-in starts even if sign-out fails.
        	mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
	  	          @Override
	  	          public void onComplete(Task<Void> task) {
	  	          	Log.d(TAG, "[GoogleSignInActivity] signOutAndSignIn() onComplete");
	  	          	GoogleSignInActivity.startSignIn(GoogleSignInActivity.this);
	  	          }
        	});
        } catch (Exception e) {
    		Log.w(TAG, "[GoogleSignInActivity] signOutAndSignIn() - Failed", e);
    		if (callback != null) {
    			callback.onFailure(e.toString());
    		}
        }
	}
	
	/**
	 * onActivity result from the google signin.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				Log.d(TAG, "[GoogleSignInActivity] onActivityResult() - success: " + account.getId());
				if (callback != null) {
					// Packs both values into one string separated by a tab; for example ID 123 and
					// token abc give "123\tabc".
					callback.onSuccess(account.getId() + "\t" + account.getIdToken());
				}
			} catch (ApiException e) {
				// The ApiException status code indicates the detailed failure reason.
				Log.w(TAG, "[GoogleSignInActivity] onActivityResult() - failed: ", e);
				if (callback != null) {
					callback.onFailure(e.toString());
				}
			}
			// Runs after both success and failure, but only for RC_SIGN_IN results, so the
			// activity closes once the flow completes.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d(TAG, "[GoogleSignInActivity] onCreate()");
        // Passing true makes each new instance sign out before prompting.
        signIn(true);
	}

	/**
	 * Must run before any sign-in attempt because it creates the shared client; with firstSignOut
	 * false it skips sign-out and launches sign-in directly.
	 */
	public void signIn(boolean firstSignOut) {
        Log.d(TAG, "[GoogleSignInActivity] signIn()");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        if (firstSignOut) {
        	signOutAndSignIn();
        } else {
        	doSignIn();
        }
	}

}
