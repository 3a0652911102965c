/*
 * Bundles several unrelated roles into one class; the constructor used sets kind, and the six
 * Object fields are reinterpreted for each role. Built with no arguments (kind 1), it holds
 * drawable resource-ID tables that getTintList matches to pick the color state list for an
 * AppCompat drawable. Built from an activity, key, callback and request settings (kind 0), it
 * shows a download dialog, and DownloadConfirmListener uses its fields to enqueue and record the
 * download. Built from Firebase objects (kind 2), sendRpc fills a request bundle and sends it
 * through an RPC client. The seven-argument constructor feeds provide(), which assembles
 * components from nested providers. Each method casts the fields to the types its own role stores,
 * so callers must only use the methods that match how the instance was built.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import content.ColorResources;
import app.receivers.DispatchingReceiver;
import settings.BrandingSettings;

import com.garvenor.game5.R;
import com.google.android.gms.internal.ads.rd0;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import widget.ThemeColors;

public final class ComponentFactory implements components.ComponentProvider {
    // Selects which of this class's roles the instance serves; set by the constructor used.
    public final int kind;
    /**
     * The six Object fields change meaning with kind. For kind 1 they are int arrays of drawable
     * IDs. For kind 0 they are the activity, key, callback, request settings, download map and
     * receiver. For kind 2 they are Firebase objects. Otherwise they are the providers passed in.
     */
    public final Object checkableResIds;
    public final Object colorResIds;
    public final Object controlColorResIds;
    public final Object drawableResIds;
    public final Object tintListResIds;
    public final Object tintResIds;

    /**
     * Tint-table role. Each array groups drawables that share one tinting rule; getTintList reads
     * the control, tint-list and checkable tables.
     */
    public ComponentFactory() {
        this.kind = 1;
        this.colorResIds = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha,
                R.drawable.abc_ab_share_pack_mtrl_alpha};
        this.controlColorResIds = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
        this.tintResIds = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl_dark,
                R.drawable.abc_text_select_handle_middle_mtrl_dark, R.drawable.abc_text_select_handle_right_mtrl_dark,
                R.drawable.abc_text_select_handle_left_mtrl_light, R.drawable.abc_text_select_handle_middle_mtrl_light,
                R.drawable.abc_text_select_handle_right_mtrl_light};
        this.drawableResIds = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult};
        this.tintListResIds = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
        this.checkableResIds = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
    }

    /**
     * Download role. tintListResIds starts as an empty map that DownloadConfirmListener fills with
     * entries from enqueue id to DownloadTask. The receiver is handed this instance.
     */
    public ComponentFactory(Activity activity, String key, BridgeCallback callback, RequestSettings appManifest) {
        this.kind = 0;
        this.colorResIds = activity;
        this.controlColorResIds = key;
        this.tintResIds = callback;
        this.drawableResIds = appManifest;
        this.tintListResIds = new HashMap();
        this.checkableResIds = new DispatchingReceiver(this, 5);
    }

    /**
     * RPC role. The RpcClient is created once from the app context, so every sendRpc call on this
     * instance goes through the same client.
     */
    public ComponentFactory(FirebaseApp app, rd0 appMetadata, Provider userAgentProvider, Provider logTypeProvider, FirebaseInstallationsApi firebaseInstallationsApi) {
        this.kind = 2;
        rpc.RpcClient rpcClient = new rpc.RpcClient(app.getApplicationContext());
        this.colorResIds = app;
        this.controlColorResIds = appMetadata;
        this.tintResIds = rpcClient;
        this.drawableResIds = userAgentProvider;
        this.tintListResIds = logTypeProvider;
        this.checkableResIds = firebaseInstallationsApi;
    }

    /**
     * Provider role with a caller-chosen kind. provide() takes its first branch only for kind 3
     * and calls createAppComponent for any other value.
     */
    public ComponentFactory(holders.ValueHolder applicationHolder, components.CachedProvider primaryProvider, components.CachedProvider secondaryProvider, components.InstanceProvider settingsProvider, components.ComponentProvider nestedProvider, components.InstanceProvider lastProvider, int kind) {
        this.kind = kind;
        this.colorResIds = applicationHolder;
        this.controlColorResIds = primaryProvider;
        this.tintResIds = secondaryProvider;
        this.drawableResIds = settingsProvider;
        this.tintListResIds = nestedProvider;
        this.checkableResIds = lastProvider;
    }

    /**
     * Linear scan that returns on the first match. An empty array returns false.
     */
    public static boolean contains(int[] arr, int value) {
        for (int item : arr) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs kind 0, because it casts colorResIds to Activity. The single-line field starts with
     * the task's file name and the title shows the URL. OK passes the field, the task and this
     * factory to DownloadConfirmListener; Cancel only dismisses.
     */
    public final void showDownloadDialog(DownloadTask download) {
        EditText editText = new EditText((Activity) colorResIds);
        editText.setSingleLine();
        editText.setText(download.fileName);
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) colorResIds);
        builder.setTitle(download.url);
        builder.setMessage(((Activity) colorResIds).getResources().getString(R.string.DOWNLOAD_DESCRIPTION));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(true);
        WebViewUtils.addInputsToDialog(builder, new EditText[]{editText});
        builder.setPositiveButton(android.R.string.ok, new DownloadConfirmListener(editText, download, this));
        builder.setNegativeButton(android.R.string.cancel, new DismissClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Needs kind 2. It writes identity, version and auth entries into the caller's bundle in
     * place, then hands the bundle to the RPC client and returns that client's Task. The sender ID
     * is stored twice, under sender and under subtype.
     */
    public final Task sendRpc(String appId, String senderId, Bundle bundle, String scope) {
        bundle.putString("scope", scope);
        bundle.putString("sender", senderId);
        bundle.putString("subtype", senderId);
        bundle.putString("appid", appId);
        bundle.putString("gmp_app_id", ((FirebaseApp) this.colorResIds).getOptions().getApplicationId());
        rd0 metadata = (rd0) this.controlColorResIds;
        int gmsVersion;
        // The GMS package versionCode is cached on the metadata object under its lock. While the
        // cached value is 0, including when the package lookup returns null, every call queries it
        // again.
        synchronized (metadata) {
            if (metadata.c == 0) {
                PackageInfo packageInfo = metadata.c("com.google.android.gms");
                if (packageInfo != null) {
                    metadata.c = packageInfo.versionCode;
                }
            }
            gmsVersion = metadata.c;
        }
        bundle.putString("gmsv", Integer.toString(gmsVersion));
        bundle.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
        bundle.putString("app_ver", ((rd0) this.controlColorResIds).a());
        rd0 versionSource = (rd0) this.controlColorResIds;
        String versionName;
        synchronized (versionSource) {
            // The version name is also loaded lazily under the metadata lock, only when it is
            // still null.
            if (((String) versionSource.e) == null) {
                versionSource.d();
            }
            versionName = (String) versionSource.e;
        }
        bundle.putString("app_ver_name", versionName);
        String name = ((FirebaseApp) this.colorResIds).getName();
        // The app name is sent as a Base64 SHA-1 digest rather than in clear text. If SHA-1 is
        // unavailable, a placeholder string is sent instead.
        try {
            name = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(name.getBytes()), 11);
        } catch (NoSuchAlgorithmException e) {
            name = "[HASH-ERROR]";
        }
        bundle.putString("firebase-app-name-hash", name);
        // Tasks.await blocks until the installation token is ready, so this cannot run on the main
        // thread. A failed or empty token is only logged, and the request still goes out without
        // it.
        try {
            String authToken = ((installations.InstallationToken) Tasks.await(((FirebaseInstallationsApi) this.checkableResIds).a())).token;
            if (!TextUtils.isEmpty(authToken)) {
                bundle.putString("Goog-Firebase-Installations-Auth", authToken);
            } else {
                Log.w("FirebaseInstanceId", "FIS auth token is empty");
            }
        } catch (ExecutionException e2) {
            Log.e("FirebaseInstanceId", "Failed to get FIS auth token", e2);
        } catch (InterruptedException e3) {
            Log.e("FirebaseInstanceId", "Failed to get FIS auth token", e3);
        }
        bundle.putString("cliv", "fiid-21.1.0");
        logtype.LogTypeSource logTypeSource = (logtype.LogTypeSource) ((Provider) this.tintListResIds).get();
        useragent.UserAgentSource userAgentSource = (useragent.UserAgentSource) ((Provider) this.drawableResIds).get();
        // The log-type and client entries are added only when both providers return a value and
        // the log type is not 1.
        if (logTypeSource != null && userAgentSource != null) {
            int logType = ((logtype.LogTypeController) logTypeSource).getLogType();
            if (logType != 1) {
                bundle.putString("Firebase-Client-Log-Type", Integer.toString(util.Codes.encode(logType)));
                bundle.putString("Firebase-Client", userAgentSource.getUserAgent());
            }
        }
        return ((rpc.RpcClient) this.tintResIds).send(bundle);
    }

    @Override // components.ComponentProvider
    public final Object provide() {
        // Only kind 3 builds a FormBuilder from the resolved providers. Every other kind falls
        // through to createAppComponent, which casts the fields to providers.
        switch (this.kind) {
            case 3: {
                Application application = (Application) ((components.InstanceProvider) this.colorResIds).provide();
                components.AppConfig appConfig = (components.AppConfig) ((components.InstanceProvider) this.controlColorResIds).provide();
                components.StateStore stateStore = (components.StateStore) ((components.CachedProvider) this.tintResIds).provide();
                components.AppSettings appSettings = (components.AppSettings) ((components.InstanceProvider) this.drawableResIds).provide();
                components.ConfigLoader configLoader = (components.ConfigLoader) ((holders.ValueHolder) this.tintListResIds).value;
                BrandingSettings brandingSettings = (BrandingSettings) ((components.InstanceProvider) this.checkableResIds).provide();
                return new components.FormBuilder(application, stateStore, appSettings, configLoader, brandingSettings);
            }
            default:
                return createAppComponent();
        }
    }

    /**
     * ColorStateList takes the first matching state set, so disabled wins over pressed and
     * focused, and the empty set placed last supplies the default base color. Pressed and focused
     * share one value computed from the highlight and base colors.
     */
    public static ColorStateList createControlColorStateList(Context context, int baseColor) {
        int highlight = ThemeColors.getThemeColor(context, R.attr.colorControlHighlight);
        return new ColorStateList(new int[][]{ThemeColors.DISABLED_STATES, ThemeColors.PRESSED_STATES, ThemeColors.FOCUSED_STATES, ThemeColors.EMPTY_STATES}, new int[]{ThemeColors.getDisabledThemeColor(context, R.attr.colorButtonNormal), androidx.core.graphics.a_2.a(highlight, baseColor), androidx.core.graphics.a_2.a(highlight, baseColor), baseColor});
    }

    /**
     * Needs kind 1. It checks single drawables first, then the spinner pair, then the control,
     * tint-list and checkable tables, then the seek-bar thumb. A null return means no tint list
     * applies.
     */
    public final ColorStateList getTintList(Context context, int resId) {
        if (resId == R.drawable.abc_edit_text_material) {
            int marker = ColorResources.marker;
            return context.getColorStateList(R.color.abc_tint_edittext);
        }
        if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            int marker = ColorResources.marker;
            return context.getColorStateList(R.color.abc_tint_switch_track);
        }
        // Builds a three-entry list: disabled, checked and default thumb colors, in that order.
        if (resId == R.drawable.abc_switch_thumb_material) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors = ThemeColors.getThemeColorStateList(context, R.attr.colorSwitchThumbNormal);
            // A missing or stateless theme list is replaced by plain theme colors. A stateful list
            // supplies its own disabled and default colors, while the checked color comes from
            // colorControlActivated in both branches.
            if (thumbColors == null || !thumbColors.isStateful()) {
                states[0] = ThemeColors.DISABLED_STATES;
                colors[0] = ThemeColors.getDisabledThemeColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = ThemeColors.CHECKED_STATES;
                colors[1] = ThemeColors.getThemeColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATES;
                colors[2] = ThemeColors.getThemeColor(context, R.attr.colorSwitchThumbNormal);
            } else {
                states[0] = ThemeColors.DISABLED_STATES;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = ThemeColors.CHECKED_STATES;
                colors[1] = ThemeColors.getThemeColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATES;
                colors[2] = thumbColors.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        }
        if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return createControlColorStateList(context, ThemeColors.getThemeColor(context, R.attr.colorButtonNormal));
        }
        if (resId == R.drawable.abc_btn_borderless_material) {
            // Base color 0 has zero alpha, so the default state of a borderless button is fully
            // transparent.
            return createControlColorStateList(context, 0);
        }
        if (resId == R.drawable.abc_btn_colored_material) {
            return createControlColorStateList(context, ThemeColors.getThemeColor(context, R.attr.colorAccent));
        }
        // Either spinner drawable skips this block and falls through to the spinner tint list at
        // the end.
        if (resId != R.drawable.abc_spinner_mtrl_am_alpha && resId != R.drawable.abc_spinner_textfield_background_material) {
            if (contains((int[]) this.controlColorResIds, resId)) {
                return ThemeColors.getThemeColorStateList(context, R.attr.colorControlNormal);
            }
            if (contains((int[]) this.tintListResIds, resId)) {
                int marker = ColorResources.marker;
                return context.getColorStateList(R.color.abc_tint_default);
            }
            if (contains((int[]) this.checkableResIds, resId)) {
                int marker = ColorResources.marker;
                return context.getColorStateList(R.color.abc_tint_btn_checkable);
            }
            if (resId == R.drawable.abc_seekbar_thumb_material) {
                int marker = ColorResources.marker;
                return context.getColorStateList(R.color.abc_tint_seek_thumb);
            }
            return null;
        }
        int marker = ColorResources.marker;
        return context.getColorStateList(R.color.abc_tint_spinner);
    }

    /**
     * Mutates the drawable first when MutationCheck calls for it; Drawable.mutate stops the filter
     * from reaching drawables that share its state. A null mode becomes the default mode.
     */
    public static void tintDrawable(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (widget.MutationCheck.shouldMutate(drawable)) {
            drawable = drawable.mutate();
        }
        if (mode == null) {
            mode = widget.TintDefaults.DEFAULT_MODE;
        }
        PorterDuff.Mode defaultMode = widget.TintDefaults.DEFAULT_MODE;
        PorterDuffColorFilter colorFilter;
        // The filter comes from FilterCache while holding the TintDefaults class lock, so
        // concurrent callers reach the cache one at a time.
        synchronized (widget.TintDefaults.class) {
            colorFilter = widget.FilterCache.getFilter(color, mode);
        }
        drawable.setColorFilter(colorFilter);
    }

    /**
     * Resolves each dependency from the provider fields, then builds the AppComponent with the
     * shared main handler and background executor from Threads.
     */
    public final components.AppComponent createAppComponent() {
        Application application = (Application) ((components.InstanceProvider) this.colorResIds).provide();
        components.StateStore stateStore = (components.StateStore) ((components.CachedProvider) this.controlColorResIds).provide();
        Handler mainHandler = components.Threads.mainHandler;
        components.Checks.notNull(mainHandler);
        components.BackgroundExecutor executor = components.Threads.backgroundExecutor;
        components.Checks.notNull(executor);
        return new components.AppComponent(application, stateStore, mainHandler, executor, (components.Loader) ((components.InstanceProvider) this.tintResIds).provide(), ((components.SettingsProvider) (components.InstanceProvider) this.drawableResIds).provide(), (components.FormBuilder) ((providers.MemoizingProvider) this.tintListResIds).provide(), (components.AppSettings) ((components.InstanceProvider) this.checkableResIds).provide());
    }
}
