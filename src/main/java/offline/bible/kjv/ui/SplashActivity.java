/*
 * Shows the splash screen, records device and permission facts, and after a delay opens either
 * MainActivity or the UnderstMothe screen. onCreate reads stored counters and modes, marks devices
 * where an autostart intent resolves or that are Xiaomi, and, when online, posts a config request
 * whose response reaches applyRemoteConfig. applyRemoteConfig stores the values, updates the
 * routing modes in memory and then asks Play for an immediate update, which can set
 * resolvingUpdate. scheduleCheck polls until startup is ready, then proceedAfterAd may show an ad
 * before startTargetActivity. onPause removes the pending poll and onResume posts it again.
 */
package offline.bible.kjv.ui;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.BibleApp;
import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.push.PushMessagingService;
import offline.bible.kjv.covetouheld.UnderstMothe;

import app.bible.storage.ConfigFetchTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements InstallReferrerStateListener, InstallStateUpdatedListener {

    /**
     * Set true only after the immediate update flow starts; while true, onResume skips
     * handleReturn and onCreate skips the first scheduleCheck.
     */
    private boolean resolvingUpdate;
    private boolean referrerStarted;
    private AppUpdateManager appUpdateManager;
    /**
     * Request code passed to startUpdateFlowForResult, so the update flow's result comes back
     * under this value.
     */
    private final int updateRequestCode = 454252673;
    private final int fallbackCode = 2;
    private InstallReferrerClient referrerClient;
    /**
     * Runs the delayed routing checks on the thread that created the activity; it holds the
     * activity only through a WeakReference.
     */
    private final WeakHandler handler;
    public RequestQueue requestQueue;
    /**
     * Latest runnable built by scheduleCheck; onPause and onDestroy remove it, and onResume posts
     * it again.
     */
    private Runnable postDownloadWork;
    /**
     * Counts polls that found startup not ready; from the fifth such poll on, BibleApp.canContinue
     * is forced true.
     */
    private int waitRetries;

    /**
     * isChinese is set when any autostart intent resolves; isXiaomi comes from
     * settings.isXiaomiDevice. Both are forwarded to the next screen.
     */
    private boolean isChinese, isXiaomi;
    /**
     * Permission results forwarded as intent extras; they stay false unless checkPermissions runs.
     */
    private boolean permLocation, permState, permOverlay, permChinese, permXiaomi;
    /**
     * findMode and stateMode choose which permissions matter for routing; permTimes counts how
     * often the permission screen was opened and is saved as "timesPerm"; splashMode 1 turns on
     * the splash ad.
     */
    private int findMode, stateMode, permTimes, fontSize, splashMode;

    /**
     * Read from "neverPermissions"; onCreate saves true below Android M, so those devices never
     * take the permission route.
     */
    private boolean neverAskPermissions;

    public SplashActivity() {
        this.isChinese = false;
        this.isXiaomi = false;
        this.waitRetries = 0;
        // The handler is built with the activity, so its weak reference points at this instance.
        this.handler = new WeakHandler(this);
    }

    private static class WeakHandler extends Handler {
        private final WeakReference<SplashActivity> activity;

        public WeakHandler(SplashActivity activity) {
            this.activity = new WeakReference<>(activity);
        }
    }

    /**
     * Starts the update only when one is available and the IMMEDIATE type is allowed. If the
     * intent fails to send, resolvingUpdate keeps its old value; when no update applies it is
     * cleared.
     */
    private void handleUpdateResult(AppUpdateInfo appUpdateInfo) {
        boolean canStart = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
        if (canStart) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode);
                resolvingUpdate = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            resolvingUpdate = false;
        }
    }

    /**
     * Target 1 opens MainActivity and target 2 opens UnderstMothe; any other value builds no
     * intent, so nothing starts and the splash is not finished. The permission and device flags
     * travel as extras.
     */
    private void startTargetActivity(int target) {
        Intent nextIntent = null;
        if (target == 1) {
            nextIntent = new Intent(this, MainActivity.class);
        } else if (target == 2) {
            nextIntent = new Intent(this, UnderstMothe.class);
        }
        if (nextIntent != null) {
            nextIntent.putExtra("Perm_Location", permLocation);
            nextIntent.putExtra("Perm_State", permState);
            nextIntent.putExtra("Perm_Overlay", permOverlay);
            nextIntent.putExtra("Perm_Chinese", permChinese);
            nextIntent.putExtra("Is_Chinese", isChinese);
            nextIntent.putExtra("Perm_Xiaomi", permXiaomi);
            nextIntent.putExtra("Is_Xiaomi", isXiaomi);
            nextIntent.putExtra("ncqfrhDignity", "Splash");
            startActivity(nextIntent);
            finish();
        }
    }

    /**
     * The ad shows only when splashMode is 1, ads are enabled and the application is a BibleApp;
     * the ad callback then starts the target. In every other case the target starts at once.
     */
    private void proceedAfterAd(final int target) {
        final Application app = getApplication();
        if (splashMode == 1 && BibleApp.adsEnabled) {
            if (app instanceof BibleApp) {
                ((BibleApp) app).showSplashAd(this, () -> {
                    startTargetActivity(target);
                });
            } else {
                startTargetActivity(target);
            }
        } else {
            startTargetActivity(target);
        }
    }

    /**
     * Each call builds a new runnable, replaces postDownloadWork and posts it after delay
     * milliseconds. A poll that finds startup not ready calls this again with 1500 ms, so the
     * check repeats until it can route.
     */
    private void scheduleCheck(int delay) {
        postDownloadWork = new Runnable() {
            @Override
            public void run() {
                // Routing waits until the "igloriouSadduce" flag or BibleApp.startupDone is true,
                // and BibleApp.canContinue is also true.
                if ((preferences.getBoolean("igloriouSadduce", false) || BibleApp.startupDone) && BibleApp.canContinue) {
                    // Any clause sends the user to the main screen. Example: findMode 1, stateMode
                    // 1, overlay denied, permTimes 0 matches none, so route 2 runs and permTimes
                    // becomes 1. The next launch does the same and saves 2. From the third launch
                    // on, permTimes >= 2 sends the user to route 1.
                    if ((permLocation && permState && permOverlay && !isChinese && !isXiaomi) || neverAskPermissions || permTimes >= 2 ||
                            (findMode == 0 && stateMode == 0) ||
                            (findMode == 0 && stateMode == 1 && permState && permOverlay) ||
                            (findMode == 1 && stateMode == 0 && permLocation) ||
                            (permLocation && permState && permOverlay && permChinese && permXiaomi)) {
                        proceedAfterAd(1);
                    } else {
                        proceedAfterAd(2);
                        // The count is raised right after proceedAfterAd returns, so it is saved
                        // even while a splash ad is still showing.
                        permTimes++;
                        preferences.edit().putInt("timesPerm", permTimes).apply();
                    }
                } else {
                    // Stop waiting after a few retries
                    waitRetries++;
                    // Forcing canContinue only unblocks routing once the startup half of the
                    // condition is also true.
                    if (waitRetries > 4) BibleApp.canContinue = true;
                    scheduleCheck(1500);
                }
            }
        };
        handler.postDelayed(postDownloadWork, delay);
    }

    /**
     * Location and state are marked granted without a check; only the overlay, Chinese and Xiaomi
     * results come from settings.
     */
    private void checkPermissions() {
        permLocation = true;
        permState = true;

        // && binds tighter than ||, so this reads as "not needed, or Android M+ and granted". The
        // SDK check keeps canDrawOverlays, an API 23 call, from running on older versions.
        permOverlay = !settings.needsOverlayPermission(activeContext) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activeContext);

        // permChinese and permXiaomi are checked only on matching devices and otherwise stay
        // false.
        if (isChinese) {
            permChinese = settings.hasChinesePermission(activeContext);
        }

        if (isXiaomi) {
            permXiaomi = settings.hasXiaomiPermission(activeContext);
        }
    }

    @Override
    public void onStateUpdate(InstallState installState) {
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Every response code ends the connection. Only OK reads the referrer.
        if (referrerClient.isReady() && referrerStarted && referrerClient != null) {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        if (response != null) {
                            String referrer = response.getInstallReferrer();
                            if (preferences != null) {
                                // Saves the raw referrer string under "installReferer".
                                preferences.edit().putString("installReferer", referrer).apply();
                            }
                        }
                    } catch (RemoteException e) {
                        if (analytics != null) {
                            analytics.logEvent(activeContext, "Install referer", "Error", String.valueOf(e));
                        }
                        e.printStackTrace();
                    }
                    referrerClient.endConnection();
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    referrerClient.endConnection();
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    referrerClient.endConnection();
                    break;
                default:
                    referrerClient.endConnection();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        settings.applyWindowStyle(activeContext, getWindow());
        // Reset to 0 so the first onResume after creation skips handleReturn; onStop sets it to 1.
        BibleApp.splashStopped = 0;
        BibleApp.flagG = true;

        // Saved before neverAskPermissions is read below, so the same launch already skips the
        // permission route.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            preferences.edit().putBoolean("neverPermissions", true).apply();
        }

        // Loads the stored key into the shared static, with "DEFAULT" when none is saved; onResume
        // writes the current key back.
        BibleApp.sharedKey = preferences.getString("xmusiciaCentur", "DEFAULT");
        int timesApp = preferences.getInt("timesApp", 0);
        timesApp++;
        preferences.edit().putInt("timesApp", timesApp).apply();
        permTimes = preferences.getInt("timesPerm", 0);
        neverAskPermissions = preferences.getBoolean("neverPermissions", false);
        // Each default comes from a string resource parsed as an int, used only when nothing is
        // saved yet.
        findMode = preferences.getInt("find", Integer.parseInt(getString(R.string.wbelongPverz)));
        stateMode = preferences.getInt("state", Integer.parseInt(getString(R.string.eneighXmgip)));
        fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));
        splashMode = preferences.getInt("splash", Integer.parseInt(getString(R.string.ypartaFilthi)));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String extraData = extras.getString("Action");
            // When the intent has no "Action" string, null is stored, and SharedPreferences treats
            // putString with null as removing the key.
            preferences.edit().putString("ExtraData", extraData).apply();
        }

        if (analytics != null) {
            analytics.logScreen(this, "Splash");
        }

        // Stops at the first intent that resolves to an activity; one match is enough to mark the
        // device.
        for (Intent intent : settings.autostartIntents) {
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                isChinese = true;
                preferences.edit().putBoolean("is_chinese", true).apply();
                break;
            }
        }

        if (settings.isXiaomiDevice()) {
            isXiaomi = true;
            preferences.edit().putBoolean("is_xiaomi", true).apply();
        }

        settings.initialize(BibleApp.getAppContext());

        // Analytics setup, the config request, push token registration and ConfigFetchTask all run
        // only when online.
        if (settings.isOnline(this)) {
            if (analytics != null) {
                analytics.initialize(getApplicationContext());
                analytics.startTracking(getApplicationContext());
            }
            settings.initOnlineServices(getApplicationContext());
            // The config URL is the base URL plus the package name plus ".json", sent as a POST
            // whose single form field "request" carries the encoded device data from getParams.
            String url = getResources().getString(R.string.config_base_url) + getPackageName() + ".json";
            StringRequest configRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response_save) {
                    try {
                        // Percent-encodes the text as ISO-8859-1 and decodes it as UTF-8, so
                        // characters Volley decoded one byte each are reread as UTF-8 sequences.
                        String response_decode = URLDecoder.decode(URLEncoder.encode(response_save, "iso8859-1"), "UTF-8");
                        applyRemoteConfig(response_decode);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        analytics.logEvent(activeContext, "Message", "Error", String.valueOf(e));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    analytics.logEvent(activeContext, "Json", "Read", "Error: " + error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("request", settings.encodeRequest(settings.buildRequestData(activeContext)));
                    return params;
                }
            };
            // 12.5 second timeout, no retries and no backoff, so a slow server yields one error
            // callback and no config.
            configRequest.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0f));
            // Tag used by cancelAll in onDestroy to drop this request if it is still pending.
            configRequest.setTag(SplashActivity.class);
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(configRequest);
            PushMessagingService.getInstance().registerToken(getApplicationContext());
            ConfigFetchTask remoteConfig;
            remoteConfig = new ConfigFetchTask(this);
            remoteConfig.execute();
        }

        // First routing poll after 3 seconds. resolvingUpdate is normally still false here,
        // because the update check starts only after the config response.
        if (!resolvingUpdate) scheduleCheck(3000);

        boolean needListPermission;
        needListPermission = false;
        // A permission check is needed when either remote mode is 1, or a Chinese or Xiaomi device
        // lacks its special permission.
        if (((findMode == 1) || (stateMode == 1))) {
            needListPermission = true;
        } else if (!settings.hasChinesePermission(activeContext) && isChinese) {
            needListPermission = true;
        } else if (!settings.hasXiaomiPermission(activeContext) && isXiaomi) {
            needListPermission = true;
        }

        if (!neverAskPermissions && needListPermission) {
            checkPermissions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending poll stops a destroyed activity from routing or from posting
        // further polls.
        if (handler != null && postDownloadWork != null)
            handler.removeCallbacks(postDownloadWork);
        if (requestQueue != null) {
            // Stops the queue and cancels the config request by its tag, so applyRemoteConfig is
            // not called after destroy.
            requestQueue.stop();
            requestQueue.cancelAll(SplashActivity.class);
        }
        settings.setActivityVisible(false, this);
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The poll is removed while paused; onResume posts it again.
        if (handler != null && postDownloadWork != null)
            handler.removeCallbacks(postDownloadWork);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale from the stored digits, e.g. fontSize 2 gives "1.2f" (1.2) and 15 gives
        // "1.15f" (1.15); Float.parseFloat accepts the trailing f.
        String fontScale = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("xmusiciaCentur", settings.encodeKey(settings.currentKey()));
        editor.apply();

        // Runs only when returning after onStop, and not while an immediate update is running.
        if (BibleApp.splashStopped == 1 && !resolvingUpdate)
            settings.handleReturn(this, "Splash");
        // the check removed at the pause waits again
        if (handler != null && postDownloadWork != null) {
            // Removing first keeps just one copy queued, so each resume restarts the full 3 second
            // wait.
            handler.removeCallbacks(postDownloadWork);
            handler.postDelayed(postDownloadWork, 3000);
        }

        if (settings.shouldFinish(this))
            finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The referrer client is built and connected only when settings reports that the referrer
        // is still needed; the result comes back in onInstallReferrerSetupFinished.
        if (settings.needsInstallReferrer(getApplicationContext())) {
            referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
            try {
                referrerClient.startConnection(this);
                referrerStarted = true;
            } finally {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Referer", "Error", "No");
                }
            }
        }
        if (settings.shouldFinish(this))
            finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the splash as stopped, so the next onResume calls handleReturn.
        BibleApp.splashStopped = 1;
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(this);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    /**
     * Parses the decoded config JSON, saves each value to preferences and updates splashMode,
     * findMode and stateMode for the pending routing poll. It then starts the Play update check,
     * whatever the parse outcome.
     */
    public void applyRemoteConfig(String response_decode) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject parent = new JSONObject(response_decode);
            // An empty object stores nothing and goes straight to the update check.
            if (parent.length() != 0) {
                String isPurchased = null;
                String nativeAds = null;
                String intersAds = null;
                String exitsAds = null;
                String findLocation = null;
                String buttonToolbar = null;
                String buttonPopup = null;
                String stateMode = null;
                String buttonStore = null;
                String videoAds = null;
                String shortcutAds = null;
                String tollPrompt = null;
                String callPrompt = null;
                String firstInter = null;
                String otherInter = null;
                String splashValue = null;
                String rememberVal = null;
                String canUseBuy = null;
                // Keys are read in order; the first missing key stops reading the rest
                try {
                    // Example: when "state" is missing, run through nat are set, while state and
                    // every later key stay null and are skipped below.
                    isPurchased = String.valueOf(parent.get("run"));
                    nativeAds = String.valueOf(parent.get("natives"));
                    intersAds = String.valueOf(parent.get("inters"));
                    exitsAds = String.valueOf(parent.get("exits"));
                    findLocation = String.valueOf(parent.get("find"));
                    buttonToolbar = String.valueOf(parent.get("toolbar"));
                    buttonPopup = String.valueOf(parent.get("nat"));
                    stateMode = String.valueOf(parent.get("state"));
                    buttonStore = String.valueOf(parent.get("store"));
                    videoAds = String.valueOf(parent.get("video"));
                    shortcutAds = String.valueOf(parent.get("shortcut"));
                    tollPrompt = String.valueOf(parent.get("tool_prompt"));
                    callPrompt = String.valueOf(parent.get("call_prompt"));
                    firstInter = String.valueOf(parent.get("first_inter"));
                    otherInter = String.valueOf(parent.get("other_inter"));
                    splashValue = String.valueOf(parent.get("splash"));
                    rememberVal = String.valueOf(parent.get("remember"));
                    canUseBuy = String.valueOf(parent.get("shop"));
                } catch (final JSONException e) {
                    if (analytics != null) {
                        analytics.logEvent(activeContext, "Parse json", "Error", String.valueOf(e));
                    }
                    e.printStackTrace();
                }

                // Only the exact string "1" marks the app as purchased; any other value stores
                // false.
                if (isPurchased != null) {
                    if (isPurchased.equals("1")) {
                        editor.putBoolean("isPurchased", true).apply();
                    } else {
                        editor.putBoolean("isPurchased", false).apply();
                    }
                }

                // The field is updated before the stores, so a pending poll uses the remote ad
                // mode.
                if (splashValue != null) this.splashMode = Integer.parseInt(splashValue);
                // Each store is applied at once, so when a later Integer.parseInt fails, the
                // values already applied stay saved.
                if (nativeAds != null)
                    editor.putInt("natives", Integer.parseInt(nativeAds)).apply();
                if (intersAds != null)
                    editor.putInt("inters", Integer.parseInt(intersAds)).apply();
                if (exitsAds != null)
                    editor.putInt("exits", Integer.parseInt(exitsAds)).apply();
                if (buttonPopup != null)
                    editor.putInt("nat", Integer.parseInt(buttonPopup)).apply();
                if (buttonStore != null)
                    editor.putInt("store", Integer.parseInt(buttonStore)).apply();
                if (videoAds != null)
                    editor.putInt("video", Integer.parseInt(videoAds)).apply();
                if (shortcutAds != null)
                    editor.putInt("shortcut", Integer.parseInt(shortcutAds)).apply();
                if (buttonToolbar != null)
                    editor.putInt("toolbar", Integer.parseInt(buttonToolbar)).apply();
                if (tollPrompt != null)
                    editor.putInt("tool_prompt", Integer.parseInt(tollPrompt)).apply();
                if (callPrompt != null)
                    editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
                if (firstInter != null)
                    editor.putInt("first_inter", Integer.parseInt(firstInter)).apply();
                if (otherInter != null)
                    editor.putInt("other_inter", Integer.parseInt(otherInter)).apply();
                if (splashValue != null)
                    editor.putInt("splash", Integer.parseInt(splashValue)).apply();
                if (rememberVal != null)
                    editor.putInt("remember", Integer.parseInt(rememberVal)).apply();
                if (canUseBuy != null)
                    editor.putInt("canbuy", Integer.parseInt(canUseBuy)).apply();
                if (findLocation != null) {
                    editor.putInt("find", Integer.parseInt(findLocation)).apply();
                    // Updates routing in memory as well as in preferences, so the next poll sees
                    // the remote find mode.
                    findMode = Integer.parseInt(findLocation);
                }
                if (stateMode != null) {
                    editor.putInt("state", Integer.parseInt(stateMode)).apply();
                    // The local string named stateMode shadows the field, so this. is needed to
                    // set the int field.
                    this.stateMode = Integer.parseInt(stateMode);
                }
            }
        } catch (final JSONException | NumberFormatException e) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Parse json", "Error", String.valueOf(e));
            }
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Checks for an app update on Lollipop and above; on success, handleUpdateResult
            // decides whether to start the immediate flow.
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateResult);
        }
    }
}
