/*
 * Routes each broadcast to one of nine behaviours chosen by the kind fixed at construction,
 * casting the shared target field to whatever that behaviour expects. Kind 0 reacts to measurement
 * batch and trigger notices on an AppContext. Kind 3 turns the active network into a numeric code
 * for an ne0 listener, and kind 5 reports finished downloads from a map of pending requests. Kind
 * 8, or any kind without its own case, waits for a connected network, starts one background sync
 * and then unregisters itself. The remaining kinds forward to a single method on their target, so
 * target and kind must agree or the cast in onReceive fails.
 */
package app.receivers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.garvenor.game5.R;
import com.google.android.gms.internal.ads.dd0;
import com.google.android.gms.internal.ads.iw;
import com.google.android.gms.internal.ads.ls;
import com.google.android.gms.internal.ads.ne0;
import com.google.android.gms.internal.ads.ob1;
import com.google.android.gms.internal.ads.tb;
import com.google.android.gms.internal.ads.tx;
import com.google.android.gms.internal.ads.wf0;
import com.google.android.gms.internal.ads.wi0;
import com.google.android.gms.internal.ads.xc;
import com.google.android.gms.internal.ads.zg1;
import com.google.android.gms.internal.measurement.c8_2;
import com.google.firebase.iid.FirebaseInstanceId;

import app.instanceid.InstanceIdStore;
import app.network.IntentHandler;
import app.network.MultiStateHandler;

import java.io.File;
import java.util.HashMap;

public final class DispatchingReceiver extends BroadcastReceiver {

  /**
   * Object the selected branch acts on; its runtime type depends on kind. It is not final because
   * the connectivity branch clears it after its one sync, which turns later broadcasts into
   * no-ops.
   */
  public Object target;

  /**
   * Selects the branch in onReceive. Values 0 to 7 have their own case, and every other value,
   * including the 8 set by the no-argument constructor, falls to the connectivity-sync branch.
   */
  public final int kind;

    public DispatchingReceiver(AppContext target) {
        this.kind = 0;
        this.target = target;
    }

    public DispatchingReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

/**
 * Leaves target null, so the default branch ignores broadcasts until target is assigned; register
 * needs target to hold a tx first.
 */
public DispatchingReceiver() {
    this.kind = 8;
}

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                AppContext app = (AppContext) this.target;
                // A missing intent or action is logged as a warning and dropped rather than
                // thrown.
                if (intent == null) {
                    EventLog eventLog = app.eventLog;
                    AppContext.checkInitialized(eventLog);
                    eventLog.warn.log("App receiver called with null intent");
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    EventLog eventLog = app.eventLog;
                    AppContext.checkInitialized(eventLog);
                    eventLog.warn.log("App receiver called with null action");
                    return;
                }
                // Batch notices are always acted on, while trigger notices below are first checked
                // against FeatureFlags.TRIGGERS_ENABLED and dropped silently when it is off. The
                // two posted tasks differ in what they wrap: this receiver with code 7, or the
                // AppContext with code 8.
                if (action.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
                    EventLog eventLog = app.eventLog;
                    AppContext.checkInitialized(eventLog);
                    eventLog.info.log("[sgtm] App Receiver notified batches are available");
                    WorkerScheduler scheduler = app.scheduler;
                    AppContext.checkInitialized(scheduler);
                    scheduler.post(new androidx.activity.e_2(this, 7));
                } else {
                    if (action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                        c8_2.a();
                        if (!app.config.isEnabled(null, FeatureFlags.TRIGGERS_ENABLED)) {
                            return;
                        }
                        EventLog eventLog = app.eventLog;
                        AppContext.checkInitialized(eventLog);
                        eventLog.info.log("App receiver notified triggers are available");
                        WorkerScheduler scheduler = app.scheduler;
                        AppContext.checkInitialized(scheduler);
                        scheduler.post(new androidx.activity.e_2(app, 8));
                        return;
                    }
                    // Any other action only produces a warning.
                    EventLog eventLog = app.eventLog;
                    AppContext.checkInitialized(eventLog);
                    eventLog.warn.log("App receiver called with unknown action");
                }
                return;
            }
            case 1:
                ((tb) this.target).c();
                return;
            case 2:
                ((xc) this.target).c(3);
                return;
            case 3: {
                ne0 listener = (ne0) this.target;
                // A missing ConnectivityManager, or a SecurityException while reading the active
                // network, leaves the code at 0.
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
                // Maps the active connection to a network type code.
                int networkType = 0;
                resolve: {
                    if (connectivity == null) {
                        break resolve;
                    }
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivity.getActiveNetworkInfo();
                    } catch (SecurityException e) {
                        break resolve;
                    }
                    // No active network, or one that is not connected, gives 1.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                        break resolve;
                    }
                    // Types 1, 6 and 9 map directly to 2, 5 and 7. Any type other than 0, 4 or 5
                    // gives 8, and only those three types go on to the subtype switch.
                    int type = activeNetworkInfo.getType();
                    if (type == 1) {
                        networkType = 2;
                        break resolve;
                    }
                    if (type == 6) {
                        networkType = 5;
                        break resolve;
                    }
                    if (type == 9) {
                        networkType = 7;
                        break resolve;
                    }
                    if (type != 0 && type != 4 && type != 5) {
                        networkType = 8;
                        break resolve;
                    }
                    // Subtypes 1 and 2 give 3, the long listed group gives 4, 13 gives 5, 18 gives
                    // 2, and any unlisted subtype gives 6. For example, type 0 with subtype 13
                    // yields 5, the value the step below treats specially.
                    switch (activeNetworkInfo.getSubtype()) {
                        case 1:
                        case 2:
                            networkType = 3;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            networkType = 4;
                            break;
                        case 13:
                            networkType = 5;
                            break;
                        case 18:
                            networkType = 2;
                            break;
                        // Subtype 20 yields 9 only when wi0.a is at least 29; otherwise the code
                        // stays 0.
                        case 20:
                            if (wi0.a >= 29) {
                                networkType = 9;
                            }
                            break;
                        default:
                            networkType = 6;
                            break;
                    }
                }
                // When wi0.a is at least 31 and the code is 5, the value is not reported here
                // directly. A dd0 wrapping the listener is registered as a telephony callback and
                // unregistered right away, and only a failure reports 5 as a fallback.
                if (wi0.a >= 31 && networkType == 5) {
                    try {
                        TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone");
                        if (telephony == null) {
                            // A missing TelephonyManager throws a NullPointerException, which the
                            // RuntimeException handler catches, so the listener still receives 5.
                            throw null;
                        }
                        dd0 callback = new dd0(listener);
                        telephony.registerTelephonyCallback(context.getMainExecutor(), callback);
                        telephony.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException e) {
                        ne0.g(listener, 5);
                    }
                } else {
                    ne0.g(listener, networkType);
                }
                return;
            }
            case 4:
                // Skips the sticky broadcast replayed at registration, so only changes after
                // registering reach the handler.
                if (!isInitialStickyBroadcast()) {
                    ls handler = (ls) this.target;
                    handler.i(zg1.c(context, intent, (wf0) handler.i, (ob1) handler.h));
                }
                return;
            case 5: {
                // Both dereferences throw a NullPointerException on a null context or intent
                // before any work is done.
                context.getClass();
                intent.getClass();
                // A missing extra gives -1, which matches no pending entry, so the broadcast is
                // ignored.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                com.dralanix.uniwebview.e1_2 downloads = (com.dralanix.uniwebview.e1_2) this.target;
                Context activity = (Activity) downloads.b;
                HashMap pending = (HashMap) downloads.f;
                // get boxes the long to a Long, the same key type the remove below uses; unknown
                // ids are ignored.
                com.dralanix.uniwebview.k0_2 request = (com.dralanix.uniwebview.k0_2) pending.get(downloadId);
                if (request != null) {
                    String identifier = request.a;
                    String fileName = request.b;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Object downloadService = context.getSystemService("download");
                    boolean isDownloadManager = downloadService instanceof DownloadManager;
                    String path = "";
                    String resultCode;
                    // resultCode is "0" when the row's status is 8, and the row's reason column as
                    // text for any other status. It is "-1" when no row is found or the download
                    // service is not a DownloadManager; path stays empty unless the download
                    // succeeded.
                    if (isDownloadManager) {
                        Cursor cursor = ((DownloadManager) downloadService).query(query);
                        if (cursor.moveToFirst()) {
                            if (cursor.getInt(cursor.getColumnIndex("status")) == 8) {
                                Toast.makeText(activity, context.getResources().getString(R.string.DOWNLOAD_COMPLETED), 0)
                                        .show();
                                // The path is built from the activity's external downloads
                                // directory plus the request's file name; the file itself is not
                                // checked.
                                path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
                                        .getAbsolutePath();
                                path.getClass();
                                resultCode = "0";
                            } else {
                                resultCode = String.valueOf(cursor.getInt(cursor.getColumnIndex("reason")));
                            }
                        } else {
                            resultCode = "-1";
                        }
                        cursor.close();
                    } else {
                        resultCode = "-1";
                    }
                    // Only requests with c set are reported, as event code 8 addressed by
                    // downloads.c. TypedCallbacks.d, one implementation of f1_2, turns code 8 into
                    // a FileDownloadFinished message.
                    if (request.c) {
                        MultiStateHandler response = new MultiStateHandler(identifier, resultCode, path, null);
                        ((com.dralanix.uniwebview.f1_2) downloads.d).d((String) downloads.c, 8, response);
                    }
                    // The entry is removed whether or not it was reported, so a repeated broadcast
                    // for the same id does nothing.
                    pending.remove(Long.valueOf(downloadId));
                }
                return;
            }
            case 6:
                // A null intent is dropped.
                if (intent != null) {
                    ((IntentHandler) this.target).handle(intent);
                }
                return;
            case 7:
                ((iw) this.target).g();
                return;
            default: {
                // A null target means the sync already ran and the receiver unregistered, so
                // leftover broadcasts do nothing.
                tx owner = (tx) this.target;
                if (owner != null) {
                    ConnectivityManager connectivity = (ConnectivityManager) owner.a().getSystemService("connectivity");
                    NetworkInfo activeNetworkInfo;
                    if (connectivity != null) {
                        activeNetworkInfo = connectivity.getActiveNetworkInfo();
                    } else {
                        activeNetworkInfo = null;
                    }
                    // Only a connected network triggers the sync; a disconnect leaves the receiver
                    // registered to wait for the next change.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        if (Log.isLoggable("FirebaseInstanceId", 3)) {
                            Log.d("FirebaseInstanceId", "Connectivity changed. Starting background sync.");
                        }
                        tx current = (tx) this.target;
                        ((FirebaseInstanceId) current.d).getClass();
                        // Starts the sync with 0L, then unregisters and clears target, so the sync
                        // is started once per registration.
                        FirebaseInstanceId.e(current, 0L);
                        ((tx) this.target).a().unregisterReceiver(this);
                        this.target = null;
                    }
                }
                return;
            }
        }
    }

    /**
     * Must run after target holds a tx, because it registers on that tx's context for connectivity
     * changes. The kind must fall outside 0 to 7 so that onReceive reaches the branch handling
     * those changes.
     */
    public void register() {
        InstanceIdStore store = FirebaseInstanceId.i;
        if (Log.isLoggable("FirebaseInstanceId", 3)) {
            Log.d("FirebaseInstanceId", "Connectivity change received registered");
        }
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        ((tx) this.target).a().registerReceiver(this, intentFilter);
    }
}
