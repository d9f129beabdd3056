/*
 * Shows incoming push data messages as notifications, and fetches the device's messaging token so
 * it can be stored and sent to a registry. onMessageReceived reads five keys from the message
 * data, turns any missing one into an empty string, and passes them to NotificationHelper.
 * registerToken asks FirebaseMessaging for the token asynchronously. On success it saves the token
 * and the app version code in preferences, then sends the token through PushRegistry. Failures and
 * results along the way are logged to Analytics.
 */
package offline.bible.kjv.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.content.Context;
import android.content.SharedPreferences;

import app.bible.storage.AppHelper;
import app.bible.storage.Analytics;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import notifications.NotificationHelper;

public class PushMessagingService extends FirebaseMessagingService {

    private final AppHelper appInfo = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private static PushMessagingService instance;

    //Singleton
    public static PushMessagingService getInstance(){
        // Lazily creates the shared instance on the first call, and later calls return that same
        // object; the check is not synchronized.
        if(instance==null){
            instance = new PushMessagingService();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A key absent from the data map becomes an empty string, so showNotification never
        // receives null for any of these five fields.
        String title = (remoteMessage.getData().get("Title") != null) ? remoteMessage.getData().get("Title") : "";
        String message = (remoteMessage.getData().get("Description") != null) ? remoteMessage.getData().get("Description") : "";
        String link = (remoteMessage.getData().get("Link") != null) ? remoteMessage.getData().get("Link") : "";
        String extra = (remoteMessage.getData().get("Extra") != null) ? remoteMessage.getData().get("Extra") : "";
        String bigImg = (remoteMessage.getData().get("BigImg") != null) ? remoteMessage.getData().get("BigImg") : "";
        NotificationHelper.INSTANCE.showNotification(
                this,
                title,
                message,
                link,
                extra,
                bigImg);
    }

    @Override
    public void onNewToken(String token) {
        // Only defers to the superclass, so a refreshed token is neither saved nor sent here; that
        // happens only when registerToken runs.
        super.onNewToken(token);
    }

    public void registerToken(Context context) {
        SharedPreferences prefs = appInfo.getPreferences(context);
        // getToken completes asynchronously, so everything in the listener runs later, after
        // registerToken has already returned.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            // A failed task is expected to carry its exception; if it is null, a
                            // NullPointerException is thrown here and nothing is logged.
                            Objects.requireNonNull(exception);
                            analytics.logEvent(context, "Register FCM", "Fail", exception.toString());
                            return;
                        }
                        // Get new registration ID
                        String regId = task.getResult();
                        // Get current app version
                        int appVersion = appInfo.getVersionCode(context);
                        // Save regId and app version
                        SharedPreferences.Editor editor = prefs.edit();
                        // The token and version are saved before the server is contacted, so they
                        // are stored even if sendRegistration later fails; apply writes in the
                        // background.
                        editor.putString("registration_id", regId);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();
                        //Send registration to the server
                        PushRegistry.INSTANCE.sendRegistration(regId, new RegistrationCallback() {
                            @Override
                            public void onFailure(String message) {
                                analytics.logEvent(context, "Register FCM", "Fail", message);
                                // Both outcomes log first and then cancel any outstanding
                                // PushRegistry requests.
                                PushRegistry.INSTANCE.cancelRequests();
                            }

                            @Override
                            public void onSuccess(String message) {
                                analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                                PushRegistry.INSTANCE.cancelRequests();
                            }
                        });
                    }
                });
    }
}
