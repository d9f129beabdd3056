/*
 * Handles taps on the toolbar notification buttons, where the intent action names the target
 * screen. The action is logged, saved in preferences as "ExtraData", and then either the matching
 * activity is started directly or, when the proceed screen is still required, SplashActivity is
 * started with the action in its "Action" extra. Work runs on the IntentService worker thread, one
 * intent at a time.
 */
package offline.bible.kjv.components;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import offline.bible.kjv.MainActivity;
import offline.bible.kjv.covetouheld.FasteWhoso;
import offline.bible.kjv.covetouheld.HarmlCanaan;
import offline.bible.kjv.ui.SplashActivity;
import offline.bible.kjv.activities.FavoritesActivity;

import app.bible.storage.AppHelper;
import app.bible.storage.Analytics;

/*Service handling toolbar notification actions*/

public class NotificationIntentService extends IntentService {
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper prefs = AppHelper.INSTANCE;

    /*call superclass*/
    public NotificationIntentService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String act = null, toParse = null;

        Context context = getApplicationContext();

        if(intent != null) {
            act = intent.getAction();
            // Logging happens only for a non-null intent, so act stays null otherwise.
            analytics.logEvent(context, "Toolbar", "Action", act);
        }

        // The value is saved before the null check below, so a null action is written to
        // "ExtraData" as well.
        toParse = act;

        /*--- Store extra data ---*/
        prefs.getPreferences(context).edit().putString("ExtraData", toParse).apply();

        if (act != null) {

            // open the requested screen directly unless the proceed screen has to be shown first
            if (prefs.isProceedPassed(context) || !prefs.isProceedEnabled(context)) {
                // Stays null for any action without a case label, in which case nothing is
                // started.
                Intent resIntent = null;

                switch (act) {
                    case "Bible":
                        resIntent = new Intent(context, MainActivity.class);
                        break;

                    case "Favorites":
                        resIntent = new Intent(context, FavoritesActivity.class);
                        break;

                    case "Notes":
                        resIntent = new Intent(context, HarmlCanaan.class);
                        break;

                    case "Daily":
                        resIntent = new Intent(context, FasteWhoso.class);

                        ArrayList<String> dailyAr = prefs.getSavedList(context, "dailyVerse");
                        // A non-empty saved list must hold at least 8 entries, with 0, 2, 4, 5 and
                        // 7 numeric; index 6 is never read. An empty list opens FasteWhoso with no
                        // extras, the same as "Random".
                        if(dailyAr.size() > 0) {
                            int cq = Integer.parseInt(dailyAr.get(0));
                            String vt = dailyAr.get(1);
                            int bi = Integer.parseInt(dailyAr.get(2));
                            String bn = dailyAr.get(3);
                            int vn = Integer.parseInt(dailyAr.get(4));
                            int cn = Integer.parseInt(dailyAr.get(5));
                            int imgBg = Integer.parseInt(dailyAr.get(7));

                            resIntent.putExtra("ChapQuant", cq);
                            resIntent.putExtra("v_text", vt);
                            resIntent.putExtra("b_name", bn);
                            resIntent.putExtra("v_number", vn);
                            resIntent.putExtra("c_number", cn);
                            resIntent.putExtra("b_id", bi);
                            resIntent.putExtra("imgBg", imgBg); //picture id
                            resIntent.putExtra("ncqfrhDignity", "Daily"); //indicate daily call
                        }
                        break;

                    case "Random":
                        resIntent = new Intent(context, FasteWhoso.class);
                        break;

                    case "Settings":
                        resIntent = new Intent(context, SettingsActivity.class);
                        break;

                    case "Remember":
                        // "Remember" opens the same screen as "Bible".
                        resIntent = new Intent(context, MainActivity.class);
                        break;
                }

                if (resIntent != null) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context; CLEAR_TOP brings back an existing instance instead of
                    // stacking another.
                    resIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(resIntent);
                }
            } else {
                // The splash screen receives the action so the requested screen can still be
                // reached after the proceed step.
                Intent proceedIntent = new Intent(context, SplashActivity.class);
                proceedIntent.putExtra("Action", act);
                proceedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(proceedIntent);
            }
        }
    }
}
