package androidx.credentials.playservices

import androidx.credentials.CreateRestoreCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.blockstore.createrestorecredential.CredentialProviderCreateRestoreCredentialController
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.signalcredentialstate.SignalCredentialStateController

import kotlin.jvm.internal.v_2

/**
 * Runs one of several credential callback helpers, selected by [kind].
 *
 * @property callback The callback passed to the selected helper.
 * @property result The value holder passed to the selected helper together with [callback].
 * @property kind Selects the helper that receives [callback] and [result].
 */
class CallbackRunnable(
    val callback: CredentialManagerCallback<Any?, Any>,
    val result: v_2,
    val kind: Int
) : Runnable {

    /**
     * Each branch casts the shared callback to the shape its helper expects. These casts change
     * only erased generic types, so a kind paired with a callback of another shape is not caught
     * here.
     */
    override fun run() {
        when (kind) {
            0 -> {
                CredentialProviderPlayServicesImpl.`$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(
                    callback as CredentialManagerCallback<Void, Any>,
                    result
                )
            }
            1 -> {
                CredentialProviderCreateRestoreCredentialController.h(
                    callback as CredentialManagerCallback<CreateRestoreCredentialResponse,
                        CreateCredentialException>,
                    result
                )
            }
            2 -> {
                CredentialProviderGetRestoreCredentialController.k(
                    callback as CredentialManagerCallback<GetCredentialResponse,
                        GetCredentialException>,
                    result
                )
            }
            else -> {
                // Every kind other than 0, 1 and 2 reaches this branch, including negative values.
                SignalCredentialStateController.f(
                    callback as CredentialManagerCallback<Void, Throwable>,
                    result
                )
            }
        }
    }
}
