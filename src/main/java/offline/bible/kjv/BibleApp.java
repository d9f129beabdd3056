package offline.bible.kjv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.lang.reflect.Field;
import java.util.Date;

import app.bible.storage.AppHelper;
import app.bible.storage.Analytics;

/**
 * Application object that tracks started activities and, when the splash setting is on, shows
 * app-open ads as the process comes to the foreground.
 */
public class BibleApp extends androidx.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    public static boolean admobEnabled = false;
    public static boolean facebookEnabled = false;
    public static boolean activityVisible = false;
    public static boolean flagG = false;
    public static boolean canContinue = false;
    public static boolean startupDone = false;
    public static boolean databaseReady = false;
    public static boolean fullscreenAdsActive = false;
    public static boolean eighthFlag = false;
    public static boolean ninthFlag = false;
    public static boolean tenthFlag = false;
    public static boolean splashEnabled = false;
    public static boolean adsEnabled = false;
    public static boolean fullScreenAdShown = false;
    public static boolean adLoading = false;
    /**
     * Key handed to AppHelper decrypt when binding styled rows; null until assigned.
     */
    public static String sharedKey;
    private static Context appContext;
    public static int counterY = 0;
    public static int splashStopped = 0;
    public static int counter = 0;
    public static int backPressCount = 0;
    public static int chapterOpens = 0;
    public static int blessRetries = 0;
    public static int seventhCounter = 0;
    public static int eighthCounter = 0;
    public static int lastOrientation = 0;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;

    /**
     * Returns null for a null context, a missing ActivityManager, or when no running process
     * matches this pid.
     */
    private String getCurrentProcessName(final Context context) {
        if (context == null) return null;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext(){
        return appContext;
    }

    private int currentScreen;
    public int getScreen(){
        return this.currentScreen;
    }
    /**
     * Requires splashAds, which exists only if splash was enabled during onCreate.
     */
    public void showSplashAd(final Activity activity, final OnAdDismissedListener listener){
        this.splashAds.showInterstitial(activity, listener);
    }
    public void setScreen(final int s){
        this.currentScreen = s;
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle bundle) {}

    @Override
    public void onActivityDestroyed(final Activity activity) {}

    @Override
    public void onActivityPaused(final Activity activity) {}

    @Override
    public void onActivityResumed(final Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) {}

    private Activity pendingActivity;

    @Override
    public void onActivityStarted(final Activity activity) {
        // Remembers the latest started activity unless an ad is on screen; onMoveToForeground
        // consumes and clears it.
        if(splashEnabled) {
            if(!splashAds.adShowing) {
                pendingActivity = activity;
            }
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {}

    @Override
    public void onCreate() {
        super.onCreate();
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        registerActivityLifecycleCallbacks(this);
        appContext = getApplicationContext();
        // From API 28 each process using WebView needs its own data directory, set before that
        // process first uses WebView; non-main processes use their name as suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String processName = getCurrentProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        final String procName = getCurrentProcessName(this);
        // Preference setup runs only in the main process, whose name equals the package name.
        if(procName.equals(appContext.getPackageName())){
            prefs.initialize(appContext.getApplicationContext());
            prefs.prepare(appContext.getApplicationContext());
        }
        SharedPreferences sp = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The stored int wins; otherwise the string resource is parsed, so it must hold an
        // integer. Any nonzero value enables splash ads.
        splashEnabled = sp.getInt("splash", Integer.parseInt(getString(R.string.ypartaFilthi))) != 0;
        prefs.configure(appContext);
        // splashAds stays null when disabled, so its uses must sit behind splashEnabled. It is
        // built after appContext is set because its field initializer reads it.
        if(splashEnabled){
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            splashAds = new SplashAdManager();
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // force the overflow menu by clearing sHasPermanentMenuKey
            try {
                // Any reflection failure is ignored and the platform's menu key value stays.
                final ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception ex) {
            }
        }
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if(splashEnabled) {
            splashAds.showAdOnStart(pendingActivity);
            pendingActivity = null;
        }
    }

    public SplashAdManager splashAds;
    public interface OnAdDismissedListener {
        void onDismiss();
    }
    private class SplashAdManager {
        private final String splashAdUnitId = appContext.getResources().getString(R.string.ehundrePrepare);
        private com.google.android.gms.ads.appopen.AppOpenAd interstitialAd = null;
        private boolean splashLoading = false;
        private boolean adShowing = false;
        private long loadedTime = 0;
        public SplashAdManager() {
            BibleApp.adsEnabled = true;
        }
        private void showAdOnStart(final Activity activity){
            showInterstitial(activity, new OnAdDismissedListener() {
                @Override
                public void onDismiss() {}
            });
        }

        /**
         * Does nothing while an ad is showing, not even calling the listener. Without a fresh ad
         * the listener fires at once and a load starts for later.
         */
        private void showInterstitial(final Activity activity, final OnAdDismissedListener listener) {
            if (adShowing) {
                return;
            }
            if (!hasFreshAd()) {
                listener.onDismiss();
                loadSplashAd(activity);
                return;
            }
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdDismissedFullScreenContent() {
                    // Clearing the ad makes hasFreshAd false, so the next show starts a new load.
                    interstitialAd = null;
                    adShowing = false;
                    adLoading = false;
                    listener.onDismiss();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    interstitialAd = null;
                    adShowing = false;
                    listener.onDismiss();
                    adLoading = false;
                    analytics.logEvent(appContext, "Admob", "FullScreen", "Error: " + adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    fullScreenAdShown = true;
                    adLoading = false;
                }
            });
            // Set before show so calls arriving during display return early; dismiss and failure
            // callbacks both reset it.
            adShowing = true;
            interstitialAd.show(activity);
        }

        private void loadSplashAd(final Context context) {
            // At most one load in flight; splashLoading is reset on success and on failure.
            if (!splashLoading && !hasFreshAd()) {
                splashLoading = true;
                final AdRequest.Builder builder = new AdRequest.Builder();
                // 10000 ms, so a request gives up after 10 seconds.
                builder.setHttpTimeoutMillis(10000);
                final AdRequest ar = builder.build();
                com.google.android.gms.ads.appopen.AppOpenAd.load(
                        context,
                        splashAdUnitId,
                        ar,
                        1,
                        new com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                analytics.logEvent(context, "Admob", "Splash", "Error: " + adError.getMessage());
                                splashLoading = false;
                                adLoading = true;
                            }

                            @Override
                            public void onAdLoaded(com.google.android.gms.ads.appopen.AppOpenAd interstitialAd1) {
                                interstitialAd = interstitialAd1;
                                splashLoading = false;
                                adLoading = true;
                                loadedTime = (new Date()).getTime();
                            }
                        });
            }
        }

        /**
         * True while fewer than the given hours have passed since loading. With 4 hours the limit
         * is 14,400,000 ms: 3 h 59 min gives 14,340,000, fresh; exactly 4 h is stale.
         */
        private boolean isAdFresh(final long hours) {
            long dateDifference = (new Date()).getTime() - this.loadedTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * hours));
        }

        private boolean hasFreshAd() {
            if (interstitialAd != null) {
                // A loaded ad is offered only within 4 hours; an older one counts as absent and
                // triggers a reload.
                return isAdFresh(4);
            }

            return false;
        }
    }
}
