package offline.bible.kjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import offline.bible.kjv.activities.ChapterActivity;
import offline.bible.kjv.activities.FavoritesActivity;
import offline.bible.kjv.components.NotificationIntentService;
import offline.bible.kjv.components.SettingsActivity;
import offline.bible.kjv.components.ToolbarService;
import offline.bible.kjv.covetouheld.FasteWhoso;
import offline.bible.kjv.covetouheld.HarmlCanaan;
import offline.bible.kjv.lodgingreputat.ProfaneDaughte;

// Settings, the daily verse and reading reminder alarms, the toolbar notification.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Alarm intervals are compared as whole days, e.g. "Every week" is expected as 7 * DAY and
     * "Every two days" as 2 * DAY.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    // the night mode is the library's, kept by the test JVM: the next test's new app starts in day mode, which would recreate this test's screens
    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void menuSettingsArmTheDailyVerseAndTheReminder() throws Exception {
        Activity settings = AppRun.fromMenu(AppRun.start(), R.id.menu_settings);
        // Before the user picks anything, the daily verse preference already reads "Every day".
        assertEquals("Every day", screen(settings).findPreference("pref_daily_verses").getSummary());

        click(settings, "pref_daily_verses");
        choose("Every week");
        // The daily verse alarm is the one whose intent has action "1". Choosing a weekly
        // frequency re-arms it with a seven-day repeat.
        ScheduledAlarm verse = alarm("1");
        assertEquals(ProfaneDaughte.class.getName(), shadowOf(verse.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(7 * DAY, verse.interval);

        click(settings, "btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // After the time changes, the alarm keeps its weekly interval. The time is also saved as
        // text under verTime with an unpadded hour, "7:30" not "07:30".
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("7:30", time(alarm("1")));
        assertEquals(7 * DAY, alarm("1").interval);
        assertEquals("7:30", defaults().getString("verTime", null));

        // The reading reminder (action "3") is armed at 20:00 without the user choosing anything.
        // pref_remember takes it away and puts it back.
        assertEquals("20:00", time(alarm("3")));
        click(settings, "pref_remember");
        assertNull(alarm("3"));
        click(settings, "pref_remember");
        assertEquals("20:00", time(alarm("3")));
        // Both alarms go to the same receiver and differ only by action, which is why alarm()
        // matches on the action.
        assertEquals(ProfaneDaughte.class.getName(), shadowOf(alarm("3").operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    @Config(shadows = ReaderTest.SpeechEngine.class)
    public void systemNotificationSettingsSetVoiceTextSizeToolbarAndNightMode() throws Exception {
        // Two languages with one voice each: after German is picked the voice list must hold
        // exactly one entry, so it offers only that language's voices.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-nfh-local", Locale.GERMANY, 400, 200, false, null));
        Intent system = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                .setPackage(app().getPackageName());
        // The activity that answers the system's notification settings intent is resolved from the
        // manifest instead of being named. It must hand over to SettingsActivity.
        system.setClassName(app(), app().getPackageManager().resolveActivity(system, 0).activityInfo.name);
        Intent next = shadowOf(AppRun.open(system)).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // the user leaves the settings and comes back
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().pause().resume().get();

        // the speech engine answers that it is ready
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(settings, "pref_audio_lang");
        choose("German");
        click(settings, "pref_audio_voices");
        assertEquals(1, ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        choose("de_DE (Nfh Local)");
        // The saved voice starts with the voice name, then its locale, separated by ';'.
        assertTrue(defaults().getString("pref_audio_voices", "").startsWith("de-de-x-nfh-local;de_DE;"));

        click(settings, "pref_text_size");
        Dialog size = ShadowDialog.getLatestDialog();
        ((SeekBar) size.findViewById(R.id.grecompeAntich)).setProgress(4);
        // Progress 4 is stored as fontSize 4 in BiblePreferences, not in the default preferences.
        size.findViewById(R.id.ok).performClick();
        assertEquals(4, bible().getInt("fontSize", 0));

        click(settings, "pref_toolbar");
        // The first tap starts ToolbarService and the second stops it.
        assertNotNull(started(ToolbarService.class));
        click(settings, "pref_toolbar");
        assertEquals(ToolbarService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        click(settings, "pref_night_mode");
        // Night mode is set app-wide and saved as modType 2. tearDown puts it back for the next
        // test.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, bible().getInt("modType", 0));
    }

    @Test
    public void dailyVerseAndReminderNotificationsOpenTheVerseAndTheChapter() throws Exception {
        // Opening chapter index 2 of book 0 records the place that the reminder later names as
        // "Genesis 3".
        AppRun.reader(AppRun.start(), 0, 2);

        alarms().fireAlarm(alarm("1"));
        AppRun.idle(300);
        Notification daily = notifications().get(0);
        // dailyVerse holds '|'-separated fields. Field 6 is the book name, 2 the chapter, 3 the
        // verse and 7 the text, giving "Book C:V \"text\"".
        String[] stored = bible().getString("dailyVerse", "").split("\\|");
        String reference = stored[6] + " " + stored[2] + ":" + stored[3];
        assertEquals(reference + " \"" + stored[7] + "\"", daily.extras.getString(Notification.EXTRA_TEXT));

        alarms().fireAlarm(alarm("3"));
        AppRun.idle(300);
        // get(1) expects the reminder to be listed after the daily verse, which was posted first.
        Notification reminder = notifications().get(1);
        assertEquals("Continue reading", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pick up where you left off: Genesis 3, King James Bible", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A notification's content intent is replayed as a launch. The daily verse opens
        // FasteWhoso with the same text and reference.
        Activity verse = AppRun.follow(AppRun.start(shadowOf(daily.contentIntent).getSavedIntent()));
        assertTrue(verse instanceof FasteWhoso);
        assertEquals("\"" + stored[7] + "\"", ((TextView) verse.findViewById(R.id.djebusWorld)).getText().toString());
        assertEquals(reference, ((TextView) verse.findViewById(R.id.xcausetConsecr)).getText().toString());

        Activity reader = AppRun.follow(AppRun.start(shadowOf(reminder.contentIntent).getSavedIntent()));
        assertTrue(reader instanceof ChapterActivity);
        assertEquals("Genesis 3", ((TextView) reader.getWindow().getDecorView().findViewById(R.id.qcaptaiNothin)).getText().toString());
    }

    @Test
    public void bootUpdateAndActionTwoRearmBothAlarms() throws Exception {
        // A stored time and frequency that differ from the defaults, so each wake-up has to re-arm
        // from what was saved.
        defaults().edit().putString("verTime", "6:15").putString("verFreq", "week").commit();
        // Three ways the alarms are rebuilt: boot, app update, and action "2" sent straight to the
        // receiver.
        for (Intent wake : new Intent[]{new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED),
                new Intent(app(), ProfaneDaughte.class).setAction("2")}) {
            // Clearing the alarms first keeps an alarm left over from the previous wake-up from
            // passing the checks.
            forgetAlarms();
            app().sendBroadcast(wake);
            AppRun.idle(200);
            // The wake-up's action is the failure message, so a failure names the broadcast that
            // broke.
            assertEquals(wake.getAction(), "6:15", time(alarm("1")));
            assertEquals(7 * DAY, alarm("1").interval);
            assertEquals(wake.getAction(), "20:00", time(alarm("3")));
        }
    }

    @Test
    public void toolbarButtonsOpenEachScreen() throws Exception {
        Activity settings = AppRun.fromMenu(AppRun.start(), R.id.menu_settings);
        // Firing the daily verse first stores dailyVerse, which the Daily button must show further
        // down.
        alarms().fireAlarm(alarm("1"));
        AppRun.idle(300);
        String verse = "\"" + bible().getString("dailyVerse", "").split("\\|")[7] + "\"";
        click(settings, "pref_toolbar");
        // Robolectric only records started services, so the service is built and started by hand
        // from the intent the setting sent.
        Service toolbar = Robolectric.buildService(ToolbarService.class, started(ToolbarService.class)).create().startCommand(0, 1).get();
        Notification bar = shadowOf(toolbar).getLastForegroundNotification();
        assertEquals("King James Bible", bar.extras.getString(Notification.EXTRA_TITLE));

        // The expanded notification layout is inflated into a throwaway parent to get real
        // buttons. Their order must match labels.
        ViewGroup buttons = (ViewGroup) bar.bigContentView.apply(app(), new FrameLayout(app()));
        // Daily and Random both open FasteWhoso.
        Class<?>[] screens = {MainActivity.class, FavoritesActivity.class, HarmlCanaan.class, FasteWhoso.class, FasteWhoso.class, SettingsActivity.class};
        String[] labels = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        for (int i = 0; i < screens.length; i++) {
            TextView button = (TextView) buttons.getChildAt(i);
            assertEquals(labels[i], button.getText().toString());
            button.performClick();
            Robolectric.buildService(NotificationIntentService.class, started(NotificationIntentService.class)).create().startCommand(0, 1);
            Intent next = null;
            // Polls up to 100 times at 100 ms each, about 10 s in all. Any started intent that
            // names no component is passed over.
            for (int t = 0; t < 100 && (next == null || next.getComponent() == null); t++) {
                AppRun.idle(100);  // the service works on its own thread
                next = shadowOf(app()).getNextStartedActivity();
            }
            Activity screen = AppRun.open(next);
            assertEquals(labels[i], screens[i], screen.getClass());
            if (labels[i].equals("Daily"))
                assertEquals(verse, ((TextView) screen.findViewById(R.id.djebusWorld)).getText().toString());
        }
    }

    // rules: a time never chosen ("0:00") falls back to 8:00; "Never" stops the daily verse, also after a reboot
    @Test
    public void neverStopsTheDailyVerseAndAnUnsetTimeFallsBack() throws Exception {
        defaults().edit().putString("verTime", "0:00").commit();
        Activity settings = AppRun.fromMenu(AppRun.start(), R.id.menu_settings);
        click(settings, "pref_daily_verses");
        choose("Every two days");
        // A stored "0:00" is replaced by 8:00 once a frequency is picked.
        assertEquals("8:00", time(alarm("1")));
        assertEquals(2 * DAY, alarm("1").interval);

        click(settings, "pref_daily_verses");
        choose("Never");
        assertNull(alarm("1"));
        // With "Never" the time row is hidden as well.
        assertFalse(screen(settings).findPreference("btnDateFilter").isVisible());
        forgetAlarms();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle(200);
        assertNull(alarm("1"));
        assertEquals("20:00", time(alarm("3")));
    }

    // rule: a reminder before any chapter was read posts nothing
    @Test
    public void reminderBeforeAnyReadingPostsNothing() throws Exception {
        AppRun.start();
        alarms().fireAlarm(alarm("3"));
        AppRun.idle(200);
        assertEquals(0, notifications().size());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static SharedPreferences bible() {
        return app().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    // the alarm set for ProfaneDaughte's action, or null
    private static ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : alarms().getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }

    // a reboot: the device has forgotten every alarm
    private static void forgetAlarms() {
        // Cancelling through AlarmManager itself is what drops the alarms from the shadow's list.
        for (ScheduledAlarm a : alarms().getScheduledAlarms())
            ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
    }

    private static String time(ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Read in the default time zone. The hour is unpadded and the minutes take two digits,
        // e.g. "8:00", "20:00".
        return at.get(Calendar.HOUR_OF_DAY) + ":" + String.format(Locale.ROOT, "%02d", at.get(Calendar.MINUTE));
    }

    private static List<Notification> notifications() {
        return new ArrayList<>(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
    }

    private static Intent started(Class<?> service) {
        // Pops the started-service queue until a match is found. Intents skipped on the way are
        // consumed and cannot be found again.
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        return null;
    }

    private static PreferenceFragmentCompat screen(Activity settings) {
        return (PreferenceFragmentCompat) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    // taps the preference's row in the settings list
    private static void click(Activity settings, String key) throws Exception {
        RecyclerView list = screen(settings).getListView();
        // Rows are found by preference key. The scroll is needed because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        AppRun.idle(200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.idle(200);
    }

    // picks an entry in the list dialog a preference opened
    private static void choose(String entry) throws Exception {
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(entry)) {
                // Clicks by position with no view. The dialog's list must already be laid out by
                // its adapter.
                items.performItemClick(null, i, i);
                AppRun.idle(200);
                return;
            }
        // Reached only when no entry's text equals the one asked for.
        throw new AssertionError("no entry " + entry);
    }
}
