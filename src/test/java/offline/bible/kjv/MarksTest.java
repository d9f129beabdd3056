package offline.bible.kjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import android.app.Instrumentation;

import java.text.DateFormat;
import java.util.Date;

import offline.bible.kjv.components.BibleContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Highlight, favorite and note a verse from the reader, and find it in Highlights, Favorites and Notes.
@RunWith(RobolectricTestRunner.class)
public class MarksTest {

    /**
     * Only the start of Genesis 2:3. Rows hold the whole verse, so they are matched with
     * startsWith.
     */
    private static final String GEN_2_3 = "And God blessed the seventh day";

    @Before
    public void setUp() throws Exception {
        // Every count below starts from zero, so each test begins on a fresh process.
        AppRun.freshProcess();
    }

    @Test
    public void highlightVersesListThemInHighlightsAndUnmark() throws Exception {
        // Book and chapter are zero-based, so (0, 1) is Genesis 2. Rows are zero-based too:
        // position 2 is verse 3 and position 4 is verse 5.
        Activity reader = AppRun.reader(AppRun.start(), 0, 1);
        ListView verses = reader.findViewById(android.R.id.list);
        // A tap opens the colour sheet directly. The "mark" context item below reaches the same
        // sheet, so both paths are covered.
        AppRun.tap(verses, 2);
        sheet().findViewById(R.id.yellow).performClick();
        choose(longPress(verses, 4), R.id.mark);
        sheet().findViewById(R.id.green).performClick();
        // Gives the writes and the list reload time to land before backgrounds are read.
        AppRun.idle(2000);
        assertEquals(color(R.color.iycavkShaph), background(row(verses, 2)));
        assertEquals(color(R.color.gsanbalPower), background(row(verses, 4)));
        Cursor marked = reader.getContentResolver().query(BibleContentProvider.getInstance().highlightsUri, null, null, null, null);
        assertEquals(2, marked.getCount());
        // Rows come in verse order, so the first mark belongs to the yellow verse and the second
        // to the green one.
        marked.moveToFirst();
        assertEquals(6, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        marked.moveToNext();
        assertEquals(9, marked.getInt(marked.getColumnIndexOrThrow("mark")));

        Activity highlights = AppRun.fromMenu(reader, R.id.highlighted);
        ListView list = highlights.findViewById(R.id.pmsqtaSighi);
        // Position 0 is not a verse row, so verse rows start at 1 and the count is 1 plus the
        // verses.
        assertEquals(1 + 2, list.getCount());
        View first = row(list, 1);
        // Joined with single spaces, the three fields must read "Genesis 2: 3".
        assertEquals("Genesis 2: 3", text(first, R.id.ilauncImmed) + " " + text(first, R.id.isalvatUtter) + " " + text(first, R.id.vswordVisite));
        assertTrue(text(first, R.id.bdeliverHonorab).startsWith(GEN_2_3));
        assertEquals(color(R.color.iycavkShaph), background(first));
        assertEquals(color(R.color.gsanbalPower), background(row(list, 2)));

        AlertDialog menu = longPress(list, 1);
        assertEquals("Remove highlight", title(menu, R.id.mark));
        choose(menu, R.id.mark);
        AppRun.idle(2000);
        // After verse 3 is unmarked, verse 5 moves up to position 1.
        assertEquals(1 + 1, list.getCount());
        assertEquals("5", text(row(list, 1), R.id.vswordVisite));
    }

    @Test
    public void favoriteVersesListThemInFavoritesAndRemoveThere() throws Exception {
        Activity reader = AppRun.reader(AppRun.start(), 0, 1);
        ListView verses = reader.findViewById(android.R.id.list);
        // Favorites are added both ways: by the context item here, and by the sheet button after a
        // tap.
        AlertDialog menu = longPress(verses, 2);
        assertEquals("Add to favorites", title(menu, R.id.fav));
        choose(menu, R.id.fav);
        AppRun.tap(verses, 3);
        sheet().findViewById(R.id.ufastedTbkve).performClick();
        AppRun.idle(2000);
        assertEquals("Remove from favorites", title(longPress(verses, 2), R.id.fav));
        // A favorited verse is shown in italic in the reader.
        assertEquals(Typeface.ITALIC, ((TextView) row(verses, 3).findViewById(R.id.bdeliverHonorab)).getTypeface().getStyle());

        Activity favorites = AppRun.fromMenu(reader, R.id.favorites);
        ListView list = favorites.findViewById(R.id.favorites_list);
        assertEquals(1 + 2, list.getCount());
        View first = row(list, 1);
        assertEquals("Genesis 2: 3", text(first, R.id.ilauncImmed) + " " + text(first, R.id.isalvatUtter) + " " + text(first, R.id.vswordVisite));
        assertTrue(text(first, R.id.bdeliverHonorab).startsWith(GEN_2_3));
        assertEquals("4", text(row(list, 2), R.id.vswordVisite));

        choose(longPress(list, 1), R.id.fav);
        AppRun.idle(2000);
        assertEquals(1 + 1, list.getCount());
        assertEquals("4", text(row(list, 1), R.id.vswordVisite));
    }

    @Test
    public void writeANoteFindItInNotesEditAndDeleteIt() throws Exception {
        Activity reader = AppRun.reader(AppRun.start(), 0, 1);
        ListView verses = reader.findViewById(android.R.id.list);
        choose(longPress(verses, 2), R.id.note);
        // Saving a note starts the reader with an intent, so the test has to hand that intent back
        // before checking rows.
        write(sheet(), "He rested");
        deliver(reader);
        View verse = row(verses, 2);
        assertEquals(View.VISIBLE, verse.findViewById(R.id.kthreshThousa).getVisibility());
        assertEquals("He rested", text(verse, R.id.kthreshThousa));

        Activity notes = AppRun.fromMenu(reader, R.id.notes);
        ListView list = notes.findViewById(R.id.pmsqtaSighi);
        assertEquals(1 + 1, list.getCount());
        View first = row(list, 1);
        assertEquals("Genesis 2: 3", text(first, R.id.ilauncImmed) + " " + text(first, R.id.isalvatUtter) + " " + text(first, R.id.vswordVisite));
        // The Notes list shows the note in double quotes.
        assertEquals("\"He rested\"", text(first, R.id.kthreshThousa));
        // The date column starts with "(" and today's medium date. On failure the message shows
        // the actual text.
        assertTrue(text(first, R.id.nmingledMajesty), text(first, R.id.nmingledMajesty).startsWith("(" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())));

        AlertDialog menu = longPress(list, 1);
        assertEquals("Edit note", title(menu, R.id.note));
        choose(menu, R.id.note);
        Dialog dialog = sheet();
        assertEquals("He rested", ((EditText) dialog.findViewById(R.id.kthreshThousa)).getText().toString());
        // A "|" inside the note must come back unchanged in the list.
        write(dialog, "He rested | from all his work");
        deliver(notes);
        assertEquals(1 + 1, list.getCount());
        assertEquals("\"He rested | from all his work\"", text(row(list, 1), R.id.kthreshThousa));

        choose(longPress(list, 1), R.id.note);
        assertEquals("He rested | from all his work", ((EditText) sheet().findViewById(R.id.kthreshThousa)).getText().toString());
        sheet().findViewById(R.id.delete).performClick();
        deliver(notes);
        // Only the non-verse row at position 0 is left.
        assertEquals(1, list.getCount());
    }

    // In the reader a tap on a highlighted verse unmarks it, and so does the context item, then titled "Remove highlight".
    @Test
    public void readerUnmarksByTapAndByContextItem() throws Exception {
        Activity reader = AppRun.reader(AppRun.start(), 0, 1);
        ListView verses = reader.findViewById(android.R.id.list);
        // The background of an unmarked row, taken before anything is marked.
        int plain = background(row(verses, 0));
        AppRun.tap(verses, 0);
        sheet().findViewById(R.id.green).performClick();
        AppRun.tap(verses, 2);
        sheet().findViewById(R.id.gray).performClick();
        AppRun.idle(2000);
        assertEquals(color(R.color.gsanbalPower), background(row(verses, 0)));
        assertEquals(color(R.color.xonlyCallin), background(row(verses, 2)));

        // A tap on a highlighted verse unmarks it without opening the sheet.
        AppRun.tap(verses, 0);
        AlertDialog menu = longPress(verses, 2);
        AppRun.idle(2000);  // the list reloads after the tap while the menu is open
        assertEquals("Remove highlight", title(menu, R.id.mark));
        choose(menu, R.id.mark);
        AppRun.idle(2000);
        assertEquals(plain, background(row(verses, 0)));
        assertEquals(plain, background(row(verses, 2)));
        assertEquals("Highlight", title(longPress(verses, 2), R.id.mark));
        // With both verses unmarked, Highlights holds only its first row.
        assertEquals(1, ((ListView) AppRun.fromMenu(reader, R.id.highlighted).findViewById(R.id.pmsqtaSighi)).getCount());
    }

    // A verse with no note: the dialog offers no delete and no date, a blank note is not kept, no list shows a note for it;
    // a note shows under its own verse (chapter and verse not swapped) in Favorites and Highlights too.
    @Test
    public void blankNoteIsNotSavedAndNotesStayWithTheirVerse() throws Exception {
        Activity reader = AppRun.reader(AppRun.start(), 0, 1);
        ListView verses = reader.findViewById(android.R.id.list);
        choose(longPress(verses, 3), R.id.note);
        Dialog dialog = sheet();
        // A verse with no note offers no delete.
        assertFalse(dialog.findViewById(R.id.delete).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.nmingledMajesty).getVisibility());
        // Text made only of spaces must not be kept as a note.
        write(dialog, "   ");
        assertEquals(View.GONE, row(verses, 3).findViewById(R.id.kthreshThousa).getVisibility());

        choose(longPress(verses, 2), R.id.note);
        write(sheet(), "Sabbath");
        deliver(reader);
        // Verses 3 and 4 are both favorited and highlighted, so both show up in Favorites and in
        // Highlights.
        for (int position : new int[]{2, 3}) {
            choose(longPress(verses, position), R.id.fav);
            AppRun.tap(verses, position);
            sheet().findViewById(R.id.blue).performClick();
        }
        AppRun.idle(2000);
        // Each pair holds the menu item that opens a screen and the id of that screen's list.
        for (int[] screen : new int[][]{{R.id.favorites, R.id.favorites_list}, {R.id.highlighted, R.id.pmsqtaSighi}}) {
            ListView list = AppRun.fromMenu(reader, screen[0]).findViewById(screen[1]);
            assertEquals(1 + 2, list.getCount());
            assertEquals("Sabbath", text(row(list, 1), R.id.kthreshThousa));
            // Verse 4 has no note, so its note view stays hidden.
            assertEquals(View.GONE, row(list, 2).findViewById(R.id.kthreshThousa).getVisibility());
        }
        Activity notes = AppRun.fromMenu(reader, R.id.notes);
        assertEquals(1 + 1, ((ListView) notes.findViewById(R.id.pmsqtaSighi)).getCount());
    }

    // The host hands an intent for the screen on top (FLAG_ACTIVITY_REORDER_TO_FRONT) to that screen.
    private static void deliver(Activity screen) throws Exception {
        // Started intents without a component are skipped until one names a screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getClass().getName(), next.getComponent().getClassName());
        // The reorder-to-front start is not delivered to the screen by itself here, so onNewIntent
        // is called directly.
        new Instrumentation().callActivityOnNewIntent(screen, next);
        AppRun.idle(2000);
    }

    private static void write(Dialog dialog, String note) {
        ((EditText) dialog.findViewById(R.id.kthreshThousa)).setText(note);
        // OK is pressed straight away; the text has to be set first.
        dialog.findViewById(R.id.ok).performClick();
    }

    private static Dialog sheet() {
        // Returns the latest dialog shown, whichever screen opened it.
        return ShadowDialog.getLatestDialog();
    }

    private static AlertDialog longPress(ListView list, int position) {
        // The long click must be consumed; otherwise the latest dialog would be a stale one.
        assertTrue(row(list, position).performLongClick());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fails the test when the menu has no item with this id. The return after fail is never
     * reached.
     */
    private static MenuItem item(AlertDialog menu, int id) {
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) menu.getListView().getAdapter().getItem(i);
            if (item.getItemId() == id) return item;
        }
        fail("no menu item " + id);
        return null;
    }

    private static String title(AlertDialog menu, int id) {
        return item(menu, id).getTitle().toString();
    }

    private static void choose(AlertDialog menu, int id) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Compared by identity: the adapter hands out the MenuItem objects themselves.
            if (items.getAdapter().getItem(i) == item(menu, id)) {
                // Position and id are both i, with a freshly built view for the clicked row.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
    }

    private static View row(AdapterView<?> list, int position) {
        // Children are indexed from the first visible position. Rows that are not attached are
        // built fresh from the adapter.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Throws ClassCastException unless the row's background is a ColorDrawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static int color(int id) {
        // Resolved against the app context, so it compares with what the rows were given.
        return ContextCompat.getColor(BibleApp.getAppContext(), id);
    }
}
