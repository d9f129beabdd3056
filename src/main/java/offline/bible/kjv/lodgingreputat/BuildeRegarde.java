/*
 * Reacts to any broadcast with a non-null action, whatever its value, by initializing the shared
 * AppHelper with the application context and then re-arming the alarm and the reminder, each only
 * if it is enabled.
 */
package offline.bible.kjv.lodgingreputat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import offline.bible.kjv.BibleApp;

public class BuildeRegarde extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            app.bible.storage.AppHelper AppHelper = app.bible.storage.AppHelper.INSTANCE;
            AppHelper.initialize(BibleApp.getAppContext());

            if ( AppHelper.isAlarmEnabled(context) )
                AppHelper.scheduleAlarm(context);

            if ( AppHelper.isReminderEnabled(context) ) {
                SharedPreferences prefs = AppHelper.getPreferences(context);
                // The reminder is scheduled with true when the stored isRemember int is nonzero,
                // and with false when it is 0 or absent.
                AppHelper.scheduleReminder(context, prefs.getInt("isRemember", 0) != 0);
            }
        }
    }
}
