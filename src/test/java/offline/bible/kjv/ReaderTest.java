package offline.bible.kjv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

// Reading, searching in the chapter and listening, from the launcher to the chapter reader.
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        main = AppRun.start();
        // Lets the launcher finish starting before the reader is opened.
        AppRun.idle(500);
    }

    @Test
    public void readTurnsChaptersAcrossBooks() throws Exception {
        // Zero-based: chapter 49 is Genesis 50, the last chapter of Genesis, so "next" has to
        // cross into Exodus 1.
        Activity reader = AppRun.reader(main, 0, 49);
        assertEquals("Genesis 50", header(reader));
        // Genesis 50 has 26 verses.
        assertEquals(26, list(reader).getAdapter().getCount());
        assertEquals("1 And Joseph fell upon his father's face, and wept upon him, and kissed him.", row(reader, 0));
        reader = turn(reader, R.id.next);
        assertEquals("Exodus 1", header(reader));
        assertEquals("1 Now these are the names of the children of Israel, which came into Egypt; every man and his household came with Jacob.", row(reader, 0));
        reader = turn(reader, R.id.prev);
        assertEquals("Genesis 50", header(reader));
        // Dragging left (negative dx) goes to the next chapter, and dragging right goes to the
        // previous one.
        reader = swipe(reader, -400);
        assertEquals("Exodus 1", header(reader));
        reader = swipe(reader, 400);
        assertEquals("Genesis 50", header(reader));

        // The header opens a chapter picker with one entry per chapter of the book: 50 for
        // Genesis. Position 2 is Genesis 3.
        reader.getWindow().getDecorView().findViewById(R.id.qcaptaiNothin).performClick();
        AdapterView<?> picker = ShadowDialog.getLatestDialog().findViewById(R.id.rhajXgf);
        assertEquals(50, picker.getAdapter().getCount());
        AppRun.tap(picker, 2);
        reader = next(reader);
        assertEquals("Genesis 3", header(reader));
        reader = swipe(reader, -400);
        assertEquals("Genesis 4", header(reader));
        reader = turn(reader, R.id.prev);
        assertEquals("Genesis 3", header(reader));
    }

    @Test
    public void readerShowsAndHidesNumbersCommentsNotes() throws Exception {
        Activity reader = AppRun.reader(main, 0, 0);
        AppRun.tap(list(reader), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.wromansPhoqr).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.kthreshThousa)).setText("In the beginning");
        note.findViewById(R.id.ok).performClick();
        AppRun.idle(500);
        assertEquals("In the beginning", noteUnder(reader, 0));

        // Three toggles: verse numbers off, notes hidden, and comments off, which is also kept as
        // "showComments".
        shadowOf(reader).clickMenuItem(R.id.numbers);
        shadowOf(reader).clickMenuItem(R.id.note);
        shadowOf(reader).clickMenuItem(R.id.comen);
        AppRun.idle(500);
        // Built fresh, so the row reflects the new settings rather than a view bound earlier.
        View first = list(reader).getAdapter().getView(0, null, list(reader));
        // INVISIBLE, not GONE: the number is hidden but keeps its space.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.adrkqvKingdom).getVisibility());
        assertNull(noteUnder(reader, 0));
        assertFalse(prefs(reader).getBoolean("showComments", true));

        // A second toggle shows the numbers again.
        shadowOf(reader).clickMenuItem(R.id.numbers);
        AppRun.idle(500);
        assertEquals(View.VISIBLE, list(reader).getAdapter().getView(0, null, list(reader)).findViewById(R.id.adrkqvKingdom).getVisibility());
    }

    @Test
    public void fontSizeAndNightModeAreKept() throws Exception {
        Activity reader = AppRun.reader(main, 0, 0);
        shadowOf(reader).clickMenuItem(R.id.text_size);
        Dialog font = ShadowDialog.getLatestDialog();
        ((SeekBar) font.findViewById(R.id.grecompeAntich)).setProgress(3);
        font.findViewById(R.id.ok).performClick();
        // Confirming restarts the reader, which stays on Genesis 1.
        reader = next(reader);
        assertEquals("Genesis 1", header(reader));
        assertEquals(1.3f, reader.getResources().getConfiguration().fontScale, 0.001f);
        // Tapping the text reopens the size dialog at the kept progress.
        reader.findViewById(R.id.text).performClick();
        assertEquals(3, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.grecompeAntich)).getProgress());

        shadowOf(reader).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Night is stored as 2 and day as 1. Each read passes the opposite value as default, so a
        // missing key fails.
        assertEquals(2, prefs(reader).getInt("modType", 1));
        // A new reader keeps night mode.
        reader = AppRun.reader(main, 0, 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        shadowOf(reader).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, prefs(reader).getInt("modType", 2));
    }

    @Test
    public void searchShowsMatchingVersesMarked() throws Exception {
        Activity reader = AppRun.reader(main, 0, 0);
        SearchView search = searchView(reader);
        // Filters as the query is typed, without submitting it.
        search.setQuery("light", false);
        AppRun.idle(1000);
        ListView list = list(reader);
        // 8 verses of Genesis 1 contain "light".
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(row(reader, 0).startsWith("3 And God said, Let there be light"));
        android.text.Spanned text = (android.text.Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bdeliverHonorab)).getText();
        android.text.style.BackgroundColorSpan[] marks = text.getSpans(0, text.length(), android.text.style.BackgroundColorSpan.class);
        // Verse 3 holds "light" twice, and each occurrence gets its own span.
        assertEquals(2, marks.length);
        assertEquals("light", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
        search.setQuery("", false);
        AppRun.idle(1000);
        // An empty query shows all 31 verses again.
        assertEquals(31, list(reader).getAdapter().getCount());
        search.setQuery("light.", false);
        AppRun.idle(1000);
        // Only one verse matches, so the dot counts as itself and not as any character.
        assertEquals(1, list(reader).getAdapter().getCount());
        assertTrue(row(reader, 0).startsWith("3 "));
    }

    // The device's speech engine: busy from its first utterance until stopped, refusing a null text, without voices once
    // shut down (Robolectric's is never bound, so never speaking).
    @Implements(TextToSpeech.class)
    public static class SpeechEngine extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Busy from the first utterance until stop is called.
            return !isStopped() && !getSpokenTextList().isEmpty();
        }

        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
        }

        @Implementation
        protected Set<Voice> getVoices() {
            return isShutdown() ? null : super.getVoices();
        }
    }

    @Test
    @Config(shadows = SpeechEngine.class)
    public void listenSpeaksHeaderAndVersesAndStops() throws Exception {
        Activity reader = AppRun.reader(main, 0, 0);
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never calls the init listener, so it is fired by hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        java.util.List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("Genesis 1", spoken.get(0));
        assertEquals("In the beginning God created the heaven and the earth.", spoken.get(1));
        // The header plus the 31 verses of Genesis 1.
        assertEquals(32, spoken.size());
        // the engine finishes the header and ten verses, each with its pause; stopped there, listening goes on at verse 11
        UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();
        engine.onDone("Header");
        engine.onDone("Silence");
        for (int verse = 1; verse <= 10; verse++) {
            engine.onDone("Chapter");
            engine.onDone("Silence");
        }
        // The first click stops the speech; the second starts it again.
        reader.findViewById(R.id.sound).performClick();
        assertTrue(shadowOf(tts).isStopped());
        reader.findViewById(R.id.sound).performClick();
        spoken = shadowOf(tts).getSpokenTextList();
        // The earlier 32 utterances stay in the list, followed by verses 11 to 31: 31 − 10 = 21.
        assertEquals(32 + 21, spoken.size());
        assertTrue(spoken.get(32).startsWith("And God said, Let the earth bring forth grass"));
    }

    // Back from the next chapter releases the engine the screens share; listening on the chapter before starts a new one.
    @Test
    @Config(shadows = SpeechEngine.class)
    public void listenAgainAfterBackFromTheNextChapter() throws Exception {
        Activity first = AppRun.reader(main, 0, 0);
        first.findViewById(R.id.sound).performClick();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Activity second = turn(first, R.id.next);
        second.findViewById(R.id.sound).performClick();
        // The engine of the second screen, which going back releases.
        TextToSpeech released = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(released).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        second.onBackPressed();
        first.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Listening after that must build a new engine rather than reuse the released one.
        assertNotSame(released, tts);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Genesis 1", shadowOf(tts).getSpokenTextList().get(0));
    }

    @Test
    public void firstAndLastChapterOfTheBibleGoNoFurther() throws Exception {
        Activity first = AppRun.reader(main, 0, 0);
        first.findViewById(R.id.prev).performClick();
        // No screen is started before Genesis 1.
        assertNull(AppRun.follow(first));
        // Zero-based: book 65, chapter 21 is Revelation 22.
        Activity last = AppRun.reader(main, 65, 21);
        assertEquals("Revelation 22", header(last));
        last.findViewById(R.id.next).performClick();
        assertNull(AppRun.follow(last));
    }

    @Test
    public void searchWithNoMatchShowsNoVerse() throws Exception {
        Activity reader = AppRun.reader(main, 0, 0);
        SearchView search = searchView(reader);
        search.setQuery("locust", false);
        AppRun.idle(1000);
        assertEquals(0, list(reader).getAdapter().getCount());
        assertTrue(reader.findViewById(android.R.id.empty).isShown());
    }

    private static Activity next(Activity from) throws Exception {
        Activity next = AppRun.follow(from);
        AppRun.idle(500);
        return next;
    }

    private static Activity turn(Activity reader, int button) throws Exception {
        reader.findViewById(button).performClick();
        return next(reader);
    }

    /**
     * Down, a move halfway, then up at the full dx, within 60 ms and on one height.
     */
    private static Activity swipe(Activity reader, int dx) throws Exception {
        ListView list = list(reader);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
        return next(reader);
    }

    private static ListView list(Activity reader) {
        return reader.findViewById(android.R.id.list);
    }

    private static String header(Activity reader) {
        return ((TextView) reader.getWindow().getDecorView().findViewById(R.id.qcaptaiNothin)).getText().toString();
    }

    private static String row(Activity reader, int position) {
        View v = list(reader).getAdapter().getView(position, null, list(reader));
        // Verse number, a space, then the text, as in "1 And Joseph…".
        return ((TextView) v.findViewById(R.id.adrkqvKingdom)).getText() + " " + ((TextView) v.findViewById(R.id.bdeliverHonorab)).getText();
    }

    private static String noteUnder(Activity reader, int position) {
        TextView note = list(reader).getAdapter().getView(position, null, list(reader)).findViewById(R.id.kthreshThousa);
        // Null when the note view is not shown.
        return note.getVisibility() == View.VISIBLE ? note.getText().toString() : null;
    }

    private static android.content.SharedPreferences prefs(Activity reader) {
        return ((BaseActivity) reader).preferences;
    }

    private static SearchView searchView(Activity reader) throws Exception {
        // Search opens by a click. Once the view has had time to appear, the SearchView is found
        // by walking the window's views.
        reader.findViewById(R.id.wbelongPverz).performClick();
        AppRun.idle(300);
        return find(reader.getWindow().getDecorView(), SearchView.class);
    }

    /**
     * Depth-first; returns the first view of the type, or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
