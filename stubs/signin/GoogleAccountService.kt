// Stand-in for the phone's Google account service (Play services' Google sign-in and its credential provider), which
// this machine lacks. Not Google's service. The Google account on the phone is an account of type com.google in the
// phone's AccountManager, its id kept with it. With one there, it answers the Google sign-in screen's request
// (answer: the result that GoogleSignIn.getSignedInAccountFromIntent reads) and, as the credential provider that the
// app's package information names, the credential manager's request for Sign in with Google (a GoogleIdTokenCredential).
// Each ID token is an unsigned JWT naming the account's id and e-mail and the client id asked for; with no account on
// the phone, both requests fail as the libraries decide.
package stubs.signin

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration
import com.google.android.gms.common.api.Status
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.Base64
import java.util.concurrent.Executor

object GoogleAccountService {
    private const val TYPE = "com.google"

    /** Puts a Google account on the phone. */
    fun addAccount(context: Context, id: String, email: String) {
        AccountManager.get(context).addAccountExplicitly(Account(email, TYPE), null, Bundle().apply { putString("id", id) })
    }

    /** The Google account on the phone: its id and e-mail, or null. */
    fun account(context: Context): Pair<String, String>? = AccountManager.get(context).let { m ->
        m.getAccountsByType(TYPE).firstOrNull()?.let { m.getUserData(it, "id") to it.name }
    }

    /** The answer to a Google sign-in request with the account on the phone signed in; null for another request or with no account. */
    fun answer(context: Context, request: Intent): Intent? {
        // The request carries the library's sign-in configuration; zba() gives its options.
        val options = request.getBundleExtra("config")?.getParcelable("config", SignInConfiguration::class.java)?.zba() ?: return null
        val (id, email) = account(context) ?: return null
        // The library's factory: id, ID token, e-mail, display, given and family name, photo, expiry (s), obfuscated id, scopes.
        val account = GoogleSignInAccount.zaa(id, idToken(id, email, options.serverClientId), email, null, null, null, null,
            System.currentTimeMillis() / 1000 + 3600, id, options.scopes.toSet())
        return Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account)
    }

    /** An unsigned JWT (header, claims, empty signature) for the account, made for the client id asked for. */
    fun idToken(id: String, email: String, clientId: String?): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        fun part(json: JSONObject) = encoder.encodeToString(json.toString().toByteArray())
        return part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." +
            part(JSONObject().put("sub", id).put("email", email).put("aud", clientId)) + "."
    }
}

/** The credential provider: Sign in with Google for the account on the phone, available while there is one. */
class GoogleAccountProvider(private val context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = GoogleAccountService.account(context) != null

    override fun onGetCredential(context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
            callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>) {
        val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().firstOrNull()
        val account = GoogleAccountService.account(context)
        executor.execute {
            if (option == null || account == null) callback.onError(NoCredentialException("no Google account for this request"))
            else callback.onResult(GetCredentialResponse(GoogleIdTokenCredential.Builder().setId(account.second)
                .setIdToken(GoogleAccountService.idToken(account.first, account.second, option.serverClientId)).build()))
        }
    }

    override fun onCreateCredential(context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
            callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>) = throw UnsupportedOperationException()

    override fun onClearCredential(request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor,
            callback: CredentialManagerCallback<Void?, ClearCredentialException>) = throw UnsupportedOperationException()
}
