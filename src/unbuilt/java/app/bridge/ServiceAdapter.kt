/*
 * Adapts one object to several unrelated callback and provider interfaces. The constructor fixes
 * `kind` and `delegate`, and each interface method casts `delegate` to the type it needs and
 * forwards to it. The roles cover breadcrumb logging of Analytics events, a remote call that
 * parcels request parameters, WebView provider factory wrapping, consent form and consent info
 * callbacks, a compare-and-swap cached state cell, and a provider whose result depends on `kind`.
 * On a given instance only the methods that match the delegate it was built with are usable;
 * calling the others generally fails their cast.
 */
package app.bridge

import analytics.EventReceiver
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import app.datastore.CacheState
import app.datastore.DataState
import app.datastore.EmptyState
import app.datastore.FinalState
import app.datastore.ReadFailedState
import boundary.BoundaryCasts
import callbacks.ParcelWriter
import callbacks.TaskCallback
import client.ServiceClient
import client.ServiceProxy
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.internal.measurement.x_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
import com.google.firebase.crashlytics.internal.common.l_2
import consent.Checks
import consent.ConsentModule
import consent.ConsentState
import consent.ModuleDependencies
import consent.ModuleDependency
import consent.Provider
import consent.ValueProvider
import failures.UnexpectedStateException
import flow.StateCell
import flowstate.NullSymbol
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.json.JSONException
import org.json.JSONObject
import request.RequestParams
import webkit.AppHandle
import webkit.ProviderFactory
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class ServiceAdapter : EventReceiver, BreadcrumbSource,
    UserMessagingPlatform.OnConsentFormLoadSuccessListener, Provider,
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    RemoteCall<ServiceClient, Any?>, ProviderFactory {
    /**
     * Fixed at construction. The single-int constructor builds a StateCell for 3, and get() builds
     * a ConsentModule for 6; any other value makes get() treat `delegate` as a ValueProvider.
     */
    @JvmField
    val kind: Int

    /**
     * The one object every role works on. Its runtime type must match the cast in whichever method
     * is called.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Kind 3 starts the cell at EmptyState, so the first mergeValue always replaces it. Every
     * other kind gets a counter starting at 0.
     */
    constructor(i: Int) {
        this.kind = i
        when (i) {
            3 -> this.delegate = StateCell(EmptyState.INSTANCE)
            else -> this.delegate = AtomicInteger(0)
        }
    }

    /**
     * Keeps the given object as the delegate as is; `kind` then only matters to get().
     */
    constructor(obj: Any?, i: Int) {
        this.kind = i
        this.delegate = obj
    }

    /**
     * Leaves `delegate` null, so onEvent does nothing until registerHandler stores a handler.
     */
    constructor(i: Int, z: Boolean) {
        this.kind = i
    }

    /**
     * Stores the handler that onEvent forwards to. The debug line is only written when the tag is
     * loggable at level 3.
     */
    override fun registerHandler(handler: l_2) {
        this.delegate = handler
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    /**
     * `delegate` must be RequestParams. The params are written before the callback binder, and a
     * parcel is read back in the same order. The call goes out with code 3.
     */
    override fun accept(client: ServiceClient, source: TaskCompletionSource<Any?>) {
        val params = this.delegate as RequestParams
        val callback = TaskCallback(4, source)
        val service: x_2 = client.getService() as ServiceProxy
        val parcel = service.d1()
        ParcelWriter.write(parcel, params)
        parcel.writeStrongBinder(callback)
        service.v1(3, parcel)
    }

    override fun supportedFeatures(): Array<String> {
        return (this.delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * Each event is logged as the "$A$:" prefix followed by its JSON form. A JSONException drops
     * that event with only a warning, and nothing at all happens while no handler is registered.
     */
    override fun onEvent(bundle: Bundle, name: String?) {
        val handler = this.delegate as l_2?
        if (handler != null) {
            try {
                handler.a.log("\$A\$:" + eventToJson(bundle, name))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    /**
     * The factory's raw provider object is converted to the boundary interface through
     * BoundaryCasts before it is returned.
     */
    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        return BoundaryCasts.castTo(
            WebViewProviderBoundaryInterface::class.java,
            (this.delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        ) as WebViewProviderBoundaryInterface
    }

    /**
     * The cell stores NullSymbol.VALUE in place of null, so that marker is turned back into null
     * here.
     */
    fun currentValue(): CacheState? {
        val cell = this.delegate as StateCell
        val value = StateCell.STATE.get(cell)
        return (if (value === NullSymbol.VALUE) null else value) as CacheState?
    }

    // Replaces the cached state unless the current one is final or holds a newer version.
    fun mergeValue(newState: CacheState) {
        // Read, merge and compare-and-swap repeat until no other thread has changed the cell in
        // between; each retry recomputes the merge from the fresh value.
        val cell = this.delegate as StateCell
        var current: Any?
        var next: Any?
        do {
            current = StateCell.STATE.get(cell)
            next = NullSymbol.VALUE
            if (current === next) {
                current = null
            }
            // Example: cached DataState version 4 with new version 5 is replaced, but new version
            // 4 is kept because the test is strict. ReadFailed and Empty are always replaced and
            // FinalState is always kept. A null cell or any other type throws, since null is
            // neither DataState nor FinalState.
            var merged = current as CacheState?
            if (merged is ReadFailedState || merged == EmptyState.INSTANCE) {
                merged = newState
            } else if (merged is DataState) {
                if (newState.version > merged.version) {
                    merged = newState
                }
            } else if (merged !is FinalState) {
                throw UnexpectedStateException(0)
            }
            // Null is turned back into the marker so that compareAndSwap compares against the
            // object actually stored.
            if (current == null) {
                current = NullSymbol.VALUE
            }
            if (merged != null) {
                next = merged
            }
        } while (!cell.compareAndSwap(current, next))
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return BoundaryCasts.castTo(
            StaticsBoundaryInterface::class.java,
            (this.delegate as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface
    }

    /**
     * The loaded form is published through the AtomicReference so that another thread can pick it
     * up.
     */
    override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
        (this.delegate as AtomicReference<Any?>).set(consentForm)
    }

    override fun onConsentInfoUpdateSuccess() {
        val state = this.delegate as ConsentState
        // The flag is cleared under the same lock that other users of ConsentState hold, so they
        // see the change.
        synchronized(state.lock) {
            state.updating = false
        }
    }

    /**
     * Kind 6 builds a new ConsentModule on every call from the AppHandle delegate and the default
     * dependency, which must not be null. Any other kind returns the provider's value, or calls
     * b_2.m() and returns null when there is no provider.
     */
    override fun get(): Any? {
        when (this.kind) {
            6 -> {
                val dependency: ModuleDependency = ModuleDependencies.DEFAULT
                Checks.checkNotNull(dependency)
                return ConsentModule(this.delegate as AppHandle, dependency)
            }
            else -> {
                val provider = this.delegate as ValueProvider?
                val value: Any?
                if (provider != null) {
                    value = provider.get()
                } else {
                    com.facebook.login.widget.b_2.m()
                    value = null
                }
                return value
            }
        }
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun eventToJson(bundle: Bundle, name: String?): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in bundle.keySet()) {
                parameters.put(key, bundle.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }
    }
}
