/*
 * Full-screen activity that shows support pages in a WebView. onCreate restores a
 * SupportViewConfiguration and applies orientation, colors and status bar style from
 * ConfigPreferences. It then wires the WebView to its custom clients and a JavaScript bridge,
 * records itself in ElmerenSdk.supportActivityRef and requests window insets. sendInsets needs
 * insets to be set first: its first such call loads the page with a form POST, and later calls
 * push new insets into the page through JavaScript once pageReady is true. onActivityResult hands
 * picked files back to a waiting file chooser callback.
 */
package com.elmeren.sdk.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.support.CloseClickListener;
import app.support.JsBridge;
import app.support.SupportChromeClient;
import app.support.SupportWebViewClient;
import app.support.WindowInsetsListener;

public class SupportViewActivity extends Activity {
    public WebView webView;
    public RelativeLayout errorLayout;
    public ProgressBar progressSpinner;
    public ImageView closeButton;
    /**
     * Raw pixel insets; sendInsets divides them by the display density before sending.
     */
    public Rect insets;
    /**
     * Set once the page POST is issued, so the page is loaded only one time per activity.
     */
    public boolean initialLoadDone = false;
    /**
     * Until this is true, later insets changes are not passed to the page.
     */
    public boolean pageReady = false;
    public SupportViewConfiguration configuration;
    /**
     * Waiting file chooser callback; onActivityResult answers it and clears it so it fires at most
     * once.
     */
    public ValueCallback filePathCallback;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing while insets is null. Each side is sent in dp: a top of 96 px at density 3.0 is
     * sent as 32.0. If building the JSON fails, the error is logged and whatever was already
     * filled in is still used.
     */
    public final void sendInsets() {
        if (insets != null) {
            JSONObject insetsJson = new JSONObject();
            try {
                float density = getResources().getDisplayMetrics().density;
                insetsJson.put("left", insets.left / density);
                insetsJson.put("top", insets.top / density);
                insetsJson.put("right", insets.right / density);
                insetsJson.put("bottom", insets.bottom / density);
            } catch (Exception e) {
                ElmerenSdk.logError("Failed to generate insets JSON", e);
            }

            // The flag is set before the POST so that a second call cannot start another load.
            if (!initialLoadDone) {
                String insetsStr = insetsJson.toString();
                initialLoadDone = true;
                // configuration.getPath() is appended directly after "/sdk", so it needs its own
                // leading slash.
                String url = "https://" + configuration.getDomain() + "/sdk" + configuration.getPath();
                String userLanguage = Locale.getDefault().getLanguage();
                HashMap<String, String> postData = new HashMap<>();
                postData.put("token", configuration.getToken());
                postData.put("deviceId", configuration.getDeviceId());
                postData.put("domain", configuration.getDomain());
                postData.put("userLanguage", userLanguage);
                postData.put("metadata", configuration.getMetadataJson());
                if (configuration.getLanguage() != null) {
                    postData.put("language", configuration.getLanguage());
                }
                if (insetsStr != null) {
                    postData.put("insets", insetsStr);
                }
                if (!ElmerenSdk.isSupported()) {
                    postData.put("unsupported", "true");
                }
                // Push details are sent only when both the token and the registration id are
                // known.
                if (ElmerenSdk.pushToken != null && ElmerenSdk.pushRegistrationId != null) {
                    postData.put("pushToken", ElmerenSdk.pushToken);
                    postData.put("pushTokenType", ElmerenSdk.pushRegistrationId);
                }

                // Builds a form-urlencoded body of key=value pairs joined by "&". HashMap order is
                // unspecified, so the field order can vary between loads.
                StringBuilder postBuilder = new StringBuilder();
                for (Map.Entry<String, String> entry : postData.entrySet()) {
                    if (postBuilder.length() > 0) {
                        postBuilder.append("&");
                    }
                    try {
                        postBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        postBuilder.append("=");
                        postBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        ElmerenSdk.logError("Encoding Error", e);
                    }
                }
                webView.postUrl(url, postBuilder.toString().getBytes(StandardCharsets.UTF_8));
            } else if (pageReady) {
                try {
                    // The JSON object is spliced into the call as a literal, for example
                    // window.elmeren.updateSafeAreaInsets({"left":0,"top":32,"right":0,"bottom":16}).
                    String script = "window.elmeren.updateSafeAreaInsets(" + insetsJson + ")";
                    webView.evaluateJavascript(script, null);
                } catch (Exception e) {
                    ElmerenSdk.logError("Failed to update insets", e);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 100 is handled, and only while a chooser callback is waiting.
        if (requestCode == 100 && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive in ClipData; otherwise the single result comes from
                // getData or, failing that, from the data string.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        results = new Uri[] { uri };
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null && !dataString.isEmpty()) {
                            results = new Uri[] { Uri.parse(dataString) };
                        }
                    }
                }
            }
            // A cancelled or empty result delivers null, which WebView treats as no file chosen.
            // The callback is then dropped so it is not called twice.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks for fresh insets after rotation or other configuration changes, so the page gets
        // updated safe areas.
        getWindow().getDecorView().requestApplyInsets();
    }

    @SuppressLint({"SetJavaScriptEnabled", "SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras class loader must know SupportViewConfiguration to unparcel it. API 33 and
        // later use the typed getter, and older versions use the untyped one.
        getIntent().setExtrasClassLoader(SupportViewConfiguration.class.getClassLoader());
        configuration = Build.VERSION.SDK_INT >= 33
                        ? getIntent().getParcelableExtra("config", SupportViewConfiguration.class)
                        : getIntent().getParcelableExtra("config");

        // Falls back to the copy stored by onSaveInstanceState when the activity is recreated.
        if (configuration == null && savedInstanceState != null) {
            configuration =
                    (SupportViewConfiguration) savedInstanceState.getParcelable("config");
        }

        // Without a configuration, the activity cancels and returns before inflating any views.
        if (configuration == null) {
            ElmerenSdk.logWarning(
                    "Missing SupportViewConfiguration from intent extras or saved instance state. Finishing."
            );
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // An explicit orientation wins. Otherwise large and extra-large screens may rotate freely,
        // while smaller ones are locked to portrait.
        Integer orientation = configuration.getOrientation();
        if (orientation != null) {
            setRequestedOrientation(orientation);
        } else {
            boolean isTabletConfig = (getResources().getConfiguration().screenLayout &
                                      Configuration.SCREENLAYOUT_SIZE_MASK) >=
                                     Configuration.SCREENLAYOUT_SIZE_LARGE;
            if (!isTabletConfig) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
        // Immersive sticky flags hide the navigation bar and lay content out behind it; the
        // pre-API-30 status bar code below adds to these bits instead of replacing them.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        setContentView(R.layout.activity_support_view);

        // Initialize views
        RelativeLayout layout = findViewById(R.id.root_layout);
        webView = findViewById(R.id.webview);
        progressSpinner = findViewById(R.id.progress_spinner);
        errorLayout = findViewById(R.id.error_connection);
        closeButton = findViewById(R.id.close_button);
        ImageView errorIcon = findViewById(R.id.error_icon);
        TextView errorText = findViewById(R.id.error_text);

        // Colors are read as ints saved by putIntConfig. A missing or unparsable value falls back
        // to black for text and accent and white for the background.
        ConfigPreferences preferences = new ConfigPreferences(this);
        int textColor = preferences.getIntConfig(Color.BLACK, "textColor");
        int accentColor = preferences.getIntConfig(Color.BLACK, "accentColor");
        int backgroundColor = preferences.getIntConfig(Color.WHITE, "backgroundColor");
        layout.setBackgroundColor(backgroundColor);
        progressSpinner.setIndeterminateTintList(ColorStateList.valueOf(textColor));
        errorIcon.setImageTintList(ColorStateList.valueOf(accentColor));
        errorText.setTextColor(textColor);
        closeButton.setImageTintList(ColorStateList.valueOf(accentColor));

        // Reads the raw key that putStatusBarStyle writes, with "dark" as the default. A "dark"
        // style turns on the light-status-bar appearance, which draws dark icons; "light" turns it
        // off.
        String statusBarStyle = preferences.preferences.getString("config.statusBarStyle", "dark");
        boolean isDarkStatusBar = statusBarStyle.equals("dark");
        if (getWindow() != null) {
            // API 30 and later change only that appearance bit, through the mask. Older versions
            // toggle the flag inside the current visibility, so the immersive flags set above are
            // kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.setSystemBarsAppearance(
                        isDarkStatusBar ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
            } else {
                int currentVisibility = getWindow().getDecorView().getSystemUiVisibility();
                if (isDarkStatusBar) {
                    currentVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    currentVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                getWindow().getDecorView().setSystemUiVisibility(currentVisibility);
            }
        }

        closeButton.setOnClickListener(new CloseClickListener());
        webView.setWebViewClient(new SupportWebViewClient(this)); // Custom client
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes JsBridge to page scripts as window.Android.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.setWebChromeClient(new SupportChromeClient(this));

        // A weak reference lets the SDK reach the open activity without keeping it alive after it
        // is destroyed.
        ElmerenSdk.supportActivityRef = new WeakReference<>(this);
        progressSpinner.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        // Handle insets (edge-to-edge)
        getWindow().getDecorView().setOnApplyWindowInsetsListener(
            new WindowInsetsListener(this)
        );

        // Trigger an initial insets application
        getWindow().getDecorView().requestApplyInsets();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the configuration so onCreate can restore it from savedInstanceState.
        outState.putParcelable("config", configuration);
    }
}
