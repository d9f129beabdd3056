package app.bible.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Every method only writes a line to the Android log. Apart from initialize, the Context and
 * Activity arguments go unused.
 */
public enum Analytics {

    INSTANCE;

    private static final String TAG = "Analytics";

    public void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getPackageName());
    }

    public void startTracking(Context context) {
        Log.i(TAG, "start tracking");
    }

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void logScreen(Activity activity, String screenName) {
        Log.i(TAG, "screen " + screenName);
    }
}
