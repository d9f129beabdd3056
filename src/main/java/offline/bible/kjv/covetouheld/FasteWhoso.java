/*
 * Shows one Bible verse on a picture background, lets the user share that picture, and fills an ad
 * container under it. onCreate takes the verse from launch extras, a saved instance state or a
 * random database row, and starts ad loading according to the configured banner type. The ad
 * loaders fall back to each other in a ring: Facebook native, then AdMob native, then AdMob
 * banner, then Facebook again. Failures raise adRetryCount, and once it passes MAX_NUM_RETERIES a
 * WebView page is loaded instead. A runnable posted to the ad container measures its height after
 * layout and picks both the ad layouts and the verse text size. Share buttons and both permission
 * callbacks end in shareImage, which renders imageContainer to a bitmap and attaches it when some
 * app can take the intent.
 */
package offline.bible.kjv.covetouheld;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.BibleApp;
import offline.bible.kjv.components.HighlightTextView;

/**
 * Activity that shows and shares a single verse, and also receives EasyPermissions results for the
 * share request codes 12 to 15.
 */
public class FasteWhoso extends BaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Holds this activity as an AppCompatActivity so that anonymous listeners and settings helpers
     * can be handed the activity rather than activeContext.
     */
    private androidx.appcompat.app.AppCompatActivity activity;
    private LinearLayout adContainer, fbAdView;
    private HighlightTextView verseTextView;
    private MediaView adIconView, adMediaView;
    private NativeAdView templateView;
    private NativeAdLayout fbNativeAdLayout;
    private RelativeLayout imageContainer;

    /**
     * webError is set and cleared by the web ad's WebViewClient; isRandomVerse enables the refresh
     * button to fetch a new verse; isLegacyApi marks the pre-Lollipop layout.
     */
    private boolean webError, isRandomVerse, isLegacyApi;
    /**
     * Row from database.getBlessVerse, read by position: 0 verse number, 1 book id, 2 chapter
     * number, 3 book name, 4 verse text.
     */
    private ArrayList<String> verseParts;

    /**
     * adRetryCount starts at 1 and only grows. layoutId and adLayoutId are the AdMob and Facebook
     * ad layouts, and the sizing runnable may replace the defaults set in onCreate.
     */
    private int bookId, chapterNumber, verseNumber, backgroundId, fontSize, chapterCount, verseTextSize, adRetryCount = 1, layoutId, adLayoutId;
    private String verseText, bookName, verseReference, shareTag, source;

    /**
     * Holds whichever runnable was posted to adContainer last, either the banner builder or the
     * onCreate sizing runnable; onPause and onDestroy cancel only that one.
     */
    private Runnable refreshAd;
    private AdView banner;
    private TextView verseRefTextView;

    private NativeAd fbNativeAd;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdListener fbNativeAdListener;
    private WebView web;
    /**
     * Ad attempts are allowed while adRetryCount is at most this value. Starting from 1, six
     * failures in a row reach 7 and send the next loader to loadWebAd.
     */
    private final int MAX_NUM_RETERIES = 6;

    /**
     * Renders the view into a bitmap and has settings store it together with the verse, reference
     * and share tag, returning a Uri for EXTRA_STREAM that may be null.
     */
    private Uri saveImageAndGetUri(View view, boolean isChooserShow) {
        Bitmap bm = settings.getBitmapFromView(view);
        return settings.saveBitmapAndGetUri(activeContext, bm, isChooserShow, verseReference, verseText, shareTag, "", true);

    }

    /**
     * Fallback ad shown in a WebView; it does nothing offline or when the layout has no such view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebAd() {
        boolean isShowWebAd = settings.isOnline(activeContext);
        if (isShowWebAd) {
            web = findViewById(R.id.ibowedExcep);
            if (web != null) {
                web.setVisibility(View.VISIBLE);
                web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = web.getSettings();
                // Third-party cookies can only be set through this CookieManager call from
                // Lollipop on, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptThirdPartyCookies(web, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                // Pop-up windows are only handled when settings enables a chrome client; without
                // one, window.open requests get no new WebView.
                if (settings.useWebChromeClient(activeContext)) {
                    web.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            // Gives the page a fresh WebView for its new window and hands it back
                            // through the transport message; links it then loads are passed to
                            // settings.openUrl.
                            WebView newWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();
                            newWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                                    // Newer WebViews call this overload; it forwards the request's
                                    // URL to the string version so both follow the same rule.
                                    return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                                    if (url != null && !url.isEmpty()) {
                                        settings.openUrl(activeContext, url);
                                    }
                                    return false;
                                }
                            });
                            return true;
                        }

                    });
                }

                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void doUpdateVisitedHistory(WebView view,
                            String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // onReceivedError sets webError during the load, so a page that failed is
                        // hidden once it finishes instead of showing the error page.
                        if (webError) {
                            web.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Cleared at the start of each load, so an error from an earlier page does
                        // not hide a later one that succeeds.
                        webError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        webError = true;
                    }

                    // Web, https and market links leave the WebView through settings.openUrl and
                    // return true. URLs ending in ".banner.html", such as the ad page loaded
                    // below, and every other scheme stay inside the WebView.
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        if (url != null
                                && (url.startsWith("http://")
                                || url.startsWith("https://")
                                || url.startsWith("market://"))
                                && !url.endsWith(".banner.html")) {
                            settings.openUrl(activeContext, url);
                            return true;
                        }
                        return false;

                    }
                });
                // The ad page URL is a string resource plus "a/", the package name and
                // ".banner.html", so the override rule above keeps this page in the WebView.
                web.loadUrl(this.getResources().getString(R.string.wstandinJephtha) + "a/" + getPackageName() + ".banner.html");

            }
        }
    }

    /**
     * Builds an ACTION_SEND intent with the verse as subject and text. network "fb", "wp" or "ig"
     * pins the intent to that app when its check passes; "all" and any other value leave it open
     * to every app.
     */
    private void shareImage(View view, boolean isChooserShow, String network) {
        Uri bmpUri = null;
        String shareBody = settings.buildShareText(activeContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activeContext.getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("image/jpeg");
        switch (network) {
            case "fb":
                try {
                    if (settings.isFacebookAvailable(activeContext)) {
                        if (analytics != null) {
                            analytics.logEvent(activeContext, "After", "Share image", "Facebook");
                        }
                        // Tries the Facebook package names in this order and pins the first one
                        // installed. If none is installed the intent stays unpinned.
                        if (settings.isPackageInstalled(activeContext, "com.facebook.katana")) {
                            sharingIntent.setPackage("com.facebook.katana");
                        } else if (settings.isPackageInstalled(activeContext, "com.facebook.orca")) {
                            sharingIntent.setPackage("com.facebook.orca");
                        } else if (settings.isPackageInstalled(activeContext, "com.facebook.android")) {
                            sharingIntent.setPackage("com.facebook.android");
                        } else if (settings.isPackageInstalled(activeContext, "com.facebook.lite")) {
                            sharingIntent.setPackage("com.facebook.lite");
                        }
                    }

                } catch (ActivityNotFoundException ignored) {
                }

                break;

            case "wp":
                try {
                    if (settings.isWhatsAppInstalled(activeContext)) {
                        if (analytics != null) {
                            analytics.logEvent(activeContext, "After", "Share image", "Whatsapp");
                        }
                        sharingIntent.setPackage("com.whatsapp");
                    }

                } catch (ActivityNotFoundException ignored) {
                }

                break;
            case "ig":
                try {
                    if (settings.isInstagramAvailable(activeContext)) {
                        if (analytics != null) {
                            analytics.logEvent(activeContext, "After", "Share image", "Instagram");
                        }
                        sharingIntent.setPackage("com.instagram.android");
                    }

                } catch (ActivityNotFoundException ignored) {
                }

                break;
            default:
                break;
        }

        // Chooser title comes from a string resource.
        String where = activeContext.getResources().getString(R.string.uprofanDoing);
        // The image is only saved and attached when at least one activity matches the (possibly
        // pinned) intent. With no match, the type falls back to text/plain so the chooser can
        // still send the text.
        if (getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            sharingIntent.setType("image/jpeg");
            bmpUri = saveImageAndGetUri(view, isChooserShow);
            if (bmpUri != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            }
        } else {
            sharingIntent.setType("text/plain");
        }
        try {
            // A chooser wraps the intent even when a package was set, and a missing activity is
            // ignored instead of crashing.
            startActivity(Intent.createChooser(sharingIntent, where));
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * AdMob banner step of the ad ring. Past the retry limit it goes to the web ad; with AdMob off
     * or no container it moves on to Facebook without counting a retry.
     */
    private void loadAdmobBanner() {

        if (adRetryCount <= MAX_NUM_RETERIES) {
            if (BibleApp.admobEnabled && this.adContainer != null) {
                refreshAd = new Runnable() {
                    @Override
                    public void run() {

                        // Runs as a post on adContainer so getHeight and getWidth return laid-out
                        // sizes rather than zero.
                        int orientation = getResources().getConfiguration().orientation;
                        int adViewHeight = settings.pxToDp(activeContext, adContainer.getHeight());
                        int adViewWidth = settings.pxToDp(activeContext, adContainer.getWidth());
                        int statusBarHeight = settings.getStatusBarHeight(activeContext);
                        int statusBarHeightDp = settings.pxToDp(activeContext, statusBarHeight);
                        // Converts the container size to dp and removes margins. Portrait example
                        // with a 360×300 dp container and a 24 dp status bar: height 300−24−10 =
                        // 266 and width 360−70 = 290, so the banner is 290×266 dp.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adViewHeight -= 70;
                            adViewWidth -= statusBarHeightDp;
                            adViewWidth -= 30;
                        } else {
                            adViewHeight -= statusBarHeightDp;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                adViewHeight -= 10;
                                adViewWidth -= 70;
                            }
                        }

                        AdSize adSize;
                        // If the margins leave no positive space, -1 and -2 are the library's
                        // full-width and auto-height values, so the SDK sizes the banner itself.
                        if (adViewWidth > 0 && adViewHeight > 0) {
                            adSize = new AdSize(adViewWidth, adViewHeight);
                        } else {

                            adSize = new AdSize(-1, -2);
                        }

                        banner = new AdView(activeContext);
                        banner.setAdSize(adSize);
                        banner.setAdUnitId(activeContext.getString(R.string.vdoctrLoave));
                        // Centres the banner in the container; the view is added before loadAd so
                        // it is attached when the ad arrives.
                        adContainer.setGravity(Gravity.CENTER);
                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                        adContainer.addView(banner);
                        banner.loadAd(adRequestBuilder.build());
                        banner.setAdListener(new AdListener() {
                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(activeContext, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                // The failed banner is removed and destroyed, a retry is counted,
                                // and control passes to the Facebook loader.
                                adContainer.removeView(banner);
                                banner.destroy();
                                analytics.logEvent(activeContext, "Admob", "Banner", "Error: " + error);
                                countAdRetry();
                                loadFacebookAd();
                            }

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(activeContext, "Admob", "Banner", "Click");
                            }
                        });
                    }
                };
                // Posting defers the size measurement until the container has been laid out.
                adContainer.post(refreshAd);
            } else {
                loadFacebookAd();
            }
        } else {
            loadWebAd();

        }
    }

    /**
     * The only place adRetryCount changes. Only some fallback paths call it, so the limit counts
     * those steps rather than every call.
     */
    private void countAdRetry() {
        adRetryCount++;
    }

    /**
     * AdMob native step of the ad ring. Past the retry limit it goes to the web ad, and native
     * type 1 is the only value that loads a native ad here.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adRetryCount <= MAX_NUM_RETERIES) {
            if (BibleApp.admobEnabled && adContainer != null) {
                if (settings.getNativeAdType(activeContext) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(activeContext, getString(R.string.nservedJerob));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {

                            // An ad that arrives after the activity is finishing, destroyed or
                            // being recreated is destroyed at once and never bound to these views.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }

                            // Releases the previous native ad before replacing it, so only one is
                            // held at a time and onDestroy frees the current one.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = unifiedNativeAd;

                            // Inflates layoutId as read when the ad arrives, so the sizing
                            // runnable's choice applies if it ran first. The new view replaces
                            // anything in the container.
                            templateView = (NativeAdView) getLayoutInflater().inflate(layoutId, null);
                            settings.populateNativeAdView(unifiedNativeAd, templateView, true);
                            adContainer.removeAllViews();
                            adContainer.addView(templateView);
                        }

                    });

                    // Video in native ads starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

                    com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                    builder.withNativeAdOptions(adOptions);

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(activeContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // A failed native load removes its template view, counts a retry and
                            // moves to the banner step.
                            adContainer.removeView(templateView);
                            analytics.logEvent(activeContext, "Admob", "Native", "Error: " + error);
                            countAdRetry();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(activeContext, "Admob", "Native", "Click");
                        }
                    }).build();

                    adLoader.loadAd(adRequestBuilder.build());
                } else {
                    // Native types other than 1 go straight to the banner without counting a
                    // retry.
                    loadAdmobBanner();

                }
            } else {
                // AdMob off or no container counts a retry, which stops an endless hand-off
                // between loaders that are both disabled.
                countAdRetry();
                loadFacebookAd();
            }
        } else {
            loadWebAd();

        }

    }

    /**
     * Facebook native step of the ad ring. It needs the Facebook check in settings,
     * BibleApp.facebookEnabled and a container; otherwise it counts a retry and tries AdMob
     * native.
     */
    private void loadFacebookAd() {
        if (adRetryCount <= MAX_NUM_RETERIES) {
            if (settings.isFacebookAvailable(activeContext) && BibleApp.facebookEnabled && adContainer != null) {
                fbNativeAd = new NativeAd(activeContext, getString(R.string.eticnhFailet));
                fbNativeAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Logs the SDK message, removes any earlier Facebook view, counts a retry
                        // and moves to AdMob native.
                        analytics.logEvent(activeContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(fbAdView);
                        countAdRetry();
                        loadAdmobNative();
                    }


                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (fbNativeAd != null) {
                            // Unbinds any earlier registration before binding the freshly loaded
                            // ad to new views.
                            fbNativeAd.unregisterView();
                            fbNativeAdLayout = (NativeAdLayout) findViewById(R.id.wpsalmUprigh);
                            if (fbNativeAdLayout != null) {
                                fbNativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(FasteWhoso.this);
                                // Inflates adLayoutId with the layout as parent only for layout
                                // parameters, then attaches it explicitly below. This does nothing
                                // if the layout view is missing.
                                fbAdView = (LinearLayout) inflater.inflate(adLayoutId, fbNativeAdLayout, false);
                            }
                            if (fbAdView != null && fbNativeAdLayout != null) {
                                fbNativeAdLayout.addView(fbAdView);
                                adIconView = fbAdView.findViewById(R.id.vlordWhomso);
                                TextView nativeAdTitle = fbAdView.findViewById(R.id.xnethiniOshea);
                                TextView nativeAdBody = fbAdView.findViewById(R.id.toafgwCause);
                                adMediaView = fbAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = fbAdView.findViewById(R.id.bterrorsMounta);
                                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.emaimedTorture);
                                // The ad-choices icon is rebuilt for this ad and placed first in
                                // its container, replacing any icon from an earlier load.
                                AdOptionsView adOptionsView = new AdOptionsView(FasteWhoso.this, fbNativeAd, fbNativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(activeContext, R.color.pgkhmiShamgar));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // Icon, title, body and call-to-action respond to taps;
                                // adMediaView and adIconView are handed over separately as the
                                // media and icon views.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                fbNativeAd.registerViewForInteraction(fbAdView, adMediaView, adIconView, clickableViews);

                            }
                        } else {
                            // A load callback with no ad object falls back to AdMob native without
                            // counting a retry.
                            analytics.logEvent(activeContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(fbAdView);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(activeContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                // The listener is attached through the load config, so its callbacks drive the
                // fallback ring from here.
                fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbNativeAdListener).build());

            } else {
                countAdRetry();
                loadAdmobNative();

            }
        } else {
            // Past the retry limit, the web ad is the last resort.
            loadWebAd();

        }

    }

    /**
     * Sends the toolbar up button through onBackPressed so the "Daily" interstitial logic applies
     * to it too.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Click handler bound by view id. Each action has two ids, and the refresh pair also loads a
     * new verse when the screen shows a random verse.
     */
    public void adescendShake(View v) {
        switch (v.getId()) {

            case R.id.poliveyaShiloah:
            case R.id.tvkgAlemeth:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tfallenPerceiv:
            case R.id.jshittiAjgm:
                // Button clicks pass true for isChooserShow; the permission callbacks pass false
                // for the same networks.
                shareImage(imageContainer, true, "all");
                break;
            case R.id.qcmbrdZedekia:
            case R.id.psubjecAbq:
                shareImage(imageContainer, true, "fb");
                break;

            case R.id.bbeforehNzohr:
            case R.id.gguiltAdver:
                shareImage(imageContainer, true, "wp");
                break;

            case R.id.bfrostNeithe:
            case R.id.xsixteenTabor:
                shareImage(imageContainer, true, "ig");
                break;

            case R.id.jflietStrong:
            case R.id.iheadRehoboa:
                // Refresh always picks a new random background and replays the entry animation; a
                // new verse is drawn only in random mode.
                imageContainer.setBackground(settings.getBackgroundDrawable(activeContext, settings.getRandomBackgroundId(activeContext)));
                Animation a = AnimationUtils.loadAnimation(activeContext, R.anim.howbeit_these);
                imageContainer.startAnimation(a);
                if (isRandomVerse) {
                    // Reads the new row in the same index order as onCreate and updates both text
                    // views right away. The text size chosen earlier is kept.
                    verseParts = database.getBlessVerse();
                    if (verseParts.size() > 0) {
                        verseText = verseParts.get(4);
                        bookName = verseParts.get(3);
                        verseNumber = Integer.parseInt(verseParts.get(0));
                        chapterNumber = Integer.parseInt(verseParts.get(2));
                        bookId = Integer.parseInt(verseParts.get(1));
                        chapterCount = database.getChapterCount(bookId);
                        verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
                        verseRefTextView.setText(verseReference);
                        verseTextView.setText(verseText);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Request codes 12 to 15 map to all, fb, wp and ig. A denied permission still shares, so text
     * is sent when the image cannot be attached.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.logEvent(activeContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(imageContainer, false, "all");
                break;
            case 13:
                shareImage(imageContainer, false, "fb");
                break;
            case 14:
                shareImage(imageContainer, false, "wp");
                break;

            case 15:
                shareImage(imageContainer, false, "ig");
                break;
            default:
                break;
        }

    }

    /**
     * The interstitial is requested after the normal back handling, and only for screens opened
     * with source "Daily".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (source != null) {
            if (source.equals("Daily")) {
                settings.showInterstitial(activeContext, activity);
            }
        }
    }

    /**
     * Lays out the screen, starts ad loading, resolves which verse to show, then posts the sizing
     * runnable that sets the verse text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        activity = this;
        // Lollipop and newer get one layout; older devices get another and are flagged so the
        // refresh icon below uses its low-image drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.altoge_riche);
        } else {
            isLegacyApi = true;
            setContentView(R.layout.bilha_yourse);
        }
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        settings.applyWindowStyle(activeContext, getWindow());
        imageContainer = findViewById(R.id.wterrorMortar);
        adContainer = findViewById(R.id.padvocFifty);
        verseTextView = findViewById(R.id.djebusWorld);
        verseRefTextView = findViewById(R.id.xcausetConsecr);
        TextView packageNameTextView = findViewById(R.id.pforsakeInhabit);
        // Text views start empty; the verse and reference are filled in only when the posted
        // sizing runnable runs.
        verseTextView.setText("");
        verseRefTextView.setText("");
        packageNameTextView.setText("");
        packageNameTextView.setText(activeContext.getPackageName());
        // Default ad layouts, used if an ad is inflated before the sizing runnable replaces them.
        layoutId = R.layout.spoken_crushe;
        adLayoutId = R.layout.ephrai_gladne;
        if (actionBar != null) {
            actionBar.hide();
        }
        if (analytics != null) {
            analytics.logScreen(this, "After");
        }

        // Ads load only when the device is online and neither the purchase nor the no-banner
        // preference is set.
        boolean purchased = preferences.getBoolean("isPurchased", false);
        boolean isNoBanner = preferences.getBoolean("noBanner", false);
        fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));
        BibleApp.counter = 0;
        if (settings.isOnline(activeContext) && !isNoBanner && !purchased) {
            // Banner type picks the first loader of the ring: 1 Facebook, 2 AdMob native, 3 web, 4
            // AdMob banner, and 0 clears the container and starts with Facebook. Any other value
            // loads no ad.
            switch (settings.getBannerType(activeContext)) {
                case 1:
                    loadFacebookAd();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebAd();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
                case 0:
                    if (this.adContainer != null) {
                        this.adContainer.removeAllViews();
                    }
                    loadFacebookAd();
                    break;

            }
        }
        // Fetched up front because both the "Random" extras case and the no-extras, no-state case
        // read from it.
        verseParts = database.getBlessVerse();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            source = extras.getString("ncqfrhDignity");
            // Marks that a full-screen ad was already shown for "Daily" launches; onBackPressed
            // shows the interstitial for the same source.
            if (source != null) {
                if (source.equals("Daily")) {
                    BibleApp.fullScreenAdShown = true;
                }
            }
            // "Random" draws the verse from the database row and a random background. Any other
            // source takes the verse, chapter count and background from the extras under the same
            // keys onSaveInstanceState writes.
            if (source != null && source.equals("Random")) {

                isRandomVerse = true;
                if (verseParts.size() > 0) {
                    verseText = verseParts.get(4);
                    bookName = verseParts.get(3);
                    verseNumber = Integer.parseInt(verseParts.get(0));
                    chapterNumber = Integer.parseInt(verseParts.get(2));
                    bookId = Integer.parseInt(verseParts.get(1));
                    chapterCount = database.getChapterCount(bookId);
                    backgroundId = settings.getRandomBackgroundId(activeContext);
                }

            } else {
                // For a passed-in verse, the refresh controls only change the background, so their
                // image and text are changed to match.
                ImageView refreshImage = findViewById(R.id.iheadRehoboa);
                final TextView refreshText = findViewById(R.id.jflietStrong);
                if (isLegacyApi) {
                    refreshImage.setImageResource(R.drawable.ic_low_image);
                } else {
                    refreshImage.setImageResource(R.drawable.after_reject);
                }
                refreshText.setText(R.string.hhardMorni);
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }

        } else if (savedInstanceState != null) {
            // Saved state is read only when the intent has no extras at all; the keys match
            // onSaveInstanceState.
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            source = savedInstanceState.getString("ncqfrhDignity");
        } else {
            // With neither extras nor saved state, the screen shows a random verse and becomes
            // refreshable.
            isRandomVerse = true;
            if (verseParts.size() == 0) {
                verseParts = database.getBlessVerse();
            }
            verseText = verseParts.get(4);
            bookName = verseParts.get(3);
            verseNumber = Integer.parseInt(verseParts.get(0));
            chapterNumber = Integer.parseInt(verseParts.get(2));
            bookId = Integer.parseInt(verseParts.get(1));
            backgroundId = settings.getRandomBackgroundId(activeContext);
            chapterCount = database.getChapterCount(bookId);
        }
        // Book id, chapter and verse are joined with no separator; for example 43, 3 and 16 give
        // the package name plus "_43316".
        shareTag = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        imageContainer.setBackground(settings.getBackgroundDrawable(activeContext, backgroundId));
        Animation a = AnimationUtils.loadAnimation(activeContext, R.anim.howbeit_these);
        imageContainer.startAnimation(a);
        // Adding a char to a String concatenates, so this yields the verse text wrapped in double
        // quotes.
        String verse = '"' + verseText + '"';
        verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
        // Starting value only; the sizing runnable always replaces it before the text is shown.
        verseTextSize = 15;

        // pick the ad layouts and verse text size from the height left for the ad container
        refreshAd = new Runnable() {
            @Override
            public void run() {
                // Bands of 50 dp map the measured height to layouts and a base size; for example
                // 320 dp falls in the 300 to 350 band and gives 13. Above 800 dp the size is 70.
                int adViewHeight = settings.pxToDp(activeContext, adContainer.getHeight());
                if (adViewHeight <= 100) {
                    layoutId = R.layout.brought_wicked;
                    adLayoutId = R.layout.afflic_accor;
                    verseTextSize = 7;
                } else if (adViewHeight <= 150) {
                    layoutId = R.layout.spoken_crushe;
                    adLayoutId = R.layout.ephrai_gladne;
                    verseTextSize = 8;
                } else if (adViewHeight <= 200) {
                    layoutId = R.layout.spoken_crushe;
                    adLayoutId = R.layout.ephrai_gladne;
                    verseTextSize = 9;
                } else if (adViewHeight <= 250) {
                    layoutId = R.layout.inhab_prophe;
                    adLayoutId = R.layout.nixqg_others;
                    verseTextSize = 10;
                } else if (adViewHeight <= 300) {
                    layoutId = R.layout.throu_testif;
                    adLayoutId = R.layout.ruinous_mother;
                    verseTextSize = 11;
                } else if (adViewHeight <= 350) {
                    layoutId = R.layout.neighbo_sheav;
                    adLayoutId = R.layout.ithiel_neith;
                    verseTextSize = 13;
                } else if (adViewHeight <= 400) {
                    layoutId = R.layout.neighbo_sheav;
                    adLayoutId = R.layout.ithiel_neith;
                    verseTextSize = 16;
                } else if (adViewHeight <= 450) {
                    layoutId = R.layout.neighbo_sheav;
                    adLayoutId = R.layout.ithiel_neith;
                    verseTextSize = 19;
                } else if (adViewHeight <= 500) {
                    layoutId = R.layout.neighbo_sheav;
                    adLayoutId = R.layout.ithiel_neith;
                    verseTextSize = 23;
                } else if (adViewHeight <= 550) {
                    layoutId = R.layout.neighbo_sheav;
                    adLayoutId = R.layout.ithiel_neith;
                    verseTextSize = 27;
                } else if (adViewHeight <= 600) {
                    layoutId = R.layout.neighbo_sheav;
                    adLayoutId = R.layout.ithiel_neith;
                    verseTextSize = 32;
                } else if (adViewHeight <= 650) {
                    layoutId = R.layout.neighbo_sheav;
                    adLayoutId = R.layout.ithiel_neith;
                    verseTextSize = 38;
                } else if (adViewHeight <= 700) {
                    layoutId = R.layout.christ_beginni;
                    adLayoutId = R.layout.moses_giqxr;
                    verseTextSize = 42;
                } else if (adViewHeight <= 750) {
                    layoutId = R.layout.christ_beginni;
                    adLayoutId = R.layout.moses_giqxr;
                    verseTextSize = 50;
                } else if (adViewHeight <= 800) {
                    layoutId = R.layout.christ_beginni;
                    adLayoutId = R.layout.moses_giqxr;
                    verseTextSize = 62;
                } else {
                    verseTextSize = 70;
                    layoutId = R.layout.christ_beginni;
                    adLayoutId = R.layout.moses_giqxr;
                }
                // The base size is passed to settings.getFittedTextSize together with the quoted
                // verse, and the result is applied in sp.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getFittedTextSize(verseTextSize, verse));
                Animation animat = AnimationUtils.loadAnimation(activeContext, R.anim.howbeit_these);
                verseTextView.startAnimation(animat);
                verseTextView.setText(verse);
                verseRefTextView.setText(verseReference);
            }
        };
        // Posted so that adContainer has a measured height when the runnable reads it.
        adContainer.post(refreshAd);
        // Both text views open the chapter using the field values at click time, so a refreshed
        // random verse opens its own chapter.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);

            }
        });
        verseRefTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);

            }
        });
    }

    /**
     * Releases each ad object, the WebView and any pending runnable so nothing runs against views
     * after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (banner != null) {
            this.banner.destroy();
        }

        if (web != null) {
            this.web.destroy();
        }

        // Removes a sizing or banner runnable that has not run yet, so it cannot touch released
        // views.
        if (adContainer != null) {
            if (refreshAd != null) {
                adContainer.removeCallbacks(refreshAd);
            }

        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // Drops the Facebook ad, its layout and listener references, and destroys the icon and
        // media views bound to it.
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd.unregisterView();
            fbNativeAd = null;

        }
        if (fbNativeAdLayout != null) {
            fbNativeAdLayout.removeAllViews();
            fbNativeAdLayout = null;
        }
        if (fbNativeAdListener != null) {
            fbNativeAdListener = null;
        }
        if (adIconView != null) {
            adIconView.destroy();

        }
        if (adMediaView != null) {
            adMediaView.destroy();

        }
    }

    /**
     * Pauses the WebView only when online, the same test onResume uses to resume it, and pauses
     * the banner.
     */
    @Override
    public void onPause() {
        if (settings.isOnline(activeContext)) {
            if (web != null) {
                web.onPause();
            }
        }

        if (this.banner != null) {
            this.banner.pause();
        }

        // A runnable still pending at pause is dropped and onResume does not post it again.
        if (this.adContainer != null) {
            if (this.refreshAd != null) {
                this.adContainer.removeCallbacks(this.refreshAd);
            }

        }
        super.onPause();
    }

    /**
     * Forwards results to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {

        // Builds the scale as text, for example fontSize 5 gives "1.5f" and 1.5, while fontSize 12
        // gives "1.12f" and 1.12. Float.parseFloat accepts the trailing f.
        String fontFactor = "1." + fontSize + "f";

        // The font scale is applied before super.onResume, and the banner and WebView are resumed
        // after it.
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontFactor));

        if (this.banner != null) {
            this.banner.resume();
        }

        boolean show = settings.isOnline(activeContext);
        if (show) {
            if (web != null) {
                web.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the verse under the same keys onCreate reads from extras and saved state,
        // including the source used for the "Daily" back behaviour.
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ncqfrhDignity", source);
    }

    /**
     * Pure pass-through; kept only as an override with no extra work.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Pure pass-through with no extra work.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs after EasyPermissions reports a grant and shares to the same network as
     * onPermissionsDenied does for each request code, passing false for isChooserShow.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        analytics.logEvent(activeContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(imageContainer, false, "all");
                break;
            case 13:
                shareImage(imageContainer, false, "fb");
                break;
            case 14:
                shareImage(imageContainer, false, "wp");
                break;

            case 15:
                shareImage(imageContainer, false, "ig");
                break;
            default:
                break;
        }
    }

}
