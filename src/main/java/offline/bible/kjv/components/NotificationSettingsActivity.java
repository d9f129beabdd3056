/*
 * Opens the settings screen from a notification by applying the saved night mode, logging the
 * opening, starting SettingsActivity without history and finishing at once, so this activity never
 * stays on the back stack.
 */
package offline.bible.kjv.components;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import offline.bible.kjv.BaseActivity;

import app.bible.storage.Analytics;

public class NotificationSettingsActivity extends BaseActivity {
    int modType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to MODE_NIGHT_NO when nothing is saved, and is applied before starting
        // settings so that screen opens in the saved theme.
        modType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);

        Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
