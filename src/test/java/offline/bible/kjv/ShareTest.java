package offline.bible.kjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.internal.NativeProtocol;
import com.facebook.internal.WebDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.bible.storage.BibleDatabase;
import offline.bible.kjv.lodgingreputat.ProfaneDaughte;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Copying and sharing a verse, the verse image, and the store, video, rate, more apps, feedback and share-app menu items.
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Expected share text: the quoted verse, then its reference.
     */
    private static final String GENESIS_1_1 = "\"In the beginning God created the heaven and the earth.\" Genesis 1:1";
    /**
     * Copied and shared texts end with a newline and the store link. The Facebook quote does not.
     */
    private static final String LINK = "\nhttps://play.google.com/store/apps/details?id=offline.bible.kjv";

    @Before
    public void fresh() throws Exception {
        AppRun.freshProcess();
    }

    // The overflow menu the action bar shows
    private static Menu menuOf(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.action_bar)).getMenu();
    }

    // Long-presses the verse row and lists the titles of the context menu that opens
    private static List<String> pressVerse(Activity reader, int row) {
        ((ListView) reader.findViewById(android.R.id.list)).getChildAt(row).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) titles.add(String.valueOf(items.getAdapter().getItem(i)));
        return titles;
    }

    private static void choose(List<String> titles, String title) {
        // The title must be in the list, because indexOf gives -1 for a missing one.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(titles.indexOf(title));
    }

    private static Intent chosen(Activity screen) {
        // Shares go through a chooser. The real intent is carried inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void verseMenuCopiesAndSharesTheVerseWithItsReference() throws Exception {
        Activity reader = AppRun.reader(AppRun.start(), 0, 0);
        List<String> titles = pressVerse(reader, 0);
        // "Share on WhatsApp" appears only once a package named com.whatsapp is installed.
        assertFalse(titles.contains("Share on WhatsApp"));
        choose(titles, "Copy");
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(GENESIS_1_1 + LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(pressVerse(reader, 0), "Share");
        Intent send = chosen(reader);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(GENESIS_1_1 + LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        PackageInfo whatsappApp = new PackageInfo();
        whatsappApp.packageName = "com.whatsapp";
        shadowOf(reader.getPackageManager()).installPackage(whatsappApp);
        choose(pressVerse(reader, 0), "Share on WhatsApp");
        // WhatsApp gets the intent directly with its package set, not through a chooser.
        Intent whatsapp = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(GENESIS_1_1 + LINK, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // Without the Facebook app the share dialog falls back to Facebook's web feed dialog
        choose(pressVerse(reader, 0), "Share on Facebook");
        Intent facebook = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertEquals(reader.getString(R.string.facebook_app_id), facebook.getStringExtra(NativeProtocol.EXTRA_APPLICATION_ID));
        Bundle feed = facebook.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS);
        assertEquals("feed", feed.getString("action"));
        // The quote is the verse and reference without the store link.
        assertEquals(GENESIS_1_1, feed.getBundle("params").getString("quote"));
        AppRun.open(facebook);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
    }

    @Test
    public void randomVerseImageRefreshesAndSharesAsPicture() throws Exception {
        Activity main = AppRun.start();
        menuOf(main).performIdentifierAction(R.id.menu_random, 0);
        Activity image = AppRun.follow(main);
        AppRun.idle(500);
        TextView verse = image.findViewById(R.id.djebusWorld);
        TextView reference = image.findViewById(R.id.xcausetConsecr);
        String first = reference.getText().toString();
        // The verse is shown in quotes and the reference as "Book C:V".
        assertTrue(verse.getText().toString().matches("\".+\""));
        assertTrue(first.matches(".+ \\d+:\\d+"));
        assertNotNull(image.findViewById(R.id.wterrorMortar).getBackground());

        image.findViewById(R.id.jflietStrong).performClick();
        String second = reference.getText().toString();
        assertNotEquals(first, second);
        // The shared text drops every quote from the shown verse and wraps it again, then adds the
        // reference and the link.
        String shareText = "\"" + verse.getText().toString().replace("\"", "") + "\" " + second + LINK;

        // No app takes pictures: the text alone
        image.findViewById(R.id.jshittiAjgm).performClick();
        Intent send = chosen(image);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // An app takes pictures: the picture goes to the media store and is shared with the text
        ComponentName app = new ComponentName("com.example.photos", "com.example.photos.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(image.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(image.getPackageManager()).addIntentFilterForActivity(app, filter);
        Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Whatever the app writes to this media store entry is captured in jpeg.
        shadowOf(image.getContentResolver()).registerOutputStream(picture, jpeg);
        image.findViewById(R.id.tfallenPerceiv).performClick();
        send = chosen(image);
        assertEquals("image/jpeg", send.getType());
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // FF D8 is how every JPEG stream begins, so the picture was really encoded as JPEG.
        assertEquals((byte) 0xFF, jpeg.toByteArray()[0]);
        assertEquals((byte) 0xD8, jpeg.toByteArray()[1]);
        assertEquals(shareText, send.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the new verse opens the reader at it, with its own book's chapter count
        reference.performClick();
        Intent open = shadowOf(image).getNextStartedActivity();
        // BookName, Chap and Ver together rebuild the shown reference.
        assertEquals(second, open.getStringExtra("BookName") + " " + open.getIntExtra("Chap", 0) + ":" + open.getIntExtra("Ver", 0));
        // ChapQuant must be the chapter count of the verse's own book, not of a book opened
        // earlier.
        assertEquals(BibleDatabase.getInstance(image).getChapterCount(open.getIntExtra("Book", 0)), open.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void menuOpensStoreVideoRateMoreAppsFeedbackAndShareApp() throws Exception {
        // the remote settings as the splash applies them
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE)
                .edit().putInt("store", 1).putInt("video", 1).commit();
        Activity main = AppRun.start();
        Menu menu = menuOf(main);
        // Each page is the base address string plus its path, shown under its own title.
        String[][] pages = {{"str/", main.getString(R.string.title_str)}, {"vid/", main.getString(R.string.title_vid)}};
        int[] ids = {R.id.menu_store, R.id.menu_video};
        for (int i = 0; i < 2; i++) {
            assertTrue(menu.findItem(ids[i]).isVisible());
            menu.performIdentifierAction(ids[i], 0);
            Activity web = AppRun.follow(main);
            assertEquals("offline.bible.kjv.web.WebPageActivity", web.getClass().getName());
            WebView page = web.findViewById(R.id.web_view);
            assertEquals(main.getString(R.string.wstandinJephtha) + pages[i][0], shadowOf(page).getLastLoadedUrl());
            assertEquals(pages[i][1], ((TextView) web.findViewById(R.id.qcaptaiNothin)).getText().toString());
            // a load that fails hides the page; the next one that loads shows it again
            WebViewClient client = shadowOf(page).getWebViewClient();
            String url = shadowOf(page).getLastLoadedUrl();
            // An error followed by a finished load hides the page. A new start followed by a
            // finished load shows it again, so the order of the calls matters.
            client.onReceivedError(page, -2, "net::ERR_CONNECTION_REFUSED", url);
            client.onPageFinished(page, url);
            assertEquals(View.INVISIBLE, page.getVisibility());
            client.onPageStarted(page, url, null);
            client.onPageFinished(page, url);
            assertEquals(View.VISIBLE, page.getVisibility());
        }

        menu.performIdentifierAction(R.id.menu_rateus, 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store's market link for this package.
        assertEquals("market://details?id=offline.bible.kjv", rate.getDataString());

        menu.performIdentifierAction(R.id.menu_more, 0);
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(main.getString(R.string.gbetweThrees), more.getDataString());

        menu.performIdentifierAction(R.id.menu_feedback, 0);
        Intent mail = chosen(main);
        // Feedback is mail sent through a chooser. Its subject ends with ": " and the package
        // name.
        assertEquals("message/rfc822", mail.getType());
        assertEquals(main.getString(R.string.gdwelliQtrex), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": offline.bible.kjv"));

        menu.performIdentifierAction(R.id.menu_share, 0);
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=offline.bible.kjv"));
    }

    @Test
    public void storeAndVideoStayHiddenUntilTheRemoteSettingsShowThem() throws Exception {
        Menu menu = menuOf(AppRun.start());
        // Without the remote store and video values both items stay hidden.
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());
    }

    // The picture screen shows the verse it is given: the daily verse from the menu, a verse shared as image
    @Test
    public void dailyVerseAndShareAsImageShowThatVerse() throws Exception {
        Activity main = AppRun.start();
        // The receiver is called directly with action "1" to store a daily verse without waiting
        // for an alarm.
        new ProfaneDaughte().onReceive(main, new Intent(main, ProfaneDaughte.class).setAction("1"));
        // The limit of 8 keeps any '|' inside the verse text in the last field.
        String[] daily = main.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getString("dailyVerse", "").split("\\|", 8);
        menuOf(main).performIdentifierAction(R.id.menu_daily, 0);
        Activity image = AppRun.follow(main);
        AppRun.idle(500);
        assertEquals("\"" + daily[7] + "\"", ((TextView) image.findViewById(R.id.djebusWorld)).getText().toString());
        assertEquals(daily[6] + " " + daily[2] + ":" + daily[3], ((TextView) image.findViewById(R.id.xcausetConsecr)).getText().toString());

        Activity reader = AppRun.reader(main, 0, 0);
        choose(pressVerse(reader, 0), "Share as image");
        image = AppRun.follow(reader);
        AppRun.idle(500);
        // Text and reference joined by a space must equal GENESIS_1_1, so the image shows the
        // pressed verse rather than the daily one.
        assertEquals(GENESIS_1_1, ((TextView) image.findViewById(R.id.djebusWorld)).getText() + " " + ((TextView) image.findViewById(R.id.xcausetConsecr)).getText());
    }
}
