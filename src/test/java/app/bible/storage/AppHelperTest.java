package app.bible.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import offline.bible.kjv.R;
import offline.bible.kjv.lodgingreputat.ProfaneDaughte;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    /**
     * The receiver is named as scheduleAlarm takes it, without the offline.bible.kjv prefix that
     * the full class name has.
     */
    private static final String RECEIVER = "lodgingreputat.ProfaneDaughte";
    private final AppHelper helper = AppHelper.INSTANCE;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedDailyVerseComesBackInReaderOrder() {
        // bookId|bookNumber|chapter|verse|image|chapterCount|bookName|text, as ProfaneDaughte writes it
        helper.getPreferences(app).edit().putString("dailyVerse", "43|500|3|16|5|21|John|For God so loved the world").apply();
        // Reader order takes the stored fields 5, 7, 0, 6, 3, 2, 1, 4.
        assertEquals(Arrays.asList("21", "For God so loved the world", "43", "John", "16", "3", "500", "5"),
                helper.getSavedList(app, "dailyVerse"));
        // A key never written gives an empty list, not null.
        assertTrue(helper.getSavedList(app, "rememberVerse").isEmpty());
    }

    @Test
    public void cipherRoundTripsWithStoredKeyAndDefault() {
        String stored = helper.encodeKey(helper.currentKey()); // "xmusiciaCentur" as SplashActivity stores it
        String verse = "In the beginning God created the heaven and the earth.";
        String sealed = helper.encrypt(verse);
        // what tools/make_bible_db.py writes for this text
        assertEquals("JghGGAELRUwHDgsCC0cFDVYoCQJMChwATxYMBkwRRg5KHgoHEAkHTgRABkkWBAAODgsEGw5I", sealed);
        // Both the stored form of the current key and "DEFAULT" must open text sealed with the
        // current key.
        assertEquals(verse, helper.decrypt(sealed, stored));
        assertEquals(verse, helper.decrypt(sealed, "DEFAULT"));
    }

    @Test
    public void colourNameMarkCodeAndColourRoundTrip() {
        // gray, blue, pink, skyblue, marineblue, yellow, orange, violet, green, brown as the colour sheet passes them
        String[] names = {"xonlyCallin", "xfiftiMagnifi", "gtonguEvil", "fshinarUwxoy", "zhebrewGamalie",
                "iycavkShaph", "hlordsHighes", "yunleaveMyself", "gsanbalPower", "rpriceCounte"};
        int[] colours = {R.color.xonlyCallin, R.color.xfiftiMagnifi, R.color.gtonguEvil, R.color.fshinarUwxoy,
                R.color.zhebrewGamalie, R.color.iycavkShaph, R.color.hlordsHighes, R.color.yunleaveMyself,
                R.color.gsanbalPower, R.color.rpriceCounte};
        Set<Integer> codes = new HashSet<>();
        for (int i = 0; i < names.length; i++) {
            // Every name gets a non-zero code, and no two codes are alike. The code maps back to
            // the same name and to that name's colour resource.
            int code = helper.getColorIndex(names[i]);
            assertTrue(names[i], code != 0 && codes.add(code));
            assertEquals(names[i], helper.getColorName(code));
            assertEquals(ContextCompat.getColor(app, colours[i]), helper.resolveColor(app, helper.getColorName(code)));
        }
    }

    @Test
    public void dailyVerseAlarmGoesToProfaneDaughteAtTheStoredTime() {
        // "7:5" is an unpadded hour:minute, and "week" sets the repeat. The alarm is recognised
        // below by its intent action "1".
        helper.scheduleAlarm("7:5", app, "week", RECEIVER, 1, "verTime", true); // SettingsFragment's time picker
        helper.scheduleAlarm(app); // the boot receivers re-arm from what was stored
        // Re-arming replaces the alarm rather than adding one, so exactly one remains.
        List<ScheduledAlarm> alarms = dailyVerseAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(ProfaneDaughte.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // The next 7:05 lies ahead and at most a day away. The extra hour allows for a 25-hour day
        // at a clock change.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        // 7 × 86,400,000 = 604,800,000 ms.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void neverCancelsTheDailyVerseAlarm() {
        helper.scheduleAlarm("7:5", app, "day", RECEIVER, 1, "verTime", true);
        helper.scheduleAlarm("7:5", app, "never", RECEIVER, 1, "verTime", true);
        // "never" removes the alarm armed by "day" and clears the enabled flag.
        assertTrue(dailyVerseAlarms().isEmpty());
        assertFalse(helper.isAlarmEnabled(app));
    }

    // the app's own start arms the reminder (action "3") too; these are the ones with action "1"
    private List<ScheduledAlarm> dailyVerseAlarms() {
        List<ScheduledAlarm> daily = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("1".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                daily.add(alarm);
            }
        }
        return daily;
    }
}
