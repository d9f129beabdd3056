/*
 * Watches the splash activity's Volley request queue and sets the app-wide BibleApp.canContinue
 * flag when a request finishes.
 */
package app.bible.storage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import offline.bible.kjv.BibleApp;
import offline.bible.kjv.ui.SplashActivity;

public class ConfigFetchTask {

    private final RequestQueue requestQueue;

    public ConfigFetchTask(SplashActivity activity) {
        this.requestQueue = activity.requestQueue;
    }

    // the splash may go on once its remote-config request has ended, answered or not
    public void execute() {
        requestQueue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // The event fires for any request on the shared queue, not just one chosen
                // request. The listener stays registered, so execute must run before that request
                // ends or the event is missed.
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                    BibleApp.canContinue = true;
            }
        });
    }
}
