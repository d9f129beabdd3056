/*
 * Fills the whole window with a SettingsFragment and enables the action bar's Up button when there
 * is an action bar.
 */
package offline.bible.kjv.components;

import android.os.Bundle;

import app.settings.SettingsFragment;

import offline.bible.kjv.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the earlier fragment, so replacing it again
        // would only rebuild it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
