/*
 * Receives the sign-in outcome: an error string, or tab-separated account ID and token.
 */
package com.torroto.signinwithgoogle;

public interface GoogleSignInCallback {

	public void onFailure(String error);
	public void onSuccess(String id_and_token);
}
