/*
 * Keeps a foreground notification whose custom layout holds six buttons, each a PendingIntent to
 * NotificationIntentService carrying one action name, while tapping the notification body opens
 * MainActivity. onCreate and onStartCommand both request the notification, and the isForeground
 * flag limits the setup to one success per service instance. Whether startForeground succeeded is
 * written to preferences as the toolbar-active flag, which onDestroy and onTaskRemoved later
 * clear.
 */
package offline.bible.kjv.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;

import app.bible.storage.AppHelper;
import app.bible.storage.Analytics;

public class ToolbarService extends Service {
    private final AppHelper prefs = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    public String channelId;
    /**
     * Set only after startForeground succeeds, so a failed attempt is retried on the next
     * onStartCommand.
     */
    private boolean isForeground = false;

    /*Method: Show notification in foreground*/
    private void showForegroundNotification(Context context) {
        if (!isForeground) {
            //notification channel for Android 8+
            channelId = getPackageName() + ".toolbarService";
            // Must come after channelId is assigned, because the channel is created with that id.
            createNotificationChannel();

            Intent mainActivity = new Intent(context, MainActivity.class);

            //setup custom remoteViews layout
            int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? R.layout.hearde_prese
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.priest_sustai : R.layout.whats_axtyp;

            // The layout depends on the API level: one for Android 12 (S) and up, another from
            // Lollipop up to S, and a third below Lollipop.
            RemoteViews bigViews = new RemoteViews(context.getPackageName(), layoutId);

            //Toolbar fragments intents
            final Intent bibleActivity = new Intent(this, NotificationIntentService.class);
            final Intent bookmarkActivity = new Intent(this, NotificationIntentService.class);
            final Intent notesActivity = new Intent(this, NotificationIntentService.class);
            final Intent dailyActivity = new Intent(this, NotificationIntentService.class);
            final Intent randomActivity = new Intent(this, NotificationIntentService.class);
            final Intent settingsActivity = new Intent(this, NotificationIntentService.class);

            //toolbar actions
            bibleActivity.setAction("Bible");
            bookmarkActivity.setAction("Favorites");
            notesActivity.setAction("Notes");
            dailyActivity.setAction("Daily");
            randomActivity.setAction("Random");
            settingsActivity.setAction("Settings");

            //Toolbar buttons
            int notificationFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;

            // From Android 12 (S) a PendingIntent must declare its mutability, hence FLAG_MUTABLE
            // in notificationFlags; request codes 0 to 5 give each button its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes one that already exists.
            bigViews.setOnClickPendingIntent(R.id.tkilleLate, PendingIntent.getService(this, 0, bibleActivity, notificationFlags));
            bigViews.setOnClickPendingIntent(R.id.ufastedTbkve, PendingIntent.getService(this, 1, bookmarkActivity, notificationFlags));
            bigViews.setOnClickPendingIntent(R.id.fpunishmYrnp, PendingIntent.getService(this, 2, notesActivity, notificationFlags));
            bigViews.setOnClickPendingIntent(R.id.lpraisQfkuz, PendingIntent.getService(this, 3, dailyActivity, notificationFlags));
            bigViews.setOnClickPendingIntent(R.id.bdroughGreeks, PendingIntent.getService(this, 4, randomActivity, notificationFlags));
            bigViews.setOnClickPendingIntent(R.id.vobediScorpio, PendingIntent.getService(this, 5, settingsActivity, notificationFlags));

            //Tapping the notification opens the main activity
            PendingIntent contentPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.getActivity(context, 0, mainActivity, PendingIntent.FLAG_MUTABLE)
                    : PendingIntent.getActivity(context, 0, mainActivity, 0);

            //build foreground notification outlook
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.bsmitetRoare))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(contentPendingIntent)
                    .setSound(null) //no sound on notification appearing
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(bigViews).setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.bsmitetRoare)))
                    .setContentIntent(contentPendingIntent).build();

            // Assigned directly so the expanded notification shows the same button layout as the
            // collapsed one.
            notification.bigContentView = bigViews;
            //do foreground the service
            try {
                // Any exception is logged and leaves isForeground false, and that false value is
                // then stored as the toolbar-active flag.
                startForeground(1, notification);
                isForeground = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            //indicate that the toolbar is active
            prefs.setToolbarActive(getApplicationContext(), isForeground);

            // IconService is stopped after every setup attempt, whether or not the service became
            // foreground.
            stopService(new Intent(this, IconService.class));
        }
    }

    /*Method: create notification channel for Android 8+*/
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels only exist from Android 8 (O); creating one again with the same id does not
            // add a duplicate, so repeated calls are harmless.
            NotificationChannel serviceChannel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

     /* Service life cycle*/

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When onStartCommand follows, its own call returns at once once the notification is up.
        showForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /*--- indicate that the toolbar is no more active -----------------------------------------*/
        prefs.setToolbarActive(getApplicationContext(),false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification(this);
        // A null intent means the system restarted the service after a START_STICKY return;
        // answering START_NOT_STICKY then stops further automatic restarts.
        if(intent == null) return START_NOT_STICKY;
        else return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        /*--- indicate that the toolbar is no more active -----------------------------------------*/
        prefs.setToolbarActive(getApplicationContext(), false);
        // Unlike onDestroy, removing the task also clears the service-enabled setting, not only
        // the active flag.
        prefs.setServiceEnabled(getApplicationContext(), false);
    }
}
