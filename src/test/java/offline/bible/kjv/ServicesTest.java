package offline.bible.kjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bible.storage.BibleDatabase;
import offline.bible.kjv.activities.ChapterActivity;
import offline.bible.kjv.activities.FavoritesActivity;
import offline.bible.kjv.covetouheld.FasteWhoso;
import offline.bible.kjv.covetouheld.HumbledCleave;
import offline.bible.kjv.push.PushMessagingService;
import offline.bible.kjv.ui.SplashActivity;
import server.StandInServer;

// Push messages, remove ads, ads, the content provider and the remote settings.
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static final String BANNER = "http://127.0.0.1:18080/a/offline.bible.kjv.banner.html";

    @Before
    public void fresh() throws Exception {
        AppRun.freshProcess();
    }

    @After
    public void stopServer() {
        // Stopped after every test so the next one can bind the same port.
        StandInServer.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    // the ad loads the app has logged since the last clear, as "provider / kind"
    private static List<String> adEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            if (item.msg.startsWith("event Admob") || item.msg.startsWith("event Facebook"))
                events.add(item.msg.substring(6, item.msg.indexOf(" / ", item.msg.indexOf(" / ") + 3)));
        return events;
    }

    /**
     * The same three-step order, twice.
     */
    private static final List<String> CHAIN = Arrays.asList("Facebook / Native", "Admob / Native", "Admob / Banner",
            "Facebook / Native", "Admob / Native", "Admob / Banner");

    private static List<String> bannerChain() {
        List<String> events = adEvents();
        // remove(Object) drops only the first interstitial entry.
        events.remove("Admob / Interstitial");
        return events;
    }

    private static String banner(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.ibowedExcep)).getLastLoadedUrl();
    }

    private static Notification push(Map<String, String> data) {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> all = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The notification posted last.
        return all.get(all.size() - 1);
    }

    private static Intent tapNotification(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Sending the content intent starts the activity from the app, so it is read from the
        // app's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Remote settings: the splash asks the server for its settings and keeps them; "run" 0 leaves the app unpaid.
    @Test
    public void remoteSettingsLandInPreferences() throws Exception {
        StandInServer.start(18080);
        Activity main = AppRun.start();
        assertEquals(MainActivity.class, main.getClass());
        List<String> requests = StandInServer.settingsRequests();
        assertEquals(1, requests.size());
        // The request is Base64 of a UTF-8 JSON text.
        JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(requests.get(0)), "UTF-8"));
        assertEquals("offline.bible.kjv", request.getString("package"));
        assertEquals(1, prefs().getInt("natives", 0));
        assertEquals(1, prefs().getInt("store", 0));
        assertEquals(1, prefs().getInt("video", 0));
        assertEquals(1, prefs().getInt("canbuy", 0));
        assertEquals(5, prefs().getInt("other_inter", 0));
        // The default is true, so a missing key fails as well.
        assertFalse(prefs().getBoolean("isPurchased", true));
    }

    // Remote settings, error path: no server → the app still starts, nothing remote is stored.
    @Test
    public void startsWithoutServer() throws Exception {
        Activity main = AppRun.start();
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(prefs().contains("natives"));
        // The default is false here: with no server, the flag must not be set to true.
        assertFalse(prefs().getBoolean("isPurchased", false));
    }

    // Remote settings, error path: a setting the server leaves null stops neither the start nor the settings before it.
    @Test
    public void startsWhenASettingIsNull() throws Exception {
        Path settings = Files.createTempFile("settings", ".json");
        Files.write(settings, new String(Files.readAllBytes(Paths.get(StandInServer.SETTINGS)), StandardCharsets.UTF_8)
                .replace("\"natives\": 1", "\"natives\": null").getBytes(StandardCharsets.UTF_8));
        StandInServer.start(18080, settings.toString());
        assertEquals(MainActivity.class, AppRun.start().getClass());
        assertEquals(1, StandInServer.settingsRequests().size());
        assertFalse(prefs().getBoolean("isPurchased", true));
    }

    // Push: the app's token is saved and sent; a message with a link → a notification that opens the link.
    @Test
    public void pushMessageAndRegistration() throws Exception {
        StandInServer.start(18080);
        AppRun.start();
        AppRun.idle(1000);
        String token = prefs().getString("registration_id", null);
        assertNotNull(token);
        List<String> registrations = StandInServer.registrations();
        assertFalse(registrations.isEmpty());
        // Every registration sent must carry the same saved token.
        for (String registration : registrations) {
            JSONObject sent = new JSONObject(registration);
            assertEquals(token, sent.getString("gcm_regid"));
            assertEquals("offline.bible.kjv", sent.getString("package"));
        }

        Map<String, String> data = new HashMap<>();
        data.put("Title", "New reading plan");
        data.put("Description", "Psalms in 30 days");
        data.put("Link", "https://example.org/plan");
        Notification n = push(data);
        assertEquals("New reading plan", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Psalms in 30 days", n.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tapNotification(n);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/plan"), opened.getData());
    }

    // Push: a message without a link opens the app's splash with its "Action".
    @Test
    public void pushWithoutLinkOpensApp() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("Title", "Verse of the day");
        data.put("Extra", "Favorites");
        Intent opened = tapNotification(push(data));
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Favorites", opened.getStringExtra("Action"));
        Activity splash = AppRun.open(opened), main = null;
        // Waits up to 150 × 100 ms = 15 s for the splash to move on to the main screen.
        for (int i = 0; i < 150 && main == null; i++) {
            AppRun.idle(100);
            main = AppRun.follow(splash);
        }
        assertEquals(MainActivity.class, main.getClass());
        // The "Action" value "Favorites" carries on from the main screen to Favorites.
        assertEquals(FavoritesActivity.class, AppRun.follow(main).getClass());
    }

    // Remove ads: menu → purchase screen; without a store buying does nothing; manage opens the subscriptions page.
    @Test
    public void removeAdsScreen() throws Exception {
        StandInServer.start(18080);
        Activity main = AppRun.start();
        Activity shop = AppRun.fromMenu(main, R.id.menu_ads);
        assertEquals(HumbledCleave.class, shop.getClass());
        // Without a store, the toast appears as soon as the screen opens.
        assertEquals("The purchase could not be completed. Please try again later.", ShadowToast.getTextOfLatestToast());
        View buy = shop.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        while (shadowOf(shop).getNextStartedActivity() != null) ;
        buy.performClick();
        AppRun.idle(1000);
        assertNull(shadowOf(shop).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isPurchased", true));
        shop.findViewById(R.id.aujqvoFall).performClick();
        Intent manage = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=kjv_remove_ads&package=offline.bible.kjv", manage.getDataString());
    }

    // Ads: in the reader and on the verse image the ad providers answer no fill in turn, then the web banner loads.
    @Test
    public void adsFallBackToWebBanner() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // A package under this name is installed before start; the chain below is the one expected
        // in this setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        StandInServer.start(18080);
        Activity main = AppRun.start();
        AppRun.idle(500);
        // Cleared so that only the reader's ad loads are counted.
        ShadowLog.clear();
        Activity reader = AppRun.reader(main, 0, 0);
        assertEquals(ChapterActivity.class, reader.getClass());
        assertEquals(CHAIN, bannerChain());
        assertEquals(BANNER, banner(reader));

        ShadowLog.clear();
        Activity image = AppRun.fromMenu(main, R.id.menu_random);
        assertEquals(FasteWhoso.class, image.getClass());
        assertEquals(CHAIN, bannerChain());
        assertEquals(BANNER, banner(image));
    }

    // Ads: "noBanner" or "isPurchased" → no ad is tried, no banner loaded, in the reader and on the verse image.
    @Test
    public void noAdsWhenNoBannerOrPurchased() throws Exception {
        prefs().edit().putBoolean("noBanner", true).commit();
        StandInServer.start(18080);
        Activity main = AppRun.start();
        // First round with "noBanner", second with "isPurchased" only.
        for (int i = 0; i < 2; i++) {
            ShadowLog.clear();
            assertNull(banner(AppRun.reader(main, 0, 0)));
            assertNull(banner(AppRun.fromMenu(main, R.id.menu_random)));
            assertTrue(adEvents().isEmpty());
            prefs().edit().putBoolean("noBanner", false).putBoolean("isPurchased", true).commit();
        }
    }

    // Content provider: it answers the rows the screens load (a favorite, a highlight and a note stored as the reader stores them).
    @Test
    public void contentProviderRows() throws Exception {
        AppRun.start();
        BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.toggleBookmark("1");
        db.toggleMark("2", 3);
        db.saveNote(10, 1, 3, "Let there be light");
        // 66 books: 39 old and 27 new.
        assertEquals(66, count("books", null, null));
        assertEquals(39, count("books_old", null, null));
        assertEquals(27, count("books_new", null, null));
        assertEquals(50, count("chaps", null, "1"));
        // Genesis 1 has 31 verses.
        assertEquals(31, count("vers", "1", "1"));
        try (Cursor c = query("vers", "1", "1")) {
            c.moveToFirst();
            assertEquals("In the beginning God created the heaven and the earth.", c.getString(c.getColumnIndexOrThrow("texto")));
        }
        try (Cursor c = query("favs", null, null)) {
            assertEquals(1, c.getCount());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("_id")));
        }
        try (Cursor c = query("high", null, null)) {
            assertEquals(1, c.getCount());
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("mark")));
        }
        try (Cursor c = query("nots", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Let there be light", c.getString(c.getColumnIndexOrThrow("notas")));
            // "numero" holds the third argument given to saveNote.
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("numero")));
        }
    }

    private static Cursor query(String path, String selection, String sortOrder) {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://offline.bible.kjv/" + path), null, selection, null, sortOrder);
    }

    private static int count(String path, String selection, String sortOrder) {
        // The cursor is closed once its rows are counted.
        try (Cursor c = query(path, selection, sortOrder)) {
            return c.getCount();
        }
    }
}
