package offline.bible.kjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import offline.bible.kjv.activities.ChapterActivity;
import offline.bible.kjv.activities.ChaptersActivity;
import offline.bible.kjv.covetouheld.UnderstMothe;
import offline.bible.kjv.ui.SplashActivity;

// The start, browsing the books and picking a chapter, from the launcher on.
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts on static state as a new process has it.
        AppRun.freshProcess();
    }

    @Test
    public void startShowsBookGrid() throws Exception {
        Activity main = AppRun.start();
        assertTrue(main instanceof MainActivity);
        AppRun.idle(1000);
        GridView books = main.findViewById(R.id.rcushanrTmgbc);
        assertEquals(66, books.getAdapter().getCount());
        assertEquals("Genesis", name(books, 0));
        assertEquals("Exodus", name(books, 1));
    }

    // the splash left during its wait (a window over it) and shown again goes on to the books
    @Test
    public void splashPausedDuringItsWaitGoesOn() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("offline.bible.kjv");
        // Pausing and resuming during the splash wait must not stop it from moving on.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().pause().resume().get();
        assertTrue(AppRun.followSplash(splash) instanceof MainActivity);
    }

    @Test
    public void pendingPermissionsShowIntroWhoseDoneOpensBooks() throws Exception {
        // an earlier start's remote settings asked for the overlay permission ("state": 1); offline now, so that answer stands
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the value is there before the start reads it.
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putInt("state", 1).commit();
        // With no active network, no fresh remote settings replace "state".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity intro = AppRun.start();
        assertTrue(intro instanceof UnderstMothe);
        Button next = intro.findViewById(R.id.button);
        Activity main = null;
        // The intro takes one click per page, and at most five clicks are tried until it starts
        // MainActivity.
        for (int i = 0; i < 5 && main == null; i++) {
            next.performClick();
            AppRun.idle(300);
            main = AppRun.follow(intro);
        }
        // On the last page the button shows bdjrmyMorro.
        assertEquals(intro.getString(R.string.bdjrmyMorro), next.getText().toString());
        assertTrue(main instanceof MainActivity);
        assertTrue(intro.isFinishing());
        AppRun.idle(1000);
        assertEquals("Genesis", name(main.findViewById(R.id.rcushanrTmgbc), 0));
    }

    @Test
    public void browseBooks() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        AppRun.idle(1000);
        GridView books = main.findViewById(R.id.rcushanrTmgbc);
        // rasaheRemaind narrows the grid to 39 books ending with Malachi. qmurmureMightil narrows
        // it to 27 books starting with Matthew, and nbuildiConstan brings back all 66.
        main.findViewById(R.id.rasaheRemaind).performClick();
        AppRun.idle(1000);
        assertEquals(39, books.getAdapter().getCount());
        assertEquals("Malachi", name(books, 38));
        main.findViewById(R.id.qmurmureMightil).performClick();
        AppRun.idle(1000);
        assertEquals(27, books.getAdapter().getCount());
        assertEquals("Matthew", name(books, 0));
        main.findViewById(R.id.nbuildiConstan).performClick();
        AppRun.idle(1000);
        assertEquals(66, books.getAdapter().getCount());

        // From all 66, a left swipe gives the 39, and a right swipe brings the 66 back.
        swipe(books, -1);
        assertEquals(39, books.getAdapter().getCount());
        swipe(books, 1);
        assertEquals(66, books.getAdapter().getCount());

        // Position 1 is Exodus.
        assertTrue(AppRun.tap(books, 1));
        ChaptersActivity chapters = (ChaptersActivity) AppRun.follow(main);
        assertEquals("Exodus", title(chapters).getText().toString());

        // A tap on the home title asks for a rating.
        title(main).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(main.getString(R.string.rate_message),
                ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        rate.dismiss();

        // Back asks before leaving. "no" keeps the screen, while "more" opens the gbetweThrees
        // link and finishes.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse(main.getString(R.string.gbetweThrees)), more.getData());
        assertTrue(main.isFinishing());

        // A new MainActivity is opened, because the first one is finishing.
        Activity again = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void pickChapter() throws Exception {
        Activity main = AppRun.start();
        AppRun.idle(1000);
        GridView books = main.findViewById(R.id.rcushanrTmgbc);
        assertTrue(AppRun.tap(books, 0));
        Activity chapters = AppRun.follow(main);
        AppRun.idle(1000);
        GridView grid = chapters.findViewById(R.id.chapters_grid);
        assertEquals(50, grid.getAdapter().getCount());
        assertEquals("1", chapter(grid, 0).getText().toString());
        assertEquals("50", chapter(grid, 49).getText().toString());

        assertTrue(AppRun.tap(grid, 2));
        // peek leaves the intent in place for follow below.
        Intent read = shadowOf(chapters).peekNextStartedActivity();
        // Chapter and book numbers are 1-based: position 2 is chapter 3, and Genesis is book 1.
        assertEquals(3, read.getIntExtra("Chap", 0));
        assertEquals(50, read.getIntExtra("ChapQuant", 0));
        assertEquals(1, read.getIntExtra("Book", 0));
        assertEquals("Genesis", read.getStringExtra("BookName"));
        Activity reader = AppRun.follow(chapters);
        assertTrue(reader instanceof ChapterActivity);
        assertEquals("Genesis 3", title(reader).getText().toString());

        assertTrue(AppRun.tap(books, 0));
        chapters = AppRun.follow(main);
        AppRun.idle(1000);
        grid = chapters.findViewById(R.id.chapters_grid);
        // Back in Genesis, chapter 3, the last one read, has white text and is checked. Its
        // neighbour keeps its colour.
        assertEquals(Color.WHITE, chapter(grid, 2).getCurrentTextColor());
        assertFalse(Color.WHITE == chapter(grid, 3).getCurrentTextColor());
        assertEquals(2, grid.getCheckedItemPosition());

        title(chapters).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        GridView all = picker.findViewById(R.id.rcushanrTmgbc);
        assertEquals(66, all.getAdapter().getCount());
        assertEquals("Genesis", name(all, 0));
        // The picker opens with the current book, Genesis, checked.
        assertEquals(0, all.getCheckedItemPosition());
        // Position 18 is Psalms. Picking it closes the dialog and opens its 150 chapters.
        assertTrue(AppRun.tap(all, 18));
        assertFalse(picker.isShowing());
        Activity psalms = AppRun.follow(chapters);
        AppRun.idle(1000);
        assertEquals("Psalms", title(psalms).getText().toString());
        assertEquals(150, ((GridView) psalms.findViewById(R.id.chapters_grid)).getAdapter().getCount());
    }

    // The chosen tab is kept for the next start; swipes wrap around the three tabs; the New tab ends with Revelation.
    @Test
    public void tabsWrapAndAreRemembered() throws Exception {
        Activity main = AppRun.start();
        AppRun.idle(1000);
        GridView books = main.findViewById(R.id.rcushanrTmgbc);
        swipe(books, 1);
        assertEquals(27, books.getAdapter().getCount());
        assertEquals("Revelation", name(books, 26));
        swipe(books, -1);
        assertEquals(66, books.getAdapter().getCount());
        swipe(books, 1);
        assertTrue(AppRun.tap(books, 26));
        Activity chapters = AppRun.follow(main);
        AppRun.idle(1000);
        assertEquals("Revelation", title(chapters).getText().toString());
        assertEquals(22, ((GridView) chapters.findViewById(R.id.chapters_grid)).getAdapter().getCount());

        // After a new process the last tab chosen, with 27 books, comes back.
        AppRun.freshProcess();
        Activity next = AppRun.start();
        AppRun.idle(1000);
        assertEquals(27, ((GridView) next.findViewById(R.id.rcushanrTmgbc)).getAdapter().getCount());
    }

    /**
     * Returns the visible child if it is shown, otherwise a view built by the adapter.
     */
    private static View item(GridView grid, int position) {
        View shown = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return shown != null ? shown : grid.getAdapter().getView(position, null, grid);
    }

    private static String name(GridView grid, int position) {
        return ((TextView) item(grid, position).findViewById(R.id.jshephaEftkj)).getText().toString();
    }

    private static TextView chapter(GridView grid, int position) {
        return item(grid, position).findViewById(R.id.znoblesFindi);
    }

    private static TextView title(Activity screen) {
        // The screen's title lives in the action bar's custom view.
        TextView title = ((AppCompatActivity) screen).getSupportActionBar().getCustomView().findViewById(R.id.qcaptaiNothin);
        assertNotNull(title);
        return title;
    }

    // A quick horizontal fling across the grid: direction -1 to the left, 1 to the right.
    private static void swipe(GridView grid, int direction) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Direction -1 runs from x 500 to 100, and 1 from 100 to 500. That is 400 px in 40 ms,
        // about 10,000 px/s. y stays at 200, so the motion is purely horizontal.
        float y = 200, from = 300 - 200 * direction, to = 300 + 200 * direction;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
        AppRun.idle(1000);
    }
}
