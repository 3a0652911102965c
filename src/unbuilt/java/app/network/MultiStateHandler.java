/*
 * Bundles several unrelated roles into one class: kind picks the role, and the four Object slots
 * are cast to whatever that role needs. For request deduplication, a map from cache key to held
 * requests lets only the first request per key go out, and onRequestFinished later moves the next
 * held request onto the blocking queue. For action modes, compat callbacks are passed on to a
 * framework ActionMode.Callback, with action-mode and menu wrappers cached per original. Other
 * roles check fields before building key objects, turn a result record into JSON, hold a lazily
 * created singleton, and send string results and failures to executors.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import reporting.FailureTask;

import com.google.android.gms.ads.internal.client.zzbc;
import com.google.android.gms.ads.internal.client.zzbe;
import com.google.android.gms.ads.internal.util.client.zzv;
import com.google.android.gms.internal.ads.at0;
import com.google.android.gms.internal.ads.bw;
import com.google.android.gms.internal.ads.bz;
import com.google.android.gms.internal.ads.cr0;
import com.google.android.gms.internal.ads.d21;
import com.google.android.gms.internal.ads.dh0;
import com.google.android.gms.internal.ads.do0;
import com.google.android.gms.internal.ads.e21;
import com.google.android.gms.internal.ads.f8_2;
import com.google.android.gms.internal.ads.fb;
import com.google.android.gms.internal.ads.fo0;
import com.google.android.gms.internal.ads.hg0;
import com.google.android.gms.internal.ads.k01;
import com.google.android.gms.internal.ads.k80;
import com.google.android.gms.internal.ads.ko0;
import com.google.android.gms.internal.ads.l01;
import com.google.android.gms.internal.ads.m8_2;
import com.google.android.gms.internal.ads.m91;
import com.google.android.gms.internal.ads.ni0;
import com.google.android.gms.internal.ads.o10;
import com.google.android.gms.internal.ads.p10;
import com.google.android.gms.internal.ads.qg;
import com.google.android.gms.internal.ads.qo0;
import com.google.android.gms.internal.ads.r01;
import com.google.android.gms.internal.ads.r8_2;
import com.google.android.gms.internal.ads.ry;
import com.google.android.gms.internal.ads.t41;
import com.google.android.gms.internal.ads.t51;
import com.google.android.gms.internal.ads.tp0;
import com.google.android.gms.internal.ads.u51;
import com.google.android.gms.internal.ads.v51;
import com.google.android.gms.internal.ads.v7_2;
import com.google.android.gms.internal.ads.x11;
import com.google.android.gms.internal.ads.xg;
import com.google.android.gms.internal.ads.xr0;
import com.google.android.gms.internal.ads.zg0;
import com.google.android.gms.internal.ads.zi0;
import com.google.android.gms.internal.measurement.d4_2;
import com.dralanix.uniwebview.h0_2;
import com.dralanix.uniwebview.o_2;

import menu.ExtendedMenu;
import menu.MenuItemWrapper;
import menu.MenuWrapper;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import collection.SimpleMap;

import app.bridge.ServiceAdapter;

import coroutines.CompletionNode;
import coroutines.JobKey;
import coroutines.ParentTask;
import coroutines.Scope;
import coroutines.TaskSupport;

import actionmode.ActionModeWrapper;
import actionmode.CompatActionMode;
import async.ResumeCallback;
import clock.WallClock;
import errors.Errors;
import futures.FutureResult;
import tasks.TaskScheduler;
import view.ExtendedMenuItem;

/**
 * Every method reads the slots through casts, so calling a method meant for another kind throws
 * ClassCastException unless the slot happens to be null.
 */
public final class MultiStateHandler implements k01, tp0 {

    /**
     * Set by each constructor and never changed; zza, zzb and toString branch on it, and other
     * methods assume the matching slot layout.
     */
    public final int kind;
    public Object extra;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;

    /**
     * Created on the first getInstance call and reused afterwards; getInstance is synchronized on
     * the class, so concurrent first calls build it only once.
     */
    public static MultiStateHandler instance = null;

    /**
     * buildHmacKey reads extra as the key size in bytes, so this value must be at least 16 there.
     */
    public void setIntArgs(int value) {
        this.extra = value;
    }

    /**
     * buildHmacKey reads secondary as the tag size, which must be at least 10 and no larger than
     * the limit for the chosen hash type.
     */
    public void setIntArgsSecondary(int value) {
        this.secondary = value;
    }

    /**
     * Returns false for the first request with a given cache key, so the caller sends it, and true
     * when one is already in flight, so the caller holds it. Example: A then B with the same key;
     * A leaves the map as {key: null} and returns false, then B leaves {key: [B]} and returns
     * true.
     */
    public boolean enqueueOrHold(f8_2 callback) {
        synchronized(this) {
            if (((HashMap) this.extra).containsKey(callback.zzj())) {
                HashMap map;
                String key;
                List handlers;
                List existing;
                map = (HashMap) this.extra;
                key = callback.zzj();
                existing = (List) map.get(key);
                handlers = existing;
                // A null list means only the first request is in flight, so the first waiter gets
                // a fresh list.
                if (existing == null) {
                    handlers = new ArrayList();
                }

                callback.zzm("waiting-for-response");
                handlers.add(callback);
                ((HashMap)this.extra).put(callback.zzj(), handlers);
                if (m8_2.a) {
                    {
                        m8_2.a(((String) "Request for cacheKey=%s is in flight, putting on hold."), callback.zzj());
                    }
                }

                return true;
            } else {
                ((HashMap)this.extra).put(callback.zzj(), (List)null);
                // k is written while holding the callback's e lock, the same lock
                // onRequestFinished takes before writing next.k.
                synchronized(callback.e) {
                    callback.k = this;
                }
                if (m8_2.a) {
                    m8_2.a("new request, sending to network %s", callback.zzj());
                }
                return false;
            }
        }
    }

    // Reuses the wrapper already created for this action mode, if any.
    public ActionModeWrapper findOrCreateActionMode(CompatActionMode callBack) {
        // Matches by identity, not equals, and skips null entries; wrappers are only ever added
        // here, so the list grows with each new action mode.
        ArrayList actionModes = (ArrayList)this.tertiary;
        int pos, size = actionModes.size();
        for (pos = 0; pos < size; pos++) {
            ActionModeWrapper mode = (ActionModeWrapper) actionModes.get(pos);
            if (mode != null && mode.wrapped == callBack) {
                return mode;
            }
        }
        ActionModeWrapper newMode = new ActionModeWrapper((Context) this.secondary, callBack);
        ((ArrayList) this.tertiary).add(newMode);
        return newMode;
    }

    /**
     * Each click builds a new MenuItemWrapper, while the action-mode wrapper comes from the cache
     * in tertiary.
     */
    public boolean onActionItemClicked2(CompatActionMode callBack, MenuItem item) {
        ActionMode.Callback callback = (ActionMode.Callback) this.extra;
        ActionModeWrapper menuMode = this.findOrCreateActionMode(callBack);
        MenuItemWrapper menuItem = new MenuItemWrapper((Context) this.secondary, (ExtendedMenuItem) item);
        boolean handled = callback.onActionItemClicked(menuMode, menuItem);
        return handled;
    }

    public boolean onCreateActionMode(CompatActionMode callBack, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback)this.extra;
        ActionModeWrapper menuMode = this.findOrCreateActionMode(callBack);
        // Menu wrappers are cached in quaternary, keyed by the original menu, so repeated calls
        // for one menu hand the callback the same wrapper.
        Menu wrappedMenu = (Menu) ((SimpleMap) this.quaternary).get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapper((Context) this.secondary, (ExtendedMenu) menu);
            ((SimpleMap) this.quaternary).put(menu, wrappedMenu);
        }

        return callback.onCreateActionMode(menuMode, wrappedMenu);
    }

    /**
     * Removes the finished key and, if requests were held, sends the oldest one and puts the rest
     * back. Example: {key: [B, C]} sends B and leaves {key: [C]}; B finishing sends C and leaves
     * {key: []}; C finishing removes the key, so the next request for it counts as new.
     */
    public synchronized void onRequestFinished(f8_2 request) {
        HashMap pending = (HashMap) this.extra;
        String cacheKey = request.zzj();
        List waiting = (List) pending.remove(cacheKey);
        if (waiting != null) {
            if (!waiting.isEmpty()) {
                if (m8_2.a) {
                    m8_2.c("%d waiting requests for cacheKey=%s; resend to network", waiting.size(), cacheKey);
                }

                f8_2 next = (f8_2) waiting.remove(0);
                ((HashMap) this.extra).put(cacheKey, waiting);
                synchronized(next.e) {
                    next.k = this;
                }

                // If the put is interrupted, the thread's interrupt flag is set again, the
                // dispatcher's d field is set to true, and the dispatcher is interrupted.
                try {
                    ((BlockingQueue) this.tertiary).put(next);
                } catch (InterruptedException e) {
                    m8_2.b("Couldn't add request to queue. %s", e.toString());
                    Thread.currentThread().interrupt();
                    v7_2 dispatcher = (v7_2) this.secondary;
                    dispatcher.d = true;
                    dispatcher.interrupt();
                }

            }
        }
    }

    private void logError(Throwable error) {
    }

    /**
     * Only kind 3 reacts to a failure, by posting a FailureTask with its reporter, string and info
     * to the source's executor; every other kind returns at once.
     */
    @Override
    public void zza(Throwable error) {
        if (this.kind != 3) {
            return;
        }

        r01 executor = ((p10)this.quaternary).e;
        FailureTask task = new FailureTask(this, error, (cr0) this.extra, (String) this.secondary, (zzv) this.tertiary);
        ((bw) executor).a(task);
    }

    @Override
    public void zzb(Object result) {
        // Every kind except 3 takes the default branch, which reads extra as ry, secondary as p10,
        // tertiary as cr0 and quaternary as hg0.
        switch(this.kind) {
            default:
                String value = (String) result;
                do0 config = ((ry) this.extra).d();
                // With no config, or with config.i0 set, the result is recorded through the sink;
                // otherwise it goes to the cr0 target, either directly or after async resolution.
                if (config == null || config.i0) {
                    fo0 fo = ((ry) this.extra).w0();
                    if (fo == null) {
                        IllegalArgumentException error = new IllegalArgumentException("Common configuration cannot be null");
                        com.google.android.gms.ads.internal.zzv.zzp().h("BufferingGmsgHandlers.getBufferingClickGmsgHandler", error);
                    } else {
                        WallClock clock = (WallClock) com.google.android.gms.ads.internal.zzv.zzC();
                        // getClass throws NullPointerException on a null clock before any record
                        // is built; the timestamp itself comes straight from
                        // System.currentTimeMillis.
                        clock.getClass();
                        long now = System.currentTimeMillis();
                        ry owner = (ry) this.extra;
                        boolean debugActive = com.google.android.gms.ads.internal.zzv.zzp().a(owner.getContext());
                        boolean flagged;
                        // flagged needs the d6 flag on and a non-null config whose S field is
                        // true.
                        if ((Boolean) zzbe.zzc().a(xg.d6) && config != null && config.S) {
                            flagged = true;
                        } else {
                            flagged = false;
                        }

                        boolean hasExtra = false;
                        if (config != null) {
                            hasExtra = false;
                            if (config.d0 != null) {
                                hasExtra = true;
                            }
                        }

                        // The record type is 2 if any of the three conditions holds, else 1.
                        // Example: debugActive false and config null make flagged and hasExtra
                        // false, so type stays 1.
                        byte type = 1;
                        if (debugActive || flagged || hasExtra) {
                            type = 2;
                        }

                        String name = fo.b;
                        r8_2 record = new r8_2(type, name, value, now);
                        hg0 sink = (hg0) this.quaternary;
                        sink.getClass();
                        sink.b(new k80(27, sink, record));
                    }
                } else {
                    zzv info = config.x0;
                    qg flag = xg.T9;
                    Object enabled = zzbe.zzc().a(flag);
                    // Async resolution needs the T9 flag on, a non-null p10 in secondary, and
                    // p10.b to accept the value; in any other case the value goes straight to the
                    // target with a null third argument.
                    if ((Boolean) enabled && (p10) this.secondary != null && p10.b(value)) {
                        p10 source = (p10) this.secondary;
                        cr0 target = (cr0) this.tertiary;
                        Random random = zzbc.zze();
                        source.getClass();
                        // An empty or null value returns without calling the target at all.
                        if (TextUtils.isEmpty(value)) {
                            return;
                        } else {
                            // The async result is bounded by a timeout in milliseconds taken from
                            // the ga flag, and its outcome reaches a new kind-3 handler on the
                            // source's executor, so zzb case 3 or zza handles it.
                            FutureResult future = at0.h0(source.c(value, source.d.a, random), ((Integer)zzbe.zzc().a(xg.ga)).intValue(), TimeUnit.MILLISECONDS, source.g);
                            MultiStateHandler callback = new MultiStateHandler(source, target, value, info);
                            r01 executor = source.e;
                            future.addListener(new l01(0, future, callback), executor);
                        }
                    } else {
                        ((cr0)this.tertiary).a(value, info, null);
                    }
                }
                break;
            // Posts an o10 task carrying the reporter, the string and the info to the executor
            // held by the p10 in quaternary.
            case 3:
                String message = (String) result;
                r01 runner = ((p10) this.quaternary).e;
                cr0 reporter = (cr0) this.extra;
                zzv details = (zzv) this.tertiary;
                o10 task = new o10(reporter, message, details, 0);
                ((bw) runner).a(task);
                break;
        }
    }

    /**
     * Only kinds 7 and 8 set slots here; kind 8 puts u51.e in quaternary, which buildHmacKey
     * passes on as its u51 argument. Any other kind leaves all four slots null.
     */
    public MultiStateHandler(int kind) {
        this.kind = kind;
        switch(kind) {
            case 7:
                this.extra = null;
                this.secondary = null;
                this.tertiary = null;
                this.quaternary = null;
                break;
            case 8:
                this.extra = null;
                this.secondary = null;
                this.tertiary = null;
                this.quaternary = u51.e;
                break;
        }
    }

    /**
     * The slots take the arguments in order, so their meaning is set by whichever kind the caller
     * passes.
     */
    public MultiStateHandler(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.extra = first;
        this.secondary = second;
        this.tertiary = third;
        this.quaternary = fourth;
    }

    /**
     * Kind 11. s.getClass throws NullPointerException for a null s; s is not stored in a slot and
     * is only handed to the completion callback.
     */
    public MultiStateHandler(Scope event, h0_2 multiAction, Function2 s, ResumeCallback continuation) {
        super();
        kind = 11;
        s.getClass();
        this.extra = event;
        this.secondary = continuation;
        this.tertiary = d4_2.a(Integer.MAX_VALUE, null, 6);
        this.quaternary = new ServiceAdapter(2);

        // Registers a completion handler on the parent task, if the scope has one.
        ParentTask parentHandle = (ParentTask) ((Scope) extra).getContext().get(JobKey.KEY);
        // If the scope's context has no entry under JobKey.KEY, no completion handler is
        // registered.
        if (parentHandle != null) {
            o_2 onCompleteOrCancellation = new o_2(multiAction, this, s, 1);
            ((TaskSupport) parentHandle).addCompletionHandler(true, new CompletionNode(onCompleteOrCancellation, 1));
        }
    }

    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * the given context and cache. The four checks get the application context, not the caller's
     * context.
     */
    public static synchronized MultiStateHandler getInstance(Context context, TaskScheduler cache) {
        if (instance == null) {
            MultiStateHandler state = new MultiStateHandler(0);
            Context appContext = context.getApplicationContext();
            state.extra = new CanGoBackCheck(appContext, cache);
            state.secondary = new WebViewAction(appContext, cache);
            state.tertiary = new StateCheck(appContext,cache);
            state.quaternary = new CanGoForwardCheck(appContext,cache);
            instance = state;
            return state;
        }
        return instance;
    }

    /**
     * Checks run in order: parameters, both keys, AES key length against parameters.a, HMAC key
     * length against parameters.b, then the ID requirement. Each failed check passes a message to
     * b_2.i and returns null. An ID in quaternary is required exactly when parameters.a() is true.
     */
    public x11 buildAesCtrHmacKey() {
        e21 parameters = (e21) this.extra;
        if (parameters != null) {
            xr0 keyMaterial = (xr0) this.secondary;
            if (keyMaterial != null && (xr0) this.tertiary != null) {
                if (parameters.a == ((m91) keyMaterial.a).a.length) {
                    if (parameters.b != ((m91) ((xr0) this.tertiary).a).a.length) {
                        com.facebook.login.widget.b_2.i("HMAC key size mismatch");
                        return null;
                    } else if (parameters.a() && (Integer) this.quaternary == null) {
                        com.facebook.login.widget.b_2.i("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    } else if (!((e21) this.extra).a() && (Integer) this.quaternary != null) {
                        com.facebook.login.widget.b_2.i("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    } else {
                        d21 variant = ((e21) this.extra).e;
                        m91 prefix;
                        // The variant picks the prefix: d21.e uses the fixed t41.a, d21.d builds
                        // one with t41.a from the ID, and d21.c builds one with t41.b from the ID.
                        if (variant == d21.e) {
                            prefix = t41.a;
                        } else if (variant == d21.d) {
                            prefix = t41.a((Integer) this.quaternary);
                        } else {
                            if (variant != d21.c) {
                                Errors.fail("Unknown AesCtrHmacAeadParameters.Variant: ".concat(String.valueOf(variant)));
                                return null;
                            }

                            prefix = t41.b((Integer) this.quaternary);
                        }

                        return new x11((e21) this.extra, (xr0) this.secondary, (xr0) this.tertiary, prefix, (Integer) this.quaternary);
                    }
                } else {
                    com.facebook.login.widget.b_2.i("AES key size mismatch");
                    return null;
                }
            } else {
                com.facebook.login.widget.b_2.i("Cannot build without key material");
                return null;
            }
        } else {
            com.facebook.login.widget.b_2.i("Cannot build without parameters");
            return null;
        }
    }

    /**
     * A missing size or hash type returns null, while a size out of range throws. Example: key
     * size 32, tag 16 and t51.d build a key; tag 33 with t51.d throws GeneralSecurityException,
     * and key size 15 throws InvalidAlgorithmParameterException.
     */
    public v51 buildHmacKey() throws GeneralSecurityException {
        if ((Integer)this.extra == null) {
            com.facebook.login.widget.b_2.i("key size is not set");
            return null;
        } else if ((Integer)this.secondary == null) {
            com.facebook.login.widget.b_2.i("tag size is not set");
            return null;
        } else if ((t51)this.tertiary == null) {
            com.facebook.login.widget.b_2.i("hash type is not set");
            return null;
        } else {
            if ((Integer)this.extra < 16) {
                throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes", (Integer)this.extra));
            } else if ((Integer)this.secondary < 10) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", (Integer)this.secondary));
            } else if ((t51)this.tertiary == t51.b && (Integer)this.secondary > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", (Integer)this.secondary));
            } else if ((t51)this.tertiary == t51.c && (Integer)this.secondary > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", (Integer)this.secondary));
            } else if ((t51)this.tertiary == t51.d && (Integer)this.secondary > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", (Integer)this.secondary));
            } else if ((t51)this.tertiary == t51.e && (Integer)this.secondary > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", (Integer)this.secondary));
            } else if ((t51)this.tertiary == t51.f && (Integer)this.secondary > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", (Integer)this.secondary));
            } else if ((t51)this.tertiary != t51.b && (t51)this.tertiary != t51.c && (t51)this.tertiary != t51.d
                    && (t51)this.tertiary != t51.e && (t51)this.tertiary != t51.f) {
                com.facebook.login.widget.b_2.i("unknown hash type; must be SHA256, SHA384 or SHA512");
                return null;
            } else {
                return new v51((Integer)this.extra, (Integer)this.secondary, (u51)this.quaternary, (t51) this.tertiary);
            }
        }
    }

    @Override
    public String toString() {
        // Only kind 9 gives JSON; the other kinds use Object.toString.
        if (kind != 9) {
            return super.toString();
        }
        HashMap map = new HashMap();
        map.put("identifier", (String) extra);
        map.put("resultCode", (String) secondary);
        map.put("data", (String) tertiary);
        JSONObject json = (JSONObject) quaternary;
        if (json != null) {
            // extra goes in as a string, so it shows up in the output as an escaped JSON string,
            // not a nested object. Example: {"a":1} becomes "extra":"{\"a\":1}".
            map.put("extra", String.valueOf(json));
        }
        String res = new JSONObject(map).toString();
        return res;
    }

    /**
     * Kind 9. The first three arguments are checked for null before any slot is set; a null map
     * leaves quaternary null, so toString leaves out the extra key.
     */
    public MultiStateHandler(String identifier, String code, String data, HashMap extra){
        kind = 9;

        if (identifier == null) {
            throw new NullPointerException();
        }
        if (code == null) {
            throw new NullPointerException();
        }
        if (data == null) {
            throw new NullPointerException();
        }

        this.extra = identifier;
        this.secondary = code;
        this.tertiary = data;
        if (extra != null) {
            this.quaternary = new JSONObject(extra);
        }
    }
    /**
     * Kind 10: tertiary holds the cached action-mode wrappers and quaternary maps original menus
     * to their wrappers.
     */
    public MultiStateHandler(Context context, ActionMode.Callback callback) {
        kind = 10;
        this.secondary = context;
        this.extra = callback;
        this.tertiary = new ArrayList<>();
        this.quaternary = new SimpleMap(0);
    }

    /**
     * The input is ignored; the result comes from calling b on the dh0 in the zi0's e field, using
     * the other three slots as arguments.
     */
    @Override
    public Object zza_7(Object input) throws ni0, qo0 {
        zi0 owner = (zi0) this.extra;
        ko0 target = (ko0) this.secondary;
        do0 config = (do0) this.tertiary;
        zg0 state = (zg0) this.quaternary;
        return ((dh0) owner.e).b(target, config, state);
    }

    public MultiStateHandler(Context context, bz tertiary, bz secondary) {
        kind = 2;
        Context appContext;
        // Uses the application context when there is one and falls back to the given context when
        // getApplicationContext returns null.
        if(context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }

        extra = appContext;
        this.tertiary = tertiary;
        this.secondary = secondary;
        this.quaternary = null;
    }

    /**
     * Kind 3: the slot order differs from the argument order, with the source stored last, in
     * quaternary, where zza and zzb look for its executor.
     */
    public MultiStateHandler(p10 source, cr0 reporter, String value, zzv info) {
        kind = 3;
        extra = reporter;
        secondary = value;
        tertiary = info;
        quaternary = source;
    }

    /**
     * Kind 1: extra starts as an empty map from cache key to held requests, which enqueueOrHold
     * and onRequestFinished share under this object's lock.
     */
    public MultiStateHandler(v7_2 dispatcher, BlockingQueue queue, fb delivery) {
        kind = 1;
        extra = new HashMap();
        this.quaternary = delivery;
        secondary = dispatcher;
        tertiary = queue;
    }
}
