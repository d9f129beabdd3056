package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import offline.bible.kjv.R;
import offline.bible.kjv.ui.SplashActivity;

/**
 * Single shared instance. showNotification can block while the picture downloads, for up to two
 * 10-second timeouts, before it posts anything.
 */
public enum NotificationHelper {

    INSTANCE;

    public void showNotification(Context context, String title, String message, String link, String extra, String bigImg) {
        String channelId = context.getPackageName() + ".push";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // a link opens in its own app, otherwise the app starts with the extra as its action
        Intent intent;
        if (link != null && !link.equals("")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("Action", extra);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent;
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there. The request code comes from the millisecond clock cast to int, so each
        // notification gets its own intent instead of reusing an earlier one's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        else
            pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // This is null on any failure, and the notification then falls back to big text showing
        // the full message.
        Bitmap picture = loadBitmap(bigImg);
        if (picture != null)
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        else
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // On Android 8 and later a notification needs an existing channel. Creating a channel that
        // already exists again is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }

        // The id also comes from the clock, so a new push adds a notification instead of replacing
        // the last one.
        if (notificationManager != null)
            notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    private Bitmap loadBitmap(String url) {
        // A null or empty url means no picture, and no network call is made.
        if (url == null || url.equals(""))
            return null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // decodeStream gives null for data it cannot decode. Any exception, such as a bad URL,
            // an HTTP error or a timeout, also ends in null.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
