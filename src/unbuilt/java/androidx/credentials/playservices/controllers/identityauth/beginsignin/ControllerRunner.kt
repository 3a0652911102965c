/*
 * Wraps a case number and two untyped inputs in a Runnable, so that one class can stand for many
 * different deferred actions. Most cases cast the inputs and pass them to a static helper on a
 * credential controller or on an SDK class such as AccessTokenManager, GraphRequest or
 * ViewIndexer. Two cases do their own work. Kind 13 logs a fragment strict-mode policy violation
 * and rethrows it. Kind 14 forces a highest-priority upload for a report sender's transport and
 * then releases a latch. Any kind outside 0 to 28 runs the LoginButton helper.
 */
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log

import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.identityauth.createpublickeycredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential.CreateDigitalCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential.CreatePasswordCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController

import com.facebook.AccessToken
import com.facebook.AccessTokenManager
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.ProgressOutputStream
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.appevents.AppEvent
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.SessionEventsState
import com.facebook.appevents.codeless.CodelessLoggingEventListener
import com.facebook.appevents.codeless.ViewIndexer
import com.facebook.appevents.codeless.`ViewIndexer$schedule$indexingTask$1`
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper
import com.facebook.appevents.ondeviceprocessing.OnDeviceProcessingManager
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FetchedAppSettings
import com.facebook.login.widget.LoginButton
import com.google.android.gms.internal.ads.m3

import logging.LogTags

import reports.ReportQueueSender

import runtime.DefaultTransport
import runtime.SendRuntime

import strictmode.PolicyViolation

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture

import kotlin.jvm.internal.v_2

import transport.SendPriority

/**
 * Runs one of several static helpers, selected by [kind].
 *
 * @property kind Selects the helper that receives [receiver] and [argument].
 * @property receiver The first input of the selected helper.
 * @property argument The second input of the selected helper.
 */
class ControllerRunner(
    val kind: Int,
    val receiver: Any,
    val argument: Any
) : Runnable {

    /**
     * The casts only execute when run does, so a mismatch between kind and the input types shows
     * up as ClassCastException on whatever thread runs this Runnable.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Kinds 0 to 2 give the begin-sign-in controller an unknown-error exception, a
                // response or a v_2 value. Kinds 5 to 8 use the same argument types, plus an
                // unsupported exception, with the sign-in-intent controller, in a different order.
                CredentialProviderBeginSignInController.l(
                    receiver as CredentialProviderBeginSignInController,
                    argument as GetCredentialUnknownException
                )
            }
            1 -> {
                CredentialProviderBeginSignInController.f(
                    receiver as CredentialProviderBeginSignInController,
                    argument as GetCredentialResponse
                )
            }
            2 -> {
                CredentialProviderBeginSignInController.m(
                    receiver as CredentialProviderBeginSignInController,
                    argument as v_2
                )
            }
            3 -> {
                CredentialProviderCreatePasswordController.g(
                    receiver as CredentialProviderCreatePasswordController,
                    argument as CreateCredentialResponse
                )
            }
            4 -> {
                CredentialProviderCreatePublicKeyCredentialController.j(
                    receiver as CredentialProviderCreatePublicKeyCredentialController,
                    argument as CreateCredentialResponse
                )
            }
            5 -> {
                CredentialProviderGetSignInIntentController.q(
                    receiver as CredentialProviderGetSignInIntentController,
                    argument as GetCredentialUnknownException
                )
            }
            6 -> {
                CredentialProviderGetSignInIntentController.o(
                    receiver as CredentialProviderGetSignInIntentController,
                    argument as v_2
                )
            }
            7 -> {
                CredentialProviderGetSignInIntentController.u(
                    receiver as CredentialProviderGetSignInIntentController,
                    argument as GetCredentialResponse
                )
            }
            8 -> {
                CredentialProviderGetSignInIntentController.h(
                    receiver as CredentialProviderGetSignInIntentController,
                    argument as GetCredentialUnsupportedException
                )
            }
            // Kinds 9, 10 and 12 each pass a response to an identity-credentials controller.
            9 -> {
                CreateDigitalCredentialController.c(
                    receiver as CreateDigitalCredentialController,
                    argument as CreateCredentialResponse
                )
            }
            10 -> {
                CreatePasswordCredentialController.j(
                    receiver as CreatePasswordCredentialController,
                    argument as CreateCredentialResponse
                )
            }
            // Unlike the cases around it, kind 11 expects a CredentialManagerCallback as receiver
            // rather than a controller, paired with an exception.
            11 -> {
                CreatePublicKeyCredentialController.f(
                    receiver as CredentialManagerCallback<Any, Any>,
                    argument as CreateCredentialException,
                )
            }
            12 -> {
                CreatePublicKeyCredentialController.e(
                    receiver as CreatePublicKeyCredentialController,
                    argument as CreateCredentialResponse
                )
            }
            13 -> {
                // For kind 13, receiver is the location text appended to the log line and argument
                // is the violation itself.
                val location = receiver as String
                val violation = argument as PolicyViolation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + location, violation)
                // Rethrowing after logging makes the violation end run with that exception. It
                // propagates to the thread running this Runnable unless something above it catches
                // it.
                throw violation
            }
            14 -> {
                // Kind 14 takes the sender whose transport is flushed and the latch to release
                // once the attempt is over.
                val forcedSenderLatch = receiver as ReportQueueSender
                val countDownLatch = argument as CountDownLatch
                // Send failures are ignored; the latch is released either way.
                try {
                    val transportInternal = forcedSenderLatch.transport
                    // Every forced send uses the highest priority, replacing whatever priority the
                    // transport's context already carried.
                    val transportContext =
                        SendPriority.HIGHEST
                    // Only a DefaultTransport exposes the context the uploader needs. Any other
                    // transport gets no upload and only a warning.
                    if (transportInternal is DefaultTransport) {
                        val transportContext = transportInternal.context.withPriority(transportContext)
                        // The upload goes through the shared SendRuntime instance, not through the
                        // sender object.
                        SendRuntime.getInstance().uploader.upload(transportContext, 1)
                    } else {
                        val logger = LogTags.tagFor("ForcedSender")
                        // Level 5 is Log.WARN, matching the Log.w call, so the message is only
                        // formatted when warnings are enabled for this tag.
                        if (Log.isLoggable(logger, 5)) {
                            Log.w(
                                logger,
                                String.format(
                                    "Expected instance of `TransportImpl`, got `%s`.",
                                    transportInternal
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                }
                // Placed after the try, so the latch is released whether the upload ran, was
                // skipped, or threw an Exception. A thread waiting on it is not left blocked by
                // any of those outcomes.
                countDownLatch.countDown()
            }
            // Kind 15 calls c on the m3 receiver with the Typeface. Any result is dropped, as in
            // every branch of run.
            15 -> {
                (receiver as m3).c(argument as Typeface)
            }
            // Kinds 16 to 28 forward to SDK helpers. The casts fix which input goes first, and in
            // several cases that is not the order of the fields.
            16 -> {
                AccessTokenManager.b(
                    receiver as AccessTokenManager,
                    argument as AccessToken.AccessTokenRefreshCallback
                )
            }
            17 -> {
                FacebookSdk.i(
                    receiver as Context,
                    argument as String
                )
            }
            // receiver is cast to a raw ArrayList, so its element type is not checked here.
            18 -> {
                GraphRequest.b(
                    receiver as ArrayList<*>,
                    argument as GraphRequestBatch
                )
            }
            19 -> {
                ProgressOutputStream.a(
                    receiver as GraphRequestBatch.OnProgressCallback,
                    argument as ProgressOutputStream
                )
            }
            // Kinds 20 and 21 both key on an AccessTokenAppIdPair, paired with a single AppEvent
            // (20) or a SessionEventsState (21).
            20 -> {
                AppEventQueue.b(
                    receiver as AccessTokenAppIdPair,
                    argument as AppEvent
                )
            }
            21 -> {
                AppEventQueue.d(
                    receiver as AccessTokenAppIdPair,
                    argument as SessionEventsState
                )
            }
            22 -> {
                AppEventsLoggerImpl.a(
                    receiver as Context,
                    argument as AppEventsLoggerImpl
                )
            }
            // Here argument, a Bundle, is passed first and receiver, a String, second.
            23 -> {
                CodelessLoggingEventListener.a(argument as Bundle, receiver as String)
            }
            24 -> {
                ViewIndexer.b(
                    receiver as ViewIndexer,
                    argument as `ViewIndexer$schedule$indexingTask$1`
                )
            }
            // Kinds 25 and 27 pass the String receiver first, followed by the argument.
            25 -> {
                ViewIndexer.a(receiver as String, argument as ViewIndexer)
            }
            26 -> {
                InAppPurchaseBillingClientWrapper.a(
                    receiver as InAppPurchaseBillingClientWrapper,
                    argument as Runnable
                )
            }
            27 -> {
                OnDeviceProcessingManager.a(receiver as String, argument as AppEvent)
            }
            // receiver may be null here, as the cast to a nullable ScheduledFuture allows;
            // argument must be a TaskCompletionSource.
            28 -> {
                Task.f(
                    receiver as ScheduledFuture<*>?,
                    argument as TaskCompletionSource<*>
                )
            }
            else -> {
                // Every kind not matched above, including values above 28 or below 0, lands here.
                // A kind that was set wrongly therefore shows up as a failed cast to LoginButton.
                LoginButton.b(
                    receiver as LoginButton,
                    argument as FetchedAppSettings
                )
            }
        }
    }
}
