/*
 * Handles the scheduled broadcasts behind the daily verse and chapter reminder notifications,
 * choosing its work by the intent's action string. Action "1" for upgraded users reads a verse
 * from BibleDatabase, stores it as a pipe-separated record under dailyVerse, posts a custom-layout
 * notification that opens SplashActivity, and then re-arms the reminder. Action "2" only re-arms
 * the alarm and the reminder. Action "3" rebuilds a rememberVerse record from the last visited
 * book and chapter, posts a text notification, and then re-arms the alarm.
 */
package offline.bible.kjv.lodgingreputat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import offline.bible.kjv.R;
import offline.bible.kjv.BibleApp;
import offline.bible.kjv.ui.SplashActivity;
import offline.bible.kjv.activities.ChapterActivity;

import app.bible.storage.AppHelper;
import app.bible.storage.BibleDatabase;

public class ProfaneDaughte extends BroadcastReceiver {

    /**
     * Large layout for the daily verse. Both later uses, the builder call on N and newer and the
     * bigContentView assignment on 21 to 23, are gated to API 21 or newer, so it is always built
     * before use.
     */
    private RemoteViews expandedView;
    /**
     * Set in each branch from a fixed slice of sourceText and later parsed with Integer.parseInt
     * as the notification id, so those characters must be digits.
     */
    public String notifyNumber;
    /**
     * Also a slice of sourceText; it serves as both the builder's channel id and the
     * NotificationChannel id on O and newer.
     */
    public String channelId;
    public String sourceText;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Null and empty actions are ignored entirely.
        if (action != null && !action.equals("")) {
            // Both ids are cut from this one resource string at offsets that differ per branch, so
            // editing the resource changes the channel and notification ids.
            sourceText = context.getResources().getString(R.string.jinquirGoodnes);
            AppHelper AppHelper = app.bible.storage.AppHelper.INSTANCE;
            SharedPreferences sp = AppHelper.getPreferences(context);
            // Read before any branch so both reminder reschedules get the same flag, true when the
            // stored int is nonzero.
            boolean remember = sp.getInt("isRemember", 0) != 0;

            BibleDatabase db = BibleDatabase.getInstance(context);
            // The database is opened for every accepted action, including "2", which does not
            // query it.
            db.openDatabase();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The same background id feeds the notification bitmap, the dailyVerse record and the
            // imgBg extra.
            int imageNumber = AppHelper.getRandomBackgroundId(context);
            Bitmap bitmap = AppHelper.toBitmap(AppHelper.getBackgroundDrawable(context, imageNumber));

            int notificationLayout = R.layout.pleased_shilhi;
            int smallNotificationIcon = R.drawable.ic_launcher;

            // API 31 and newer use sinned_measure with fearing_things, 21 to 30 use israel_maiden
            // with ic_launcher, and older versions keep pleased_shilhi.
            if (Build.VERSION.SDK_INT >= 31) {
                notificationLayout = R.layout.sinned_measure;
                smallNotificationIcon = R.drawable.fearing_things;
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                notificationLayout = R.layout.israel_maiden;

            Intent notificationIntent = new Intent(context, ChapterActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            boolean isUpgraded = sp.getBoolean("isUpgraded", false);

            // Initializes only if not already done, whereas action "2" calls initialize again
            // regardless.
            if(!AppHelper.isInitialized(context))
                AppHelper.initialize(BibleApp.getAppContext());

            // A "1" action from a user who is not upgraded matches none of the branches, so
            // nothing is posted or rescheduled.
            if (action.equals("1") && isUpgraded) {
                // The daily verse notification is only shown to upgraded users

                channelId = sourceText.substring(0, 4);
                // Branch 3 slices the same string one character further in (1-5 and 3-7), so the
                // two notifications read their ids from different offsets.
                notifyNumber = sourceText.substring(2, 6);

                // Indices used below are 0 verse number, 1 book id, 2 chapter number, 3 book name
                // and 4 verse text. An empty list skips the notification but still reaches the
                // reminder reschedule.
                ArrayList<String> dailyVerse = db.getBlessVerse();

                String text = "";
                String bookName = "";
                int verseNumber = 0;
                int chapterNumber = 0;
                int bookId = 0;
                int chapterQuantity = 0;


                if(dailyVerse.size() > 0) {
                    text = dailyVerse.get(4);
                    bookName = dailyVerse.get(3);
                    verseNumber = Integer.parseInt(dailyVerse.get(0));
                    chapterNumber = Integer.parseInt(dailyVerse.get(2));
                    bookId = Integer.parseInt(dailyVerse.get(1));
                    chapterQuantity = db.getChapterCount(bookId);
                    // Example: book John, chapter 3, verse 16 and text T give John 3:16 "T".
                    String titleText = bookName + " " + chapterNumber + ":" + verseNumber + " " + "\"" + text + "\"";
                    // Eight pipe-separated fields in the order book id, book number, chapter,
                    // verse, image id, chapter count, book name, text; the rememberVerse record in
                    // action "3" uses the same order.
                    String dailyText = bookId + "|" + db.getBookNumber(bookId) + "|" + chapterNumber + "|" + verseNumber + "|" + imageNumber + "|" + chapterQuantity + "|" + bookName + "|" + text;
                    sp.edit().putString("dailyVerse", dailyText).apply();


                    Intent dailyIntent = new Intent(context, SplashActivity.class);
                    dailyIntent.putExtra("Action", "Daily");
                    dailyIntent.putExtra("ChapQuant", chapterQuantity);
                    dailyIntent.putExtra("v_text", text);
                    dailyIntent.putExtra("b_name", bookName);
                    dailyIntent.putExtra("v_number", verseNumber);
                    dailyIntent.putExtra("c_number", chapterNumber);
                    dailyIntent.putExtra("b_id", bookId);
                    dailyIntent.putExtra("imgBg", imageNumber);
                    dailyIntent.putExtra("ncqfrhDignity", "Daily");
                    // A unique action makes this intent differ under Intent.filterEquals from
                    // earlier ones, so PendingIntent.getActivity does not return an existing
                    // PendingIntent with stale extras.
                    dailyIntent.setAction(Long.toString(System.currentTimeMillis()));

                    notificationIntent.putExtra("Daily", 1);

                    PendingIntent pIntent;

                    // FLAG_IMMUTABLE is added on API 31 and newer, where a mutability flag is
                    // mandatory. The request code is the current millis cast to int.
                    if (Build.VERSION.SDK_INT >= 31)
                        pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), dailyIntent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
                    else
                        pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), dailyIntent, PendingIntent.FLAG_ONE_SHOT);

                    PendingIntent pIntent2;

                    if (Build.VERSION.SDK_INT >= 31)
                        pIntent2 = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
                    else
                        pIntent2 = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        expandedView = new RemoteViews(context.getPackageName(), R.layout.witho_stree);
                        expandedView.setTextViewText(R.id.adistrBlinde, "\"" + text + "\"");
                        expandedView.setTextViewText(R.id.xcausetConsecr, bookName + " " + chapterNumber + ":" + verseNumber);
                        expandedView.setImageViewBitmap(R.id.wterrorMortar, bitmap);
                    }

                    RemoteViews notificationView = new RemoteViews(context.getPackageName(), notificationLayout);
                    // The collapsed view differs from the expanded one only by the trailing (+)
                    // marker.
                    notificationView.setTextViewText(R.id.adistrBlinde, "\"" + text + "\"" + " (+)");
                    notificationView.setTextViewText(R.id.xcausetConsecr, bookName + " " + chapterNumber + ":" + verseNumber);
                    notificationView.setImageViewBitmap(R.id.wterrorMortar, bitmap);

                    NotificationCompat.Builder mBuilder;
                    mBuilder = new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(smallNotificationIcon)
                            .setContentTitle(context.getResources().getString(R.string.bsmitetRoare)).setContentText(titleText)
                            .setAutoCancel(true)
                            .setContent(notificationView)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setSound(uri);

                    // N and newer take the big view through the builder, while 21 to 23 get it by
                    // setting bigContentView on the built notification below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        mBuilder.setCustomBigContentView(expandedView);

                    mBuilder.setContentIntent(pIntent);


                    // On O and newer the channel is created on every post, with high importance
                    // and the package name as its visible name.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mChannel = new NotificationChannel(channelId, context.getPackageName(), importance);

                        if(notificationManager != null)
                            notificationManager.createNotificationChannel(mChannel);

                        mBuilder.setChannelId(channelId);
                    }

                    Notification notification = mBuilder.build();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        notification.bigContentView = expandedView;

                    if (notificationManager != null)
                        notificationManager.notify(Integer.parseInt(notifyNumber), notification);
                }

                // Only the reminder is re-armed after a daily verse; this branch leaves the alarm
                // alone.
                if ( AppHelper.isReminderEnabled(context) ) {
                    AppHelper.scheduleReminder(context, remember);
                }

            } else if (action.equals("2")) {
                // Does the same work as the other receivers in this package: an unconditional
                // initialize, then the alarm and the reminder re-armed if enabled.
                AppHelper.initialize(BibleApp.getAppContext());
                if ( AppHelper.isAlarmEnabled(context) )
                    AppHelper.scheduleAlarm(context);

                if ( AppHelper.isReminderEnabled(context) ) {
                    AppHelper.scheduleReminder(context, remember);
                }
            } else if (action.equals("3") && AppHelper.isReminderEnabled(context)) {
                // Reminder for the last visited chapter
                channelId = sourceText.substring(1, 5);
                notifyNumber = sourceText.substring(3, 7);

                // The check is strictly greater than Lollipop, so API 22 and newer try AppHelper's
                // icon and keep fearing_things if the lookup throws. API 21 and older keep the
                // icon chosen earlier.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    smallNotificationIcon = R.drawable.fearing_things;

                    try {
                        smallNotificationIcon = AppHelper.getNotificationIcon();
                    }
                    catch(Exception ignored) {
                    }
                }

                // A value of 0 means no book was visited. Then no notification is posted and only
                // the alarm re-arm at the end runs.
                int lastVisitedBook = sp.getInt("lastBook", 0);

                if (lastVisitedBook != 0) {
                    String lastVisitedBookName = db.getBookName(lastVisitedBook);

                    if (lastVisitedBookName != null && !lastVisitedBookName.equals("")) {
                        // Chapters are stored as strings per book under "last" plus the book name,
                        // e.g. "lastGenesis" holding "5". The value must be numeric for the
                        // parseInt below.
                        String lastVisitedChapterNumber = sp.getString("last" + lastVisitedBookName, null);

                        if (lastVisitedChapterNumber != null && !lastVisitedChapterNumber.equals("")) {
                            // Recreated the 'rememberVerse' text (using verse 1 of the last visited chapter)
                            String rememberText =
                                    lastVisitedBook + "|" + // Book id
                                            db.getBookNumber(lastVisitedBook)+ "|" + // Book number
                                            lastVisitedChapterNumber + "|" + // Chapter number
                                            "1|" + // Verse number
                                            "|" + // Image number
                                            db.getChapterCount(lastVisitedBook) + "|" + // Chaper Quantity
                                            lastVisitedBookName + "|" + // Book Name
                                            " "; // Verse text

                            // Keeps eight fields in the dailyVerse order even though the image id
                            // is empty and the verse text is a single space.
                            sp.edit().putString("rememberVerse", rememberText).apply();

                            Intent notifyIntent = new Intent(context, SplashActivity.class);
                            notifyIntent.putExtra("Action", "Remember");
                            notifyIntent.putExtra("Book", lastVisitedBook);
                            notifyIntent.putExtra("Chap", Integer.parseInt(lastVisitedChapterNumber));
                            notifyIntent.putExtra("ChapQuant", db.getChapterCount(lastVisitedBook));
                            notifyIntent.putExtra("BookName", lastVisitedBookName);
                            notifyIntent.putExtra("ncqfrhDignity", "Remember");

                            PendingIntent pIntent;

                            if (Build.VERSION.SDK_INT >= 31)
                                pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
                            else
                                pIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_ONE_SHOT);

                            // The title and the first body part are looked up by resource name at
                            // run time through AppHelper.
                            String title = AppHelper.getStringByName(context,"vpugdzJericho");
                            title = title + " " + AppHelper.getStringByName(context, "kpswdiAnguish");

                            String bodyPart1 = AppHelper.getStringByName(context, "fcarnalElders");
                            String bodyPart2 = " " + lastVisitedBookName + " " + lastVisitedChapterNumber;
                            String bodyPart3 = context.getResources().getString(R.string.bsmitetRoare);
                            String body = bodyPart1 + bodyPart2 + ", " + bodyPart3;

                            Spannable spanText = new SpannableString(body);
                            // Bold runs from the end of bodyPart1 to the end of the text, covering
                            // book, chapter and the trailing part. With a 10-character bodyPart1,
                            // index 10 onward is bold.
                            spanText.setSpan(new StyleSpan(Typeface.BOLD), bodyPart1.length(), body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Falls back when getNotificationIcon returns 0, which names no
                            // drawable.
                            if(smallNotificationIcon == 0)
                                smallNotificationIcon = R.drawable.fearing_things;

                            NotificationCompat.Builder mBuilder;
                            mBuilder = new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(smallNotificationIcon)
                                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                                    .setContentTitle(title)
                                    .setContentText(spanText)
                                    .setAutoCancel(true)
                                    .setContentIntent(pIntent)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(spanText))
                                    .setSound(uri);

                            // Same channel setup as the daily branch, using this branch's
                            // channelId.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mChannel = new NotificationChannel(channelId, context.getPackageName(), importance);

                                if(notificationManager != null)
                                    notificationManager.createNotificationChannel(mChannel);

                                mBuilder.setChannelId(channelId);
                            }

                            Notification notification = mBuilder.build();

                            if (notificationManager != null)
                                notificationManager.notify(Integer.parseInt(notifyNumber), notification);
                        }
                    }
                }

                // Action "3" re-arms only the alarm, the counterpart of action "1" re-arming only
                // the reminder.
                if ( AppHelper.isAlarmEnabled(context) )
                    AppHelper.scheduleAlarm(context);
            }
        }
    }
}
