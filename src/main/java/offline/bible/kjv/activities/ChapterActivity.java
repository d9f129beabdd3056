/*
 * Shows one chapter of a book as a list of verses and lets the reader move to neighbouring
 * chapters, filter the chapter by text, mark, bookmark, annotate, copy and share verses, and hear
 * them read aloud. A CursorLoader with id 112 fetches the verse rows from the content provider,
 * and onLoadFinished hands them to an adapter built by createAdapter; every action that changes
 * stored verse data restarts that loader so the rows redraw. Speech runs through one static
 * TextToSpeech engine: startTts creates it, the speak methods queue into it, and its progress
 * listener advances ttsPosition. On create, an ad chain tries native, banner and native-banner
 * units, counting failures in adAttempts until it falls back to a web page.
 */
package offline.bible.kjv.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.adapters.PlainCursorAdapter;
import app.bible.storage.BibleDatabase;
import app.dialog.ChapterPicker;
import app.dialog.FontSizeDialog;
import app.dialog.VerseNoteDialog;

import offline.bible.kjv.BibleApp;
import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.components.BibleContentProvider;
import offline.bible.kjv.components.SettingsActivity;
import offline.bible.kjv.covetouheld.DwelleLodge;
import offline.bible.kjv.covetouheld.FasteWhoso;
import offline.bible.kjv.covetouheld.HarmlCanaan;
import offline.bible.kjv.covetouheld.HumbledCleave;

import android.text.method.LinkMovementMethod;
import utils.SwipeTouchListener;

/**
 * Implements the SearchView text listener so typing filters the list, and the loader callbacks
 * that feed verse cursors into the adapter. The fields below are shared by the lifecycle methods,
 * the click handlers and the speech callbacks, which often run on other threads.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Counts ad load attempts across the whole fallback chain, starting at 1. Each failure, and
     * each step that finds a network unavailable, adds one; once the count passes maxAdAttempts,
     * every loader goes straight to loadWebAd.
     */
    private int adAttempts = 1;
    private final int maxAdAttempts = 6;
    /**
     * ttsPosition is the cursor row reading resumes from, and ttsCount is the row count of the
     * chapter being read. daily is the "Daily" extra; a non-zero value makes navigation finish
     * this page before opening the next. modType holds the night mode as 1 or 2, which equal
     * AppCompatDelegate.MODE_NIGHT_NO and MODE_NIGHT_YES.
     */
    private int bookNumber, chapterNumber, verseNumber, chapterCount, bookIndex, bookTotal, fontSize, daily, ttsPosition, ttsCount, modType,
            backgroundColor, textColor, highlightColor, accentColor, noteColor;
    /**
     * searchActive blocks speech while the search view is open. fontOpened, chaptersOpened and
     * notesOpened record which dialog singletons this page showed, so only those are released.
     * configChanged stops onResume from showing the interstitial.
     */
    private boolean ttsReady, searchActive, fontOpened, chaptersOpened, showComments, showNotes, showNumbers, notesOpened, pageError, isPurchased, configChanged;
    private AppCompatActivity activity;
    private PlainCursorAdapter.PlainViewHolder viewHolder;
    private BottomSheetDialog bottomSheet;
    private String bookName, source, audioLang, audioVoices;
    private TextView emptyView, verseHeader;
    private NativeAdLayout nativeAdLayout;
    private NativeAdView nativeAdView;
    private NativeBannerAd nativeBannerAd;
    private PlainCursorAdapter adapter;
    private ViewGroup rootView;
    private LinearLayout adContainer, headerLayout, nativeAdItem;
    private RelativeLayout progressLayout;
    private ProgressDialog progressDialog;
    private ImageView soundIcon, commentsIcon, notesIcon, numbersIcon;
    private Cursor currentCursor;
    private Dialog exitDialog;
    private ListView listView;
    private UtteranceProgressListener ttsListener;
    /**
     * Static, so the engine outlives a single page instance and a new page's startTts can stop the
     * previous one before building its own. Being a soft reference, the runtime may clear it under
     * memory pressure, so every use checks get() for null and treats a cleared reference as having
     * no engine.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    private NativeAd admobNativeAd;
    private AdView bannerAdView;
    private WebView webView;
    private Menu menu;
    private double speechRate, speechPitch;
    /**
     * Handed to the adapter together with columnNames, in matching order.
     */
    private final int[] viewIds = new int[]{R.id.adrkqvKingdom, R.id.bdeliverHonorab};
    private final String[] columnNames = new String[]{"numero", "texto"};
    /**
     * The delayed message runnable posted by onNewIntent, kept so onPause and onDestroy can remove
     * it from the handler.
     */
    private Runnable pendingRunnable;
    /**
     * Holds the activity only through a WeakReference, so a delayed post does not keep a finished
     * page in memory.
     */
    private final WeakHandler handler = new WeakHandler(ChapterActivity.this);
    /**
     * Set on the list in onCreate; both callbacks are empty.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private static class WeakHandler extends Handler {
        private final WeakReference<ChapterActivity> pageRef;

        public WeakHandler(ChapterActivity pageView) {
            pageRef = new WeakReference<>(pageView);
        }
    }

    /**
     * Stops the shared engine, shuts it down and drops the reference, so the next speech request
     * must go through startTts again. It also drops the listener field and returns the speaker
     * icon to its idle colour. It is called before a new engine is built, on back, before a
     * night-mode recreate and on destroy.
     */
    private void stopAndReleaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
        }
    }

    /**
     * Worked example of the chain with neither network available: loadNativeBannerAd at 1 counts
     * to 2, loadNativeAd at 2 counts to 3, and so on. After six increments the count is 7, so the
     * next loadNativeBannerAd call sees 7 > 6 and loads the web ad instead.
     */
    private void incrementAdAttempts() {
        adAttempts++;
    }

    /**
     * Requests a native banner through the com.facebook.ads SDK when the settings report it
     * available, the app flag allows it and the container exists. Otherwise it counts an attempt
     * and moves to loadNativeAd; past six attempts it shows the web ad instead.
     */
    private void loadNativeBannerAd() {
        if (adAttempts <= maxAdAttempts) {
            if (settings.isFacebookAvailable(this) && BibleApp.facebookEnabled && adContainer != null) {
                nativeBannerAd = new NativeBannerAd(activeContext, getString(R.string.eticnhFailet));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed request logs the SDK's message, removes any item built by an
                        // earlier load, counts the attempt and hands over to the native ad loader.
                        analytics.logEvent(activeContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdItem);
                        incrementAdAttempts();
                        loadNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (nativeBannerAd != null) {
                            // Unregisters views bound by an earlier load before this ad is bound
                            // to a freshly inflated item.
                            nativeBannerAd.unregisterView();
                            nativeAdLayout = findViewById(R.id.wpsalmUprigh);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
                                // Inflated with attachToRoot false and added explicitly below, so
                                // the item is attached only when both it and the target layout
                                // were found.
                                nativeAdItem = (LinearLayout) inflater.inflate(R.layout.disobe_asftd, nativeAdLayout, false);
                            }
                            if (nativeAdItem != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(nativeAdItem);
                                MediaView nativeAdIcon = nativeAdItem.findViewById(R.id.vlordWhomso);
                                TextView nativeAdTitle = nativeAdItem.findViewById(R.id.xnethiniOshea);
                                TextView nativeAdBody = nativeAdItem.findViewById(R.id.toafgwCause);
                                Button nativeAdCallToAction = nativeAdItem.findViewById(R.id.bterrorsMounta);
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                LinearLayout adChoicesContainer = findViewById(R.id.emaimedTorture);
                                // The ad-choices view goes first into its own container after that
                                // container is cleared, so repeated loads do not stack icons.
                                AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, nativeBannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(activeContext, R.color.pgkhmiShamgar));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // The icon, title, body and button are all click targets. The icon
                                // view is also passed as the ad's icon view to
                                // registerViewForInteraction.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                nativeBannerAd.registerViewForInteraction(nativeAdItem, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // onAdLoaded without an ad object logs an error and falls through to
                            // the native loader, here without counting an attempt.
                            analytics.logEvent(activeContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdItem);
                            loadNativeAd();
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
                // The listener reaches the SDK through the load config built for this one request.
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                incrementAdAttempts();
                loadNativeAd();
            }
        } else {
            loadWebAd();
        }
    }

    /**
     * Requests an AdMob banner sized by the settings helper and centred in the container. On
     * failure it removes the view, counts the attempt and tries the native banner. When AdMob is
     * off or the container is missing, it goes to the native banner without counting; past six
     * attempts it shows the web ad.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= maxAdAttempts) {
            if (BibleApp.admobEnabled && adContainer != null) {
                bannerAdView = new AdView(activeContext);
                bannerAdView.setAdSize(settings.getAdSize(activeContext, activity));
                bannerAdView.setAdUnitId(getString(R.string.vdoctrLoave));
                // 17 is Gravity.CENTER, which centres the banner on both axes.
                adContainer.setGravity(17);
                AdRequest.Builder adRequest = new AdRequest.Builder();
                adContainer.addView(bannerAdView);
                bannerAdView.loadAd(adRequest.build());
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(activeContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(activeContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Removing the failed view leaves the container free for the next format
                        // in the chain.
                        adContainer.removeView(bannerAdView);
                        analytics.logEvent(activeContext, "Admob", "Banner", "Error: " + adError);
                        incrementAdAttempts();
                        loadNativeBannerAd();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadNativeBannerAd();
            }
        } else {
            loadWebAd();
        }
    }

    /**
     * Stops the current speech but keeps the engine, so ttsReady stays true and the next play
     * request can queue at once without a new startTts.
     */
    private void stopTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Flips one display option (1 comments, 2 notes, 3 numbers), recolours its toolbar icon,
     * retitles its menu item when the menu exists, and saves the flag under its preference key. It
     * then replaces the adapter with one built from the new flags and restarts loader 112. The new
     * adapter starts without a cursor and only onLoadFinished gives it rows. Any other index
     * changes no flag but still rebuilds and reloads.
     */
    private void toggleOption(int optionIndex) {
        // Hides the search empty view, because the list is about to reload the whole chapter.
        emptyView.setVisibility(View.GONE);
        MenuItem commentsItem = null, notesItem = null, numbersItem = null;
        // The menu stays null until onCreateOptionsMenu has run; in that case only the icons
        // change.
        if (this.menu != null) {
            commentsItem = this.menu.findItem(R.id.comen);
            notesItem = this.menu.findItem(R.id.note);
            numbersItem = this.menu.findItem(R.id.numbers);
        }
        SharedPreferences.Editor editor;
        switch (optionIndex) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.avfkrIfeu));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.jxnaigForev));
                    }
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.anjecpUzybm));
                    }
                }
                editor = preferences.edit();
                editor.putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // Notes can be toggled only when at least one note exists. With zero notes the
                // flag stays as it was and a long message is shown instead.
                int notesCount = database.getNotesCursor().getCount();
                if (notesCount != 0) {
                    if (showNotes) {
                        showNotes = false;
                        notesIcon.setColorFilter(getResources().getColor(R.color.avfkrIfeu));
                        if (notesItem != null) {
                            notesItem.setTitle(getResources().getString(R.string.umnodwReignin));
                        }
                    } else {
                        showNotes = true;
                        notesIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
                        if (notesItem != null) {
                            notesItem.setTitle(getResources().getString(R.string.miyhegMorrow));
                        }
                    }
                    editor = preferences.edit();
                    editor.putBoolean("showNotes", showNotes).apply();
                } else {
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.omriykConti)), "LONG", 2);
                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.avfkrIfeu));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.nbichriTreach));
                    }
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.crevojFjsno));
                    }
                }
                editor = preferences.edit();
                editor.putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // A fresh adapter is needed because createAdapter captures the three flags when the
        // adapter is created.
        listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        settings.animateView(listView, 650);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new speech engine and, once it reports ready, speaks what ttsOption asks for: 1
     * reads the whole chapter from the adapter cursor, 2 reads the given verse, and any other
     * value just closes the spinner. A spinner dialog covers the gap until the first utterance
     * starts; its title depends on whether a verse number was passed.
     */
    private void startTts(final int ttsOption, final String text, final String verseNumber) {
        progressDialog = new ProgressDialog(activeContext);
        progressDialog.setTitle((verseNumber != null && !verseNumber.equals("")) ? getResources().getString(R.string.avoiceTarried) : getResources().getString(R.string.ccausethCorre));
        progressDialog.setMessage(getResources().getString(R.string.sjprumUfvwi));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        // Language, voice, speed and pitch are read from the default shared preferences each time
        // an engine is built, so a settings change applies at the next startTts.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioLang = prefs.getString("pref_audio_lang", getString(R.string.hapostlSolit));
        audioVoices = prefs.getString("pref_audio_voices", null);
        speechRate = prefs.getInt("pref_audio_speed", 0);
        speechPitch = prefs.getInt("pref_audio_voice", 0);
        // Speed and pitch are stored as tenths, and zero means unset, which picks 1.1 and 0.8. For
        // example, a stored speed of 12 gives 12 / 10 = 1.2, and a stored pitch of 0 gives 0.8.
        speechRate = speechRate == 0 ? 1.1 : ((float) speechRate / 10F);
        speechPitch = speechPitch == 0 ? 0.8 : ((float) speechPitch / 10F);
        // Any earlier engine is shut down first, so only the engine created here is reachable
        // through ttsRef.
        stopAndReleaseTts();
        // Built on the application context so the engine does not hold this page. The last
        // argument requests the engine with package name com.google.android.tts. onInit runs
        // later, after this method has returned.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            ttsRef.get().setLanguage(new Locale(audioLang));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }
                        // A saved voice is a ';'-separated record read by position: name, locale
                        // as language_COUNTRY, quality, latency, network flag, and a bracketed
                        // comma list of features. For "v1;en_US;400;200;false;[a,b]" this builds a
                        // Voice named v1 for Locale("en","US") with quality 400, latency 200, no
                        // network and features {a, b}. Voice exists from API 21.
                        if (Build.VERSION.SDK_INT >= 21 && audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {
                            String[] voiceArray = audioVoices.split(";");
                            if (voiceArray.length > 1) {
                                String[] localeArray = voiceArray[1].split("_");
                                String featArr = voiceArray[5];
                                // Drops the first and last characters, which are the brackets
                                // around the feature list.
                                featArr = featArr.substring(1, featArr.length() - 1);
                                Set<String> features = new HashSet<>(Arrays.asList(featArr.split(",")));
                                if (voiceArray[0].contains("male")) {
                                    features.add("male");
                                } else if (voiceArray[0].contains("female")) {
                                    features.add("female");
                                }
                                Voice sysVoice = new Voice(voiceArray[0],
                                        new Locale(localeArray[0], localeArray[1]),
                                        Integer.parseInt(voiceArray[2]),
                                        Integer.parseInt(voiceArray[3]),
                                        Boolean.parseBoolean(voiceArray[4]),
                                        features
                                );
                                if (ttsRef != null && ttsRef.get() != null) {
                                    ttsRef.get().setVoice(sysVoice);
                                }
                            }
                        }
                        // Set before speaking, because speakChapter and speakVerse refuse to run
                        // while it is false.
                        ttsReady = true;
                        if (ttsOption == 1) {
                            speakChapter(adapter.getCursor());
                        } else if (ttsOption == 2) {
                            speakVerse(text, verseNumber);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException ignored) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    // If the engine fails to initialise, the page is marked not ready, so the next
                    // play request rebuilds the engine through startTts.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.mstealJudgmen)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));
        // The listener is attached right after construction, before onInit runs, so it is in place
        // for the first utterance.
        if (ttsRef.get() != null) {
            ttsRef.get().setOnUtteranceProgressListener(
                    ttsListener = new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            // Each progress callback closes the spinner; the first one to arrive
                            // is the one that removes it.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onRangeStart(String utteranceId, int start, int end, int frame) {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            progressDialog.dismiss();
                            // only a verse of the chapter moves the place to go on from
                            if (utteranceId.equals("Chapter")) {
                                ttsPosition += 1;
                            }
                            // Reading ends when every row has finished, for example when position
                            // reaches 31 in a 31-verse chapter, or when a single verse finishes.
                            // The icon then goes back to idle through the list's message queue, on
                            // the UI thread, and the position resets so the next chapter reading
                            // starts with the title again.
                            if (ttsPosition == ttsCount | utteranceId.equals("Verse")) {
                                listView.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                );
                                ttsPosition = 0;
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            // An engine error resets both position and readiness, so the next
                            // request rebuilds the engine and reads from the chapter start.
                            ttsPosition = 0;
                            ttsReady = false;
                            progressDialog.dismiss();
                            // Progress callbacks arrive off the main thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, getResources().getStringArray(R.array.mstealJudgmen)[0], Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Builds the parameter map for the HashMap overload of speak. "utteranceId" is the value of
     * TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, and the id is what the progress listener
     * receives. "Chapter" and "Verse" drive the position logic there; "Header" and "Silence" pass
     * through it unchanged.
     */
    private HashMap<String, String> ttsParams(String utteranceId) {
        HashMap<String, String> ttsMap = new HashMap<>();
        ttsMap.put("utteranceId", utteranceId);
        return ttsMap;
    }

    /**
     * Queues the chapter for reading, starting at row ttsPosition. When that is 0, the book name
     * and chapter number are spoken first, followed by a one-second pause. Each row then adds its
     * subheading with a 900 ms pause and its text with an 800 ms pause. Because ttsPosition
     * advances only as verses finish, stopping after the tenth verse and pressing play again
     * resumes at row 10 without repeating the title.
     */
    private void speakChapter(Cursor ttsCursor) {
        int rowPosition;
        if (analytics != null) {
            analytics.logEvent(activeContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        // Refuses while the engine is not ready or the search view is open, and shows the first
        // string of the error array instead.
        if (!ttsReady || searchActive) {
            Toast.makeText(activity, getResources().getStringArray(R.array.mstealJudgmen)[0], Toast.LENGTH_LONG).show();
            return;
        }
        String verseText;
        String subtitleText;
        String titleText;
        try {
            if (ttsRef != null && ttsRef.get() != null) {
                HashMap<String, String> verseMap = ttsParams("Chapter");
                HashMap<String, String> headerMap = ttsParams("Header");
                HashMap<String, String> silenceMap = ttsParams("Silence");
                // The settings helper decides whether the speech notice appears this time.
                if (settings.shouldShowTtsNotice(activeContext)) {
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.elikenesDarknes)), "SHORT", 4);
                }
                // The speaker icon takes its active colour; the listener restores the idle colour
                // when reading ends.
                soundIcon.setColorFilter(getResources().getColor(R.color.geitherOutgoin));
                if (ttsPosition == 0) {
                    titleText = (bookName + " " + chapterNumber);
                    ttsRef.get().speak(titleText, TextToSpeech.QUEUE_ADD, headerMap);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceMap);
                }
                if (ttsCursor != null && !ttsCursor.isClosed()) {
                    // ttsCount is the full row count, not the number of rows queued from
                    // ttsPosition. The end test in onDone still matches, because ttsPosition
                    // already counts the rows read before.
                    ttsCount = ttsCursor.getCount();
                    rowPosition = ttsPosition;
                    if (ttsCursor.moveToPosition(rowPosition)) {
                        do {
                            int verseIndex = ttsCursor.getColumnIndexOrThrow("numero");
                            String verseNumber = (ttsCursor.getString(verseIndex));
                            // Subheadings are looked up by bookIndex and by the verse number
                            // parsed from the "numero" column; a value that is not an integer
                            // throws NumberFormatException here.
                            subtitleText = database.getSubheading(bookIndex, chapterNumber, Integer.parseInt(verseNumber));
                            if (subtitleText != null && !subtitleText.equals("")) {
                                // Subheadings are spoken without parameters, so they carry no
                                // utterance id and never move the position.
                                ttsRef.get().speak(subtitleText, TextToSpeech.QUEUE_ADD, null);
                                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceMap);
                            }
                            verseText = (ttsCursor.getString(ttsCursor.getColumnIndexOrThrow("texto")));
                            if (verseText != null && !verseText.equals("")) {
                                ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, verseMap);
                                ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceMap);
                            }
                        } while (ttsCursor.moveToNext());
                    }
                    ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, verseMap);
                }
            }
        } catch (Resources.NotFoundException ignored) {
        }
    }

    /**
     * Shows a web page in the ad slot when the device is online. The address is a base string
     * resource plus "a/", the package name and ".banner.html". Links the page opens are handed to
     * settings.openUrl, while the banner page itself stays in the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebAd() {
        if (settings.isOnline(activeContext)) {
            webView = findViewById(R.id.ibowedExcep);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The third-party cookie switch is set per WebView through CookieManager and
                    // exists from API 21.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                // The page gets a chrome client, and with it the ability to open new windows, only
                // when the settings helper allows it.
                if (settings.useWebChromeClient(activeContext)) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                            // A new window gets a throwaway WebView, handed back through the
                            // transport message. Its first navigation is caught, and a non-empty
                            // URL is opened outside through settings.openUrl.
                            WebView backWeb = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(backWeb);
                            resultMsg.sendToTarget();
                            backWeb.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    String url = request.getUrl().toString();
                                    return shouldOverrideUrlLoading(view, url);
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // http, https and market links go to settings.openUrl and are consumed,
                        // except a URL ending in .banner.html, which loads in place. Any other
                        // scheme, or a null URL, also loads in the WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            if (!url.endsWith(".banner.html")) {
                                settings.openUrl(activeContext, url);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // pageError is cleared when a page starts and set by the error callback,
                        // so a page that failed during this load is hidden once it finishes.
                        if (pageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView webView, int i, String str, String str2) {
                        pageError = true;
                    }
                });
                // For package name p, the path ends in a/p.banner.html after the base address.
                String mURL = getResources().getString(R.string.wstandinJephtha) + "a/" + this.getPackageName() + ".banner.html";
                webView.loadUrl(mURL);
            }
        }
    }

    /**
     * Loads a native ad through AdMob's AdLoader when the settings pick native type 1; any other
     * type goes straight to the AdMob banner. When AdMob is off or the container is missing, it
     * counts an attempt and tries the native banner. Past six attempts it shows the web ad.
     */
    @SuppressLint("InflateParams")
    private void loadNativeAd() {
        if (adAttempts <= maxAdAttempts) {
            if (BibleApp.admobEnabled && adContainer != null) {
                int adType = settings.getNativeAdType(activeContext);
                if (adType == 1) {
                    AdLoader.Builder adLoader = new AdLoader.Builder(activeContext, getString(R.string.ndeserRamah));
                    adLoader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // An ad that arrives after the page began finishing, was destroyed or
                            // is changing configuration is destroyed at once, since no view of
                            // this page will show it.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }
                            // Only one native ad is held at a time; the previous one is destroyed
                            // before it is replaced.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nativeAd;
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.brother_decei, null);
                            settings.populateNativeAdView(nativeAd, nativeAdView, false);
                            // The container is cleared so the new native view replaces whatever
                            // format was there before.
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });
                    // Video inside native ads starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    com.google.android.gms.ads.formats.NativeAdOptions nativeAdOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    adLoader.withNativeAdOptions(nativeAdOptions);
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    adLoader.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(activeContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(activeContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure the native view is removed, the attempt is counted and
                            // the banner is tried next.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(activeContext, "Admob", "Native", "Error: " + adError);
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }
                    });
                    AdLoader nativeAdLoader = adLoader.build();
                    nativeAdLoader.loadAd(adRequest.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdAttempts();
                loadNativeBannerAd();
            }
        } else {
            loadWebAd();
        }
    }

    /**
     * Builds the verse loader on the provider's verses URI. The chapter number travels in the
     * selection slot and the book number in the sort-order slot, with no projection and no
     * selection arguments.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uriVerses = BibleContentProvider.getInstance().versesUri;
        return new CursorLoader(activeContext, uriVerses, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    /**
     * Hides the progress cover and gives the cursor to the adapter. swapCursor leaves the old
     * cursor open, because the loader owns and closes the cursors it delivers. A null or closed
     * cursor is ignored, and the current rows stay.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        progressLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            adapter.swapCursor(cursor);
        }
    }

    /**
     * Opens a neighbouring chapter as a new ChapterActivity. "prev" goes to the previous chapter
     * or, from chapter 1, to the last chapter of the previous book, stopping at book 1. "next"
     * goes to the next chapter or, from the last chapter, to chapter 1 of the next book, stopping
     * after bookTotal. Each move stops speech and stores the target chapter under "last" plus the
     * target book name. Any other direction string only closes the sheet.
     */
    public void navigateChapter(String direction) {
        String content;
        int id;
        int id2;
        // The colour sheet belongs to this page, so it is closed before leaving.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (direction) {
            case "prev":
                stopTts();
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("ncqfrhDignity", "Verse");
                    // Pages opened with a non-zero daily extra finish themselves, so they are not
                    // left under the new chapter in the back stack.
                    if (daily != 0) {
                        this.finish();
                    }
                    startActivity(intent);
                } else {
                    // Worked example: from book 2 chapter 1, id becomes 1; if book 1 has 50
                    // chapters, 50 is both the chapter opened and the ChapQuant passed on.
                    id = bookNumber - 1;
                    if (id == 0) {
                        return;
                    }
                    content = database.getBookName(id);
                    id2 = database.getChapterCount(id);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + content, String.valueOf(id2));
                    editor.apply();
                    Intent intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", id);
                    intent.putExtra("Chap", id2);
                    intent.putExtra("ChapQuant", id2);
                    intent.putExtra("BookName", content);
                    intent.putExtra("ncqfrhDignity", "Verse");
                    if (daily != 0) {
                        this.finish();
                    }
                    startActivity(intent);
                }
                // Both prev branches share this transition; the early return at book 0 skips it.
                this.overridePendingTransition(R.anim.visions_mount, R.anim.truly_thenc);
                break;
            case "next":
                stopTts();
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("ncqfrhDignity", "Verse");
                    if (daily != 0) {
                        this.finish();
                    }
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.profit_witnes, R.anim.perfe_restore);
                } else {
                    id = bookNumber + 1;
                    // bookTotal comes from preferences with a default of 0; while it is unset, the
                    // step into the next book never happens.
                    if (id <= bookTotal) {
                        content = database.getBookName(id);
                        id2 = database.getChapterCount(id);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("last" + content, String.valueOf(1));
                        editor.apply();
                        Intent intent = new Intent(this, ChapterActivity.class);
                        intent.putExtra("Book", id);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", id2);
                        intent.putExtra("BookName", content);
                        intent.putExtra("ncqfrhDignity", "Verse");
                        if (daily != 0) {
                            this.finish();
                        }
                        startActivity(intent);
                        this.overridePendingTransition(R.anim.profit_witnes, R.anim.perfe_restore);
                    }
                }
                break;
        }
    }

    /**
     * Speaks one verse: book, chapter and verse as a title, a one-second pause, the verse's
     * subheading with a 900 ms pause when it has one, then the text under the "Verse" id, whose
     * completion resets the icon and position. It needs a ready engine and a closed search view,
     * and otherwise shows the error toast.
     */
    public void speakVerse(String text, String verseNumber) {
        String subtitleText;
        if (!ttsReady || searchActive || ttsRef == null || ttsRef.get() == null) {
            Toast.makeText(activity, getResources().getStringArray(R.array.mstealJudgmen)[0], Toast.LENGTH_LONG).show();
            return;
        }
        try {
            HashMap<String, String> verseMap = ttsParams("Verse");
            HashMap<String, String> headerMap = ttsParams("Header");
            HashMap<String, String> silenceMap = ttsParams("Silence");
            if (settings.shouldShowTtsNotice(activeContext)) {
                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.elikenesDarknes)), "SHORT", 4);
            }
            soundIcon.setColorFilter(getResources().getColor(R.color.geitherOutgoin));
            String titleText = (bookName + " " + chapterNumber + " " + verseNumber);
            ttsRef.get().speak(titleText, TextToSpeech.QUEUE_ADD, headerMap);
            ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceMap);
            subtitleText = database.getSubheading(bookIndex, chapterNumber, Integer.parseInt(verseNumber));
            if (subtitleText != null && !subtitleText.equals("")) {
                ttsRef.get().speak(subtitleText, TextToSpeech.QUEUE_ADD, null);
                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceMap);
            }
            ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, verseMap);
            ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, verseMap);
        } catch (Resources.NotFoundException ignored) {
        }
    }

    /**
     * Saves the tapped verse's id, list position, current background colour, number and text to
     * preferences, then shows the colour sheet on the UI thread. The sheet's buttons call
     * nvxiqrSounded, which receives only the clicked View and reads these values back, so they
     * must be written before the sheet appears.
     */
    public void showColorSheet(final String verseId, final int position, final int previousColor, final String verseNumber, final String verseText) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("ver_id_color", verseId);
                        editor.putInt("ver_position_color", position);
                        editor.putInt("ver_prior_color", previousColor);
                        editor.putString("vswordVisiteber", verseNumber);
                        editor.putString("ver_text", verseText);
                        editor.apply();
                        int layout = 0;
                        // API 21 and later get one sheet layout, older versions the other.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            layout = R.layout.neither_receive;
                        } else {
                            layout = R.layout.orname_measur;
                        }
                        View view = getLayoutInflater().inflate(layout, null);
                        bottomSheet = new BottomSheetDialog(ChapterActivity.this);
                        bottomSheet.setContentView(view);
                        // The sheet is not shown while the activity is finishing, so no window is
                        // attached to a closing activity.
                        if (activity != null && !activity.isFinishing()) {
                            bottomSheet.show();
                        }
                    }
                }
        );
    }

    // Click handler of the colour sheet buttons, bound by name from the layout
    public void nvxiqrSounded(View view) {
        // The sheet is closed first; every branch below acts on the verse saved by showColorSheet.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The defaults apply only when nothing was saved yet: verse id and number "1", empty text,
        // position 0, and the page background as the previous colour.
        String verseId = preferences.getString("ver_id_color", "1");
        String verseNumber = preferences.getString("vswordVisiteber", "1");
        String verseText = preferences.getString("ver_text", "");
        int position = preferences.getInt("ver_position_color", 0);
        int previousColor = preferences.getInt("ver_prior_color", backgroundColor);
        // The row view is found by its saved list position and becomes the target of the colour
        // animation.
        View previousView = settings.getViewByPosition(position, listView);
        String formatted = settings.buildShareText(activeContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        int id = view.getId();
        String colorName = null;
        // Each colour button maps to a colour name. The settings helper turns that name into the
        // stored mark index and into the colour value used for the animation.
        if (id == R.id.gray) {
            colorName = "xonlyCallin";
        } else if (id == R.id.blue) {
            colorName = "xfiftiMagnifi";
        } else if (id == R.id.pink) {
            colorName = "gtonguEvil";
        } else if (id == R.id.skyblue) {
            colorName = "fshinarUwxoy";
        } else if (id == R.id.marineblue) {
            colorName = "zhebrewGamalie";
        } else if (id == R.id.yellow) {
            colorName = "iycavkShaph";
        } else if (id == R.id.orange) {
            colorName = "hlordsHighes";
        } else if (id == R.id.violet) {
            colorName = "yunleaveMyself";
        } else if (id == R.id.green) {
            colorName = "gsanbalPower";
        } else if (id == R.id.brown) {
            colorName = "rpriceCounte";
        }
        if (colorName != null) {
            // The mark is set or cleared; the row fades towards the new state
            if (database.toggleMark(verseId, settings.getColorIndex(colorName))) {
                // toggleMark returning true means the mark is now set: the row fades from its
                // previous colour to the chosen one over 300 ms and a message confirms it. false
                // fades back from the chosen colour to the previous one without a message.
                settings.animateBackground(activeContext, previousView, previousColor, settings.resolveColor(activeContext, colorName), 300, daily);
                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qfalliKillet)), "SHORT", 3);
            } else {
                settings.animateBackground(activeContext, previousView, settings.resolveColor(activeContext, colorName), previousColor, 300, daily);
            }
        } else if (id == R.id.ufastedTbkve || id == R.id.txt_favorites) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Bottom menu", "Favorites");
            }
            // toggleBookmark's result picks between the added and the removed message.
            if (database.toggleBookmark(verseId)) {
                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.bappointFriend)), "SHORT", 1);
            } else {
                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qjewelAnsweri)), "SHORT", 1);
            }
        } else if (id == R.id.wromansPhoqr || id == R.id.txt_note) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Bottom menu", "Notes");
            }
            // The verse id is parsed as an integer for the note dialog; an id that is not numeric
            // throws here.
            VerseNoteDialog.INSTANCE.showVerseNote(activeContext, Integer.parseInt(verseId), 0);
            notesOpened = true;
        } else if (id == R.id.ctimeAppeari || id == R.id.txt_copy) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Menu", "Copy");
            }
            // The clipboard gets the plain verse text, labelled with the app name; if the
            // clipboard service is missing, nothing is copied and no message is shown.
            ClipboardManager clipboardMan = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardMan != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), (verseText));
                clipboardMan.setPrimaryClip(clip);
                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0);
            }
        } else if (id == R.id.jshittiAjgm || id == R.id.tfallenPerceiv) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Menu", "Share");
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nsrtAivuk));
            intent.putExtra(Intent.EXTRA_TEXT, formatted);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.uprofanDoing)));
        } else if (id == R.id.ebetroAccount || id == R.id.txt_img) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Menu", "Share as img");
            }
            // Shares the verse as an image on a background id picked at random by the settings
            // helper.
            settings.shareVerseAsImage(activeContext, "Verse", chapterCount, verseText, bookName, verseNumber, chapterNumber, bookNumber, settings.getRandomBackgroundId(activeContext));
        } else if (id == R.id.rwrappeFourth) {
            if (bottomSheet != null) {
                bottomSheet.dismiss();
                bottomSheet.cancel();
                bottomSheet = null;
            }
        }
        // The loader restart redraws the rows so a changed mark or bookmark appears.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * On reset the adapter lets go of its cursor, and the old cursor it returns is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters the list as the user types. A non-empty query shows the empty view and marks search
     * as active. Clearing the text resets the filter, ends search mode and reloads the full
     * chapter through the loader. The method is synchronized on the activity, so overlapping calls
     * run one at a time.
     */
    @Override
    public synchronized boolean onQueryTextChange(String searchText) {
        if (searchText != null && !searchText.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searchActive = true;
        if (searchText != null && searchText.equals("")) {
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(searchText);
        }
        return true;
    }

    /**
     * The toolbar up arrow takes the same path as back, including the exit counter.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Releases speech and counts the press in the app-wide BibleApp.backPressCount. For a page
     * reached from "Remember", it first opens ChaptersActivity for the same book. From the tenth
     * counted press on, an exit dialog replaces the normal back step.
     */
    @Override
    public void onBackPressed() {
        stopAndReleaseTts();
        BibleApp.backPressCount += 1;
        if (source != null) {
            if (source.equals("Remember")) {
                Intent i = new Intent(this, ChaptersActivity.class);
                i.putExtra("Book", bookNumber);
                i.putExtra("BookName", bookName);
                i.putExtra("ncqfrhDignity", "Remember");
                startActivity(i);
            }
        }
        // In this class the counter is reset only by the dialog buttons. For example, if nine
        // presses were already counted, this tenth one shows the dialog instead of going back.
        if (BibleApp.backPressCount >= 10) {
            exitDialog = new Dialog(this, R.style.xjeremGmet);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LayoutInflater li = LayoutInflater.from(this);
            LinearLayout exitLayout = (LinearLayout) li.inflate(R.layout.sabbath_blood, null);
            final Button dialogButtonYes = exitLayout.findViewById(R.id.yes);
            Button dialogButtonNo = exitLayout.findViewById(R.id.no);
            Button dialogButtonMore = exitLayout.findViewById(R.id.more);
            exitDialog.setContentView(exitLayout);
            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }
            // Yes resets the counter, marks the app not visible and not running, then ends the
            // whole task with finishAffinity.
            dialogButtonYes.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            exitDialog.cancel();
                            BibleApp.backPressCount = 0;
                            BibleApp.activityVisible = false;
                            settings.setAppRunning(getApplicationContext(), false);
                            finishAffinity();
                        }
                    }
            );
            // More resets the counter and opens the address held in a string resource before
            // ending the task the same way.
            dialogButtonMore.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            exitDialog.cancel();
                            BibleApp.backPressCount = 0;
                            analytics.logEvent(activeContext, "Exit menu", "Button", "More");
                            Intent apps = new Intent(Intent.ACTION_VIEW);
                            apps.setData(Uri.parse(getString(R.string.gbetweThrees)));
                            startActivity(apps);
                            settings.setAppRunning(getApplicationContext(), false);
                            finishAffinity();
                        }
                    }
            );
            dialogButtonNo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BibleApp.backPressCount = 0;
                            exitDialog.dismiss();
                            // Calls the superclass back step directly, which skips this override
                            // and its counting.
                            ChapterActivity.super.onBackPressed();
                        }
                    }
            );
        } else {
            super.onBackPressed();
        }
    }

    public ChapterActivity() {
    }

    /**
     * Any configuration change marks this page so onResume skips the interstitial.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
    }

    /**
     * Handles the long-press menu of a verse row. It reads the verse number, text, commentary and
     * note text from the row's ViewHolder, builds share texts in the "FB", "Other" and "WA"
     * formats, and acts on the chosen item. Items that change stored data restart loader 112 so
     * rows redraw. Unhandled items go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        currentCursor = adapter.getCursor();
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            LinearLayout targetView = (LinearLayout) info.targetView;
            PlainCursorAdapter.PlainViewHolder holder = (PlainCursorAdapter.PlainViewHolder) targetView.getTag();
            TextView number = holder.secondaryText;
            TextView text = holder.primaryText;
            TextView comment = holder.tertiaryText;
            TextView clipboardText = holder.quaternaryText;
            // info.id is the adapter row id, used as the verse id for bookmarks, marks and notes.
            String verseId = String.valueOf(info.id);
            String verseNumber = String.valueOf(number.getText());
            String verseText = String.valueOf(text.getText());
            String copyCom = String.valueOf(comment.getText());
            String formattedText = String.valueOf(clipboardText.getText());
            String fbText = settings.buildShareText(activeContext, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            String shareText = settings.buildShareText(activeContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            String waText = settings.buildShareText(activeContext, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Favorites");
                }
                if (database.toggleBookmark(verseId)) {
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.bappointFriend)), "SHORT", 1);
                } else {
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.qjewelAnsweri)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.mark) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Mark");
                }
                // The row's current colour is read from its ColorDrawable background, which
                // getView always sets through setBackgroundColor.
                int colorPrior = ((ColorDrawable) targetView.getBackground()).getColor();
                Cursor verses = currentCursor;
                verses.moveToPosition(position);
                // "mark" holds the colour index as text. "0" means unmarked and opens the sheet to
                // choose a colour; any other value clears the mark to 0 and fades the row back to
                // the page background over 300 ms.
                String markValue = verses.getString(verses.getColumnIndexOrThrow("mark"));
                if (markValue.equals("0")) {
                    showColorSheet(verseId, position, colorPrior, verseNumber, verseText);
                } else {
                    database.toggleMark(verseId, 0);
                    settings.animateBackground(activeContext, targetView, colorPrior, backgroundColor, 300, 0);
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.ustubbleSorro)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.listen) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Listen");
                }
                // Listen while speaking stops the speech. With a ready engine it queues the verse.
                // Otherwise it builds the engine with option 2, which speaks the verse once the
                // engine is ready.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
                } else if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                    speakVerse(verseText, verseNumber);
                } else {
                    startTts(2, verseText, verseNumber);
                }
                return true;
            }
            if (itemId == R.id.note) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Notes");
                }
                VerseNoteDialog.INSTANCE.showVerseNote(activeContext, Integer.parseInt(verseId), 0);
                notesOpened = true;
                return true;
            }
            // 7777 is the id of the item that onCreateContextMenu adds when the row has note text;
            // it copies that note text.
            if (itemId == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), (formattedText));
                    clipboard.setPrimaryClip(clip);
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.whats) {
                // Shares only when the settings helper reports the messaging app installed. The
                // intent is addressed to that app's package, and a missing target is ignored.
                if (settings.isWhatsAppInstalled(activeContext)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(activeContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsapp = new Intent();
                        whatsapp.setAction(Intent.ACTION_SEND);
                        whatsapp.setPackage("com.whatsapp");
                        whatsapp.putExtra(Intent.EXTRA_TEXT, waText);
                        whatsapp.setType("text/plain");
                        startActivity(whatsapp);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            }
            if (itemId == R.id.share) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Share");
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nsrtAivuk));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.uprofanDoing)));
                return true;
            }
            if (itemId == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Facebook");
                }
                // Shares through the SDK's share dialog, with the verse as the quote and, as the
                // link, this package's store page carrying referral parameters.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(fbText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                        .build();
                (new com.facebook.share.widget.ShareDialog(this)).show(content);
                return true;
            }
            if (itemId == R.id.copy) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboardman = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardman != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), (shareText));
                    clipboardman.setPrimaryClip(clipData);
                    settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.copycom) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Copy commentary");
                }
                // Empty commentary copies nothing, but the item still counts as handled.
                if (!copyCom.equals("")) {
                    ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard2 != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), (copyCom));
                        clipboard2.setPrimaryClip(clip);
                        settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.geleazaDrive)), "SHORT", 0);
                    }
                }
                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (analytics != null) {
                    analytics.logEvent(activeContext, "Chapter", "Menu", "Share with img");
                }
                settings.shareVerseAsImage(activeContext, "Verse", chapterCount, verseText, bookName, verseNumber, chapterNumber, bookNumber, settings.getRandomBackgroundId(activeContext));
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the page from the intent. It reads display flags and purchase state from preferences,
     * starts the chosen ad chain, reads the book, chapter, verse and source extras, sets up the
     * list with a progress cover and starts loader 112. It then wires the toolbar icons, row
     * clicks, search filtering and swipe gestures. The adapter exists before the first load can be
     * delivered to onLoadFinished.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wherewi_sabtec);
        // The last orientation seen is kept app-wide. A page created in a different orientation
        // from the last one counts as a configuration change, so a rotation does not show an
        // interstitial.
        int orientation = this.getResources().getConfiguration().orientation;
        if (BibleApp.lastOrientation != 0) {
            if (BibleApp.lastOrientation != orientation) {
                configChanged = true;
                BibleApp.lastOrientation = orientation;
            }
        } else {
            BibleApp.lastOrientation = orientation;
        }
        activity = this;
        ActionBar actionBar = getSupportActionBar();
        settings.applyWindowStyle(activeContext, getWindow());
        // Ad SDK setup and preloading run only when AdMob is enabled and the device is online.
        if (BibleApp.admobEnabled && settings.isOnline(activeContext)) {
            settings.initAds(activeContext.getApplicationContext());
            settings.preloadAds(activeContext.getApplicationContext());
        }
        rootView = findViewById(android.R.id.content);
        headerLayout = findViewById(R.id.lnameSamue);
        adContainer = findViewById(R.id.vsfeqIcgjm);
        emptyView = findViewById(android.R.id.empty);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View view = LayoutInflater.from(this).inflate(R.layout.pisset_crystal, null);
            verseHeader = view.findViewById(R.id.qcaptaiNothin);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // fontSize defaults to the number held in a string resource; onResume turns it into the
        // font scale.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(activeContext.getString(R.string.pexaltFaint)));
        bookTotal = preferences.getInt("bookTotal", 0);
        showComments = preferences.getBoolean("showComments", true);
        showNotes = preferences.getBoolean("showNotes", true);
        showNumbers = preferences.getBoolean("showNumbers", true);
        boolean noAds = preferences.getBoolean("noBanner", false);
        modType = preferences.getInt("modType", 1);
        isPurchased = preferences.getBoolean("isPurchased", false);
        BibleApp.chapterOpens += 1;
        BibleApp.sharedKey = preferences.getString("xmusiciaCentur", "DEFAULT");
        if (analytics != null) {
            analytics.logScreen(this, "Verses");
        }
        LinearLayout mainContent = findViewById(R.id.contenido);
        // Banner type 0 hides the ad slot and removes the content padding; types 1 to 4 start the
        // chain at the native banner, native ad, web page and AdMob banner respectively. No ads
        // load while offline, with noBanner set, or after a purchase.
        if (settings.isOnline(activeContext) && !noAds && !isPurchased) {
            int adType = settings.getBannerType(this);
            switch (adType) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        mainContent.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    loadNativeBannerAd();
                    break;
                case 2:
                    loadNativeAd();
                    break;
                case 3:
                    loadWebAd();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }
        // With ads turned off or purchased, the slot is hidden and the padding removed; being
        // offline alone leaves the empty slot in place.
        if (noAds | isPurchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                mainContent.setPadding(0, 0, 0, 0);
            }
        }
        backgroundColor = getResources().getColor(R.color.wachsaYmxs);
        textColor = getResources().getColor(R.color.geitherOutgoin);
        highlightColor = getResources().getColor(R.color.pgkhmiShamgar);
        accentColor = getResources().getColor(R.color.jzthbxCreate);
        noteColor = getResources().getColor(R.color.rmpihStoned);
        // modType goes straight into setDefaultNightMode, where 1 is the day mode and 2 the night
        // mode.
        AppCompatDelegate.setDefaultNightMode(modType);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            source = extras.getString("ncqfrhDignity");
            if (source != null) {
                // The "Daily" and "Remember" sources set BibleApp.fullScreenAdShown, and onResume
                // never shows the interstitial for them.
                if (source.equals("Daily") | source.equals("Remember")) {
                    BibleApp.fullScreenAdShown = true;
                }
            }
            // A page opened with daily equal to 1 records its chapter and book as the last read,
            // and cancels notification 3010.
            if (daily == 1) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();
                NotificationManager notifManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notifManager != null) {
                    notifManager.cancel(3010);
                }
            }
        }
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.tkindledWorse);
        // The progress cover fills the content view over the list until onLoadFinished hides it;
        // its bar is also the list's empty view.
        progressLayout = new RelativeLayout(activeContext);
        progressLayout.setBackgroundColor(this.getResources().getColor(R.color.wachsaYmxs));
        ProgressBar progressBar = new ProgressBar(activeContext, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(100, 100);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressLayout.addView(progressBar, relativeParams);
        rootView.addView(progressLayout);
        // Every load on this page uses id 112, so the later restartLoader calls replace this
        // loader rather than adding new ones.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
        verseHeader.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // bookIndex is the database's number for this book; the subheading, commentary and note
        // lookups are keyed by it rather than by bookNumber.
        bookIndex = database.getBookNumber(bookNumber);
        adapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(adapter);
        // A verse extra scrolls to its row, verse number minus one. Posting to the list defers
        // this until after layout, and any failure is ignored.
        if (verseNumber != 0) {
            listView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                                listView.setSelection(verseNumber - 1);
                            } catch (Exception ignored) {
                            }
                        }
                    }
            );
        }
        findViewById(R.id.home).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ChapterActivity.this, MainActivity.class);
                        startActivity(i);
                    }
                }
        );
        ImageView prev = findViewById(R.id.prev);
        ImageView next = findViewById(R.id.next);
        // The prev arrow dims at book 1 chapter 1 and the next arrow at the last chapter of book
        // bookTotal, the two places navigateChapter cannot move past.
        prev.setColorFilter((bookNumber == 1 && chapterNumber == 1) ? getResources().getColor(R.color.aroseTalmo) : getResources().getColor(R.color.pgkhmiShamgar));
        next.setColorFilter((bookNumber == bookTotal && chapterNumber == chapterCount) ? getResources().getColor(R.color.aroseTalmo) : getResources().getColor(R.color.pgkhmiShamgar));
        prev.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChapterActivity.this.navigateChapter("prev");
                    }
                }
        );
        next.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChapterActivity.this.navigateChapter("next");
                    }
                }
        );
        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
        soundIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same three-way choice as the Listen menu item: stop if speaking,
                        // read the chapter if the engine is ready, otherwise build the engine with
                        // option 1.
                        if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                            ttsRef.get().stop();
                            soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
                        } else if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                            speakChapter(adapter.getCursor());
                        } else {
                            startTts(1, "", "");
                        }
                    }
                }
        );
        commentsIcon = findViewById(R.id.comments);
        // When this string resource is "0", the comments feature is removed: the icon hides and
        // getView never shows commentary.
        if (getResources().getString(R.string.epulledOppres).equals("0")) {
            commentsIcon.setVisibility(View.GONE);
        } else {
            commentsIcon.setColorFilter(showComments ? getResources().getColor(R.color.pgkhmiShamgar) : getResources().getColor(R.color.avfkrIfeu));
            commentsIcon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleOption(1);
                        }
                    }
            );
        }
        notesIcon = findViewById(R.id.notes);
        if (getResources().getString(R.string.bclothinStraits).equals("0")) {
            notesIcon.setVisibility(View.GONE);
        } else {
            notesIcon.setColorFilter(showNotes ? getResources().getColor(R.color.pgkhmiShamgar) : getResources().getColor(R.color.avfkrIfeu));
            notesIcon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleOption(2);
                        }
                    }
            );
        }
        numbersIcon = findViewById(R.id.numbers);
        numbersIcon.setColorFilter(showNumbers ? getResources().getColor(R.color.pgkhmiShamgar) : getResources().getColor(R.color.avfkrIfeu));
        numbersIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOption(3);
                    }
                }
        );
        ImageView font = findViewById(R.id.text);
        font.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
        font.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.logEvent(activeContext, "Chapter", "Click", "Font");
                        // The font dialog gets the page's position and daily flag; fontOpened
                        // makes onStop and onDestroy release it.
                        FontSizeDialog.INSTANCE.showFontSize(activeContext, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, daily);
                        fontOpened = true;
                    }
                }
        );
        registerForContextMenu(listView);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // Tapping a row toggles its mark. An unmarked row ("0") opens the colour
                    // sheet; a marked one is cleared and faded back to the page background over
                    // 300 ms. Either way the loader restarts so the row redraws.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        currentCursor = (Cursor) adapter.getItem(position);
                        if (currentCursor != null) {
                            PlainCursorAdapter.PlainViewHolder holder = (PlainCursorAdapter.PlainViewHolder) view.getTag();
                            String verseText = String.valueOf(holder.primaryText.getText());
                            String verseNumber = String.valueOf(holder.secondaryText.getText());
                            String verseId = String.valueOf(id);
                            String markedColor = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                            int previousColor = ((ColorDrawable) view.getBackground()).getColor();
                            if (markedColor.equals("0")) {
                                showColorSheet(verseId, position, previousColor, verseNumber, verseText);
                            } else {
                                database.toggleMark(verseId, 0);
                                settings.animateBackground(activeContext, view, previousColor, backgroundColor, 300, daily);
                                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(R.string.ustubbleSorro)), "SHORT", 3);
                            }
                            view.setSelected(true);
                            LoaderManager.getInstance(activity).restartLoader(112, null, ChapterActivity.this);
                        }
                    }
                }
        );
        adapter.setFilterQueryProvider(
                new FilterQueryProvider() {
                    @Override
                    public Cursor runQuery(CharSequence str) {
                        // The search query rule: null or empty returns the adapter's current
                        // cursor, one character returns the whole chapter, and two or more
                        // characters search within this book and chapter. For example, "l" lists
                        // every verse, while "lo" runs the search.
                        return (str == null || str.length() == 0) ? adapter.getCursor() : ((str.length() > 1) ? database.searchVerses(bookNumber, chapterNumber, str.toString()) : database.getChapterVerses(bookNumber, chapterNumber));
                    }
                }
        );
        verseHeader.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChapterPicker.INSTANCE.showChapters(activeContext, bookNumber, chapterCount, bookName);
                        chaptersOpened = true;
                    }
                }
        );
        // Horizontal swipes change chapter, right to the previous and left to the next. Vertical
        // swipes show or hide the header bar.
        listView.setOnTouchListener(
                new SwipeTouchListener(activeContext) {
                    @Override
                    public void onSwipeRight() {
                        navigateChapter("prev");
                    }

                    @Override
                    public void onSwipeLeft() {
                        navigateChapter("next");
                    }

                    @Override
                    public void onSwipeDown() {
                        headerLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSwipeUp() {
                        headerLayout.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Prepares a row's long-press menu from what the row shows. Copy-commentary hides when
     * comments are off in resources, the commentary is empty, or it equals a given string. Notes
     * hide when off in resources; otherwise a row with note text other than a given string gets a
     * retitled note item plus an extra copy item with id 7777 at order 9. Favourite is retitled
     * for a bookmarked verse.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.carcass_again, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copy = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView = (LinearLayout) info.targetView;
        PlainCursorAdapter.PlainViewHolder holder = (PlainCursorAdapter.PlainViewHolder) targetView.getTag();
        TextView comment = holder.tertiaryText;
        TextView clipboard = holder.quaternaryText;
        String commentary = String.valueOf(comment.getText());
        String verseId = String.valueOf(info.id);
        String forClipboard = String.valueOf(clipboard.getText());
        if (getResources().getString(R.string.epulledOppres).equals("0"))
            copy.setVisible(false);
        if (commentary.equals("") || commentary.contentEquals(activeContext.getResources().getText(R.string.geleazaDrive)))
            copy.setVisible(false);
        if (getResources().getString(R.string.bclothinStraits).equals("0"))
            note.setVisible(false);
        else if (!forClipboard.equals("") && !forClipboard.contentEquals(activeContext.getResources().getText(R.string.xrejoiWhethe))) {
            note.setTitle(getResources().getText(R.string.jlebanRavis));
            menu.add(0, 7777, 9, (CharSequence) activeContext.getResources().getText(R.string.jpgvPalace));
        }
        whatsapp.setVisible(settings.isWhatsAppInstalled(activeContext));
        if (database.isBookmarked(verseId)) fav.setTitle(getResources().getText(R.string.wnebucComeli));
        // A row whose background equals the page background is treated as unmarked when the Mark
        // item's title is chosen.
        mark.setTitle(((ColorDrawable) targetView.getBackground()).getColor() == backgroundColor ? getResources().getText(R.string.kcorruptGarment) : getResources().getText(R.string.tseafarHangin));
    }

    /**
     * Inflates the two toolbar menus into one, sets up the search view with a hint naming this
     * chapter, and sets item titles from the current flags. Expanding the search sets searchActive
     * and greys the speaker icon; collapsing clears both. The menu is stored so toggleOption can
     * retitle items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ammoni_abishai, menu);
        inflater.inflate(R.menu.resist_mourner, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.wbelongPverz);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.igpbwzOff) + " " + bookName + " " + chapterNumber + "...");
        if (searchManager != null) {
            // The text listener is attached only when the search service exists; without it,
            // typing does not filter the list.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem item1 = menu.findItem(R.id.comen);
        MenuItem item2 = menu.findItem(R.id.note);
        MenuItem item3 = menu.findItem(R.id.numbers);
        MenuItem item4 = menu.findItem(R.id.menu_night);
        if (showComments) {
            item1.setTitle(getResources().getString(R.string.anjecpUzybm));
        }
        if (showNotes) {
            item2.setTitle(getResources().getString(R.string.miyhegMorrow));
        }
        if (showNumbers) {
            item3.setTitle(getResources().getString(R.string.crevojFjsno));
        }
        if (modType == 2) {
            item4.setTitle(getResources().getString(R.string.eovertCorners));
        }
        searchItem.setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        searchActive = false;
                        emptyView.setVisibility(View.INVISIBLE);
                        soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        analytics.logEvent(activeContext, "Chapter", "Click", "Search");
                        searchActive = true;
                        soundIcon.setColorFilter(getResources().getColor(R.color.avfkrIfeu));
                        return true;
                    }
                }
        );
        this.menu = menu;
        return true;
    }

    /**
     * Tears down what this page created: the speech engine, each ad object, the web view, the
     * adapter's cursor, open dialogs and the pending message. The dialog singletons are released
     * only if this page opened them.
     */
    @Override
    public void onDestroy() {
        stopAndReleaseTts();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (adapter != null) {
            // Swapping to null detaches the cursor without closing it, because the loader owns it.
            adapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (notesOpened) {
            VerseNoteDialog.INSTANCE.release();
        }
        if (chaptersOpened) {
            ChapterPicker.INSTANCE.release();
        }
        if (fontOpened) {
            FontSizeDialog.INSTANCE.release();
        }
        BibleApp.activityVisible = false;
        super.onDestroy();
    }

    /**
     * Reuses this page for a new intent and marks it so onResume shows no interstitial. A non-zero
     * int extra under "ncqfrhDignity" reloads the verses and shows a message 300 ms later: 1 picks
     * the first message, any other value the second. A string stored under that key, as the
     * navigation intents do, reads as 0 through getInt, so nothing happens.
     */
    @Override
    protected void onNewIntent(Intent recievedIntent) {
        super.onNewIntent(recievedIntent);
        setIntent(recievedIntent);
        configChanged = true;
        Bundle extras = recievedIntent.getExtras();
        if (extras != null) {
            int intentType = extras.getInt("ncqfrhDignity");
            if (intentType != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                int message = intentType == 1 ? R.string.fwoundeCbsmi : R.string.tstormMahersh;
                handler.postDelayed(
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                settings.showMessage(activeContext, rootView, String.valueOf(getResources().getText(message)), "LONG", 2);
                            }
                        },
                        300
                );
            }
        }
    }

    /**
     * Handles toolbar items. Items that open another page set intent and fall through to the
     * single startActivity at the end; items that act in place return early. Unknown items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == R.id.highlighted) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Highlighted");
            }
            intent = new Intent(this, DwelleLodge.class);
        } else if (itemId == R.id.text_size) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Text size");
            }
            FontSizeDialog.INSTANCE.showFontSize(activeContext, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, daily);
            fontOpened = true;
            return true;
        } else if (itemId == R.id.notes) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Notes");
            }
            intent = new Intent(this, HarmlCanaan.class);
        } else if (itemId == R.id.chapters) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Chap modal");
            }
            ChapterPicker.INSTANCE.showChapters(activeContext, bookNumber, chapterCount, bookName);
            chaptersOpened = true;
            return true;
        } else if (itemId == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Listen");
            }
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
            } else if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                speakChapter(adapter.getCursor());
            } else {
                startTts(1, "", "");
            }
            return true;
        } else if (itemId == R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;
        } else if (itemId == R.id.note) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
            return true;
        } else if (itemId == R.id.numbers) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
            return true;
        } else if (itemId == R.id.init) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Home");
            }
            intent = new Intent(this, MainActivity.class);
        } else if (itemId == R.id.favorites) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Random");
            }
            intent = new Intent(this, FasteWhoso.class);
            intent.putExtra("ncqfrhDignity", "Random");
        } else if (itemId == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Daily");
            }
            // The saved daily verse list is read by index: 0 chapter count, 1 text, 2 book number,
            // 3 book name, 4 verse number, 5 chapter number, 7 background id. An empty list does
            // nothing.
            ArrayList<String> dailyArray = settings.getSavedList(activeContext, "dailyVerse");
            if (dailyArray.size() > 0) {
                settings.shareVerseAsImage(activeContext, "Verse", Integer.parseInt(dailyArray.get(0)), dailyArray.get(1), dailyArray.get(3), dailyArray.get(4), Integer.parseInt(dailyArray.get(5)), Integer.parseInt(dailyArray.get(2)), Integer.parseInt(dailyArray.get(7)));
            }
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Remove ads");
            }
            intent = new Intent(this, HumbledCleave.class);
        } else if (itemId == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(activeContext, "Chapter", "Top Menu", "Night");
            }
            // Night mode toggles between 1 and 2, which is stored in preferences, and the page is
            // recreated to apply it. Speech is released first, because recreating destroys this
            // instance.
            if (modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            preferences.edit().putInt("modType", modType).apply();
            if (activity != null && !activity.isFinishing()) {
                stopAndReleaseTts();
                activity.recreate();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Leaving the foreground drops the listener field, resets the icon, pauses the web view and
     * banner, releases the chapter picker if it was opened, removes the pending message and closes
     * the sheet. Speech itself is stopped only in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        BibleApp.activityVisible = false;
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
        }
        if (settings.isOnline(this)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if (chaptersOpened) {
            ChapterPicker.INSTANCE.release();
        }
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Coming back from another page counts as a configuration change, so onResume shows no
     * interstitial.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        configChanged = true;
    }

    /**
     * Returning to the foreground applies the font scale and resumes the ad views. The
     * interstitial shows only on a fresh create: configChanged is set by rotation, configuration
     * changes, onRestart and new intents. The sources "After", "Daily" and "Remember", a null
     * source and a purchase also skip it.
     */
    @Override
    public void onResume() {
        super.onResume();
        BibleApp.activityVisible = true;
        // The font scale is "1." followed by fontSize, so fontSize 5 gives 1.5 and fontSize 12
        // gives 1.12; parseFloat accepts the trailing f.
        String fontScale = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (settings.isOnline(this)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (source != null) {
            if (!configChanged) {
                if (!source.equals("After"))
                    if (!source.equals("Daily"))
                        if (!source.equals("Remember"))
                            if (!isPurchased) {
                                settings.showInterstitial(activeContext, activity);
                            }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech but keeps the engine, marks the page not visible, resets the icon and destroys
     * the native ad. The font dialog singleton is released if this page opened it.
     */
    @Override
    protected void onStop() {
        stopTts();
        BibleApp.activityVisible = false;
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.pgkhmiShamgar));
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        super.onStop();
        if (fontOpened) {
            FontSizeDialog.INSTANCE.release();
        }
    }

    /**
     * Builds the verse adapter with no cursor; onLoadFinished supplies one later. The three flags
     * are captured at creation, and a commentary or note line shows only when its resource switch
     * is "1" and both the captured flag and the live field allow it. getView binds the row, then
     * styles it: the verse text is rendered as HTML and italic when "bis" is "1", and colours come
     * from the daily target, the mark index or the page background.
     */
    public PlainCursorAdapter createAdapter(final boolean showC, final boolean showN, final boolean showV) {
        return new PlainCursorAdapter(activeContext, R.layout.spiri_thereof, null, columnNames, viewIds, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // currentCursor is refreshed on every row, so other handlers see the adapter's
                // latest cursor.
                currentCursor = getCursor();
                convertView = super.getView(position, convertView, parent);
                viewHolder = (PlainCursorAdapter.PlainViewHolder) convertView.getTag();
                TextView verseText = viewHolder.primaryText;
                TextView verseNumber = viewHolder.secondaryText;
                TextView verseComment = viewHolder.tertiaryText;
                TextView clipboardText = viewHolder.quaternaryText;
                TextView verseTitle = viewHolder.quinaryText;
                ImageView verseHighlight = viewHolder.leftImage;
                ImageView verseShare = viewHolder.rightImage;
                // The bound text is read back and re-rendered as HTML; the raw string is kept for
                // the share quote.
                final String clipboardCopy = String.valueOf(verseText.getText());
                verseText.setText(Html.fromHtml(clipboardCopy));
                verseHighlight.setColorFilter((activeContext.getResources().getColor(R.color.pgkhmiShamgar)));
                verseShare.setColorFilter((activeContext.getResources().getColor(R.color.wofrneCmuqo)));
                String highlighted = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The number view's text must parse as an integer; it keys the subheading,
                // commentary and note lookups.
                int verseNumberInt = Integer.parseInt(verseNumber.getText().toString());
                int itemId = (int) adapter.getItemId(position);
                // A subheading appears only when this resource string is "1" and the database
                // returns one for the verse.
                if ((activeContext.getResources().getString(R.string.xleavetHwynv)).equals("1")) {
                    String title = database.getSubheading(bookIndex, chapterNumber, verseNumberInt);
                    if (title != null) {
                        verseTitle.setVisibility(View.VISIBLE);
                        verseTitle.setText(title);
                    } else {
                        verseTitle.setVisibility(View.GONE);
                    }
                } else {
                    verseTitle.setVisibility(View.GONE);
                }
                if ((activeContext.getResources().getString(R.string.epulledOppres)).equals("1") && showC) {
                    // LinkMovementMethod makes links inside the HTML commentary clickable.
                    verseComment.setMovementMethod(LinkMovementMethod.getInstance());
                    String comment = database.getCommentary(bookIndex, chapterNumber, verseNumberInt);
                    if (comment != null && showComments) {
                        verseComment.setVisibility(View.VISIBLE);
                        verseComment.setText(Html.fromHtml(comment));
                    } else {
                        verseComment.setVisibility(View.GONE);
                    }
                } else {
                    verseComment.setVisibility(View.GONE);
                }
                if ((activeContext.getResources().getString(R.string.bclothinStraits)).equals("1") && showN) {
                    String notes = database.getNoteText(bookIndex, chapterNumber, verseNumberInt);
                    if (notes != null && showNotes) {
                        clipboardText.setVisibility(View.VISIBLE);
                        // Only the part of the stored note before the NOTE_FIELDS separator is
                        // shown.
                        clipboardText.setText(notes.split(BibleDatabase.NOTE_FIELDS)[0]);
                    } else {
                        clipboardText.setVisibility(View.GONE);
                    }
                } else {
                    clipboardText.setVisibility(View.GONE);
                }
                // On a daily page, the target verse is drawn inverted when unmarked: highlight
                // colour behind, page background colour for the text.
                if (daily == 1 && verseNumberInt == ChapterActivity.this.verseNumber && highlighted.equals("0")) {
                    convertView.setBackgroundColor(highlightColor);
                    verseText.setTextColor(backgroundColor);
                    verseNumber.setTextColor(accentColor);
                    verseHighlight.setColorFilter(accentColor);
                    verseTitle.setTextColor(accentColor);
                    verseShare.setColorFilter((activeContext.getResources().getColor(R.color.pcompaniAveng)));
                } else {
                    convertView.setBackgroundColor(backgroundColor);
                    verseText.setTextColor(textColor);
                    verseNumber.setTextColor(highlightColor);
                    verseHighlight.setColorFilter(highlightColor);
                    verseTitle.setTextColor(noteColor);
                    verseShare.setColorFilter((activeContext.getResources().getColor(R.color.wofrneCmuqo)));
                    // A marked row takes the colour for its index; in night mode (modType 2) its
                    // number, icons and title switch to fixed colours. An unmarked row is tinted
                    // only when it is the verse named in the intent.
                    int markIndex = Integer.parseInt(highlighted);
                    if (!highlighted.equals("0")) {
                        int colorMark = settings.resolveColor(activeContext, settings.getColorName(markIndex));
                        convertView.setBackgroundColor(colorMark);
                        if (modType == 2) {
                            verseTitle.setTextColor((activeContext.getResources().getColor(R.color.jzthbxCreate)));
                            verseShare.setColorFilter((activeContext.getResources().getColor(R.color.geitherOutgoin)));
                            verseHighlight.setColorFilter((activeContext.getResources().getColor(R.color.jzthbxCreate)));
                            verseNumber.setTextColor((activeContext.getResources().getColor(R.color.jzthbxCreate)));
                        }
                    } else {
                        int colorNon = (verseNumberInt == ChapterActivity.this.verseNumber) ? getResources().getColor(R.color.ceajiCaring) : backgroundColor;
                        convertView.setBackgroundColor(colorNon);
                    }
                }
                verseText.setTypeface(null, bis.equals("1") ? android.graphics.Typeface.ITALIC : android.graphics.Typeface.NORMAL);
                // Numbers hide, leaving a 10 dp gutter, only when both the captured and the live
                // flag are off.
                if (!showNumbers && !showV) {
                    verseNumber.setWidth(settings.dpToPx(activeContext, 10.0F));
                    verseNumber.setVisibility(View.INVISIBLE);
                }
                // The note line opens the note editor for this row's id, and the flag makes
                // onDestroy release that dialog.
                clipboardText.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VerseNoteDialog.INSTANCE.showVerseNote(activeContext, itemId, 0);
                                notesOpened = true;
                            }
                        }
                );
                verseHighlight.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The highlight icon opens the same long-press menu as holding the
                                // row.
                                openContextMenu(v);
                            }
                        }
                );
                verseShare.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The share icon shares this verse in the "FB" format through the
                                // SDK's share dialog, with this package's store page as the link.
                                String fbText = settings.buildShareText(activeContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumberInt), clipboardCopy);
                                analytics.logEvent(activeContext, "Verse", "Menu", "Facebook");
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setQuote(fbText)
                                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                        .build();
                                (new com.facebook.share.widget.ShareDialog(ChapterActivity.this)).show(content);
                            }
                        }
                );
                return convertView;
            }
        };
    }
}
