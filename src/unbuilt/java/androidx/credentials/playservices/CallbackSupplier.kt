package androidx.credentials.playservices

import androidx.credentials.CreateRestoreCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.blockstore.createrestorecredential.CredentialProviderCreateRestoreCredentialController
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController

import java.util.concurrent.Executor

import kotlin.jvm.internal.v_2

/**
 * Returns the result of one of several credential helpers, selected by [kind].
 *
 * @property executor The executor passed to the selected helper.
 * @property callback The callback passed to the selected helper.
 * @property result The value holder passed to the selected helper.
 * @property kind Selects the helper that receives [executor], [callback] and [result].
 */
class CallbackSupplier(
    val executor: Executor,
    val callback: CredentialManagerCallback<Any?, Any>,
    val result: v_2,
    val kind: Int
) : Function0<Any?> {

    /**
     * The helper's return value is passed through unchanged. The callback casts change only erased
     * generic types, so pairing a kind with a callback of another shape is not detected at this
     * point.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                CredentialProviderPlayServicesImpl.`$r8$lambda$_y5WH3MEXM44F4UiflADvlnUoCA`(
                    executor,
                    callback as CredentialManagerCallback<Void, Any>,
                    result
                )
            }
            1 -> {
                CredentialProviderCreateRestoreCredentialController.j(
                    executor,
                    callback as CredentialManagerCallback<CreateRestoreCredentialResponse,
                        CreateCredentialException>,
                    result
                )
            }
            else -> {
                // Every kind other than 0 and 1 reaches this branch, including negative values.
                CredentialProviderGetRestoreCredentialController.f(
                    executor,
                    callback as CredentialManagerCallback<GetCredentialResponse,
                        GetCredentialException>,
                    result
                )
            }
        }
    }
}
