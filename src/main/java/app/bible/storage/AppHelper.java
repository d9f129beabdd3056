package app.bible.storage;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import offline.bible.kjv.BibleApp;
import offline.bible.kjv.MainActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.activities.ChapterActivity;
import offline.bible.kjv.components.ToolbarService;
import offline.bible.kjv.covetouheld.FasteWhoso;
import offline.bible.kjv.push.PushMessagingService;
import offline.bible.kjv.ui.SplashActivity;
import offline.bible.kjv.web.WebPageActivity;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * A single instance for the whole process. appContext, appRunning and the loaded interstitial
 * persist across activities.
 */
public enum AppHelper {

    INSTANCE;

    /**
     * A class name relative to the package; scheduleAlarm prefixes it with the package name.
     */
    private static final String RECEIVER = "lodgingreputat.ProfaneDaughte";
    private static final String REMINDER_TIME = "20:00";
    /**
     * One day in milliseconds, the base unit for every repeat interval.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    // highlight colours by name, in mark-code order 1..10
    private static final String[] MARK_COLORS = {"xonlyCallin", "xfiftiMagnifi", "gtonguEvil", "fshinarUwxoy",
            "zhebrewGamalie", "iycavkShaph", "hlordsHighes", "yunleaveMyself", "gsanbalPower", "rpriceCounte"};

    // verse picture backgrounds, numbered 1..n
    private static final int[][] BACKGROUNDS = {{0xFF1A2A6C, 0xFF2A5298}, {0xFF134E5E, 0xFF71B280},
            {0xFF42275A, 0xFF734B6D}, {0xFF3E5151, 0xFFDECBA4}, {0xFF232526, 0xFF414345},
            {0xFF614385, 0xFF516395}, {0xFF8E0E00, 0xFF1F1C18}, {0xFF0F2027, 0xFF2C5364}};

    // OEM autostart / power-manager screens (Xiaomi, Letv, Huawei, Honor, Oppo, Vivo, Asus)
    public final List<Intent> autostartIntents = Arrays.asList(
            oemIntent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            oemIntent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            oemIntent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            oemIntent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            oemIntent("com.hihonor.systemmanager", "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            oemIntent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            oemIntent("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            oemIntent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            oemIntent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            oemIntent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            oemIntent("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));

    private final Random random = new Random();
    private Context appContext;
    private boolean appRunning;
    private boolean adsInitialized;
    private InterstitialAd interstitialAd;

    private static Intent oemIntent(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
     * startActivity throws.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- preferences, saved records, cipher ----

    public SharedPreferences getPreferences(Context context) {
        // A file separate from the default preferences; both are read in this class.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getSavedList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        String saved = getPreferences(context).getString(key, "");
        // The limit of 8 keeps any further '|' inside the last field, so verse text containing '|'
        // survives intact. An unset key reads as "", which splits to a single field and yields an
        // empty list.
        String[] f = saved.split("\\|", 8);
        if (f.length < 8) {
            return list;
        }
        // stored: bookId|bookNumber|chapter|verse|image|chapterCount|bookName|text
        // read:   chapterCount, text, bookId, bookName, verse, chapter, bookNumber, image
        list.addAll(Arrays.asList(f[5], f[7], f[0], f[6], f[3], f[2], f[1], f[4]));
        return list;
    }

    public String currentKey() {
        return "offline.bible.kjv";
    }

    public String encodeKey(String key) {
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String encrypt(String text) {
        // Each byte is XORed with the 17 UTF-8 bytes of currentKey() in turn, so byte 20 uses key
        // byte 3. The result is Base64 without line breaks.
        byte[] data = xor(text.getBytes(StandardCharsets.UTF_8), currentKey().getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt. Null or empty input, input that is not Base64, and bytes that are not
     * valid UTF-8 after the XOR all come back unchanged. The decoder reports malformed input
     * rather than replacing it, so plain text passes through as is.
     */
    public String decrypt(String text, String key) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            byte[] data = xor(Base64.decode(text, Base64.DEFAULT), keyBytes(key));
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data)).toString();
        } catch (IllegalArgumentException | CharacterCodingException e) {
            return text;
        }
    }

    /**
     * The key is expected in the Base64 form that encodeKey produces. Null, "DEFAULT", undecodable
     * input or input that decodes to zero bytes all fall back to the bytes of currentKey().
     */
    private byte[] keyBytes(String key) {
        if (key != null && !key.equals("DEFAULT")) {
            try {
                byte[] decoded = Base64.decode(key, Base64.DEFAULT);
                if (decoded.length > 0) {
                    return decoded;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return currentKey().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Applying this twice with the same key restores the data. The key must be non-empty or i %
     * key.length divides by zero; keyBytes and currentKey never return an empty array.
     */
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public String encodeRequest(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String buildRequestData(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("package", context.getPackageName());
            json.put("ver_code", getVersionCode(context));
            json.put("ver_name", getVersionName(context));
            json.put("language", Locale.getDefault().toString());
            json.put("country", getCountry(context));
            json.put("uid", getUserId(context));
        } catch (JSONException ignored) {
        }
        // A failed put leaves that field out rather than aborting; the result is always a JSON
        // object string.
        return json.toString();
    }

    public String formatDate(String storedDate) {
        if (storedDate == null) {
            return "";
        }
        try {
            // The stored form is parsed in the default locale. Text that does not parse comes back
            // unchanged.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(storedDate);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return storedDate;
        }
    }

    /**
     * Collapses runs of whitespace and capitalises each word, so "  hOLY   bible " gives "Holy
     * Bible". Blank input gives "".
     */
    public String formatLabel(String token) {
        StringBuilder label = new StringBuilder();
        for (String word : token.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (label.length() > 0) {
                label.append(' ');
            }
            label.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return label.toString();
    }

    // ---- sharing, navigation, verse pictures ----

    public String buildShareText(Context context, String network, String bookName, String chapter, String verse, String verseText) {
        // "FB" gets only the quoted verse and its reference. Every other network also gets the
        // store link on a new line.
        String text = "\"" + verseText.trim() + "\" " + bookName + " " + chapter + ":" + verse;
        if (network.equals("FB")) {
            return text;
        }
        return text + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public void shareVerseAsImage(Context context, String source, int chapterCount, String verseText, String bookName,
                                  String verse, int chapter, int bookId, int backgroundId) {
        Intent intent = new Intent(context, FasteWhoso.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", verseText);
        intent.putExtra("b_name", bookName);
        // The verse must be numeric after trimming, otherwise NumberFormatException is thrown.
        intent.putExtra("v_number", Integer.parseInt(verse.trim()));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", backgroundId);
        intent.putExtra("ncqfrhDignity", source);
        start(context, intent);
    }

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount,
                            int daily, String source) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("ncqfrhDignity", source);
        start(context, intent);
    }

    public int getRandomBackgroundId(Context context) {
        // The result is 1..BACKGROUNDS.length, matching the 1-based numbers that
        // getBackgroundDrawable expects.
        return 1 + random.nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int imageNumber) {
        // Maps any int, including zero and negatives, onto 0..7. For example, 1 gives 0, 9 gives
        // 0, 0 gives 7 and -1 gives 6.
        int index = ((imageNumber - 1) % BACKGROUNDS.length + BACKGROUNDS.length) % BACKGROUNDS.length;
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, BACKGROUNDS[index]);
    }

    public Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as the gradients above, are drawn at 640x320.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 640;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 320;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getBitmapFromView(View view) {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Uri saveBitmapAndGetUri(Context context, Bitmap bitmap, boolean isChooserShow, String reference,
                                   String verseText, String fileTag, String folder, boolean jpeg) {
        String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileTag,
                reference + " " + verseText);
        // insertImage returns null when the insert fails, and then this method returns null.
        return saved != null ? Uri.parse(saved) : null;
    }

    public float getFittedTextSize(int baseSp, String verse) {
        int length = verse.length();
        if (length <= 120) {
            return baseSp;
        }
        // The text shrinks with the square root of its length beyond 120 characters, but never
        // below half size. With baseSp 20, length 240 gives about 14.1, and length 480 or more
        // gives 10.
        return (float) Math.max(baseSp * 0.5, baseSp * Math.sqrt(120.0 / length));
    }

    // ---- window, sizes, colours, animation, messages ----

    public void applyWindowStyle(Context context, Window window) {
        // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(window.getContext(), R.color.pgkhmiShamgar));
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Updating scaledDensity makes sp conversions follow the new scale at once. For example,
        // density 2.0 at scale 1.25 gives 2.5, so 16sp becomes 40px.
        metrics.scaledDensity = scale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public float getFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    public int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public int pxToDp(Context context, int px) {
        // Truncates toward zero, so 5px at density 3 gives 1dp.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimension is missing.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public void animateView(AbsListView view, int duration) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int daily) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    public int resolveColor(Context context, String colorName) {
        // An unknown colour name resolves to id 0, which makes getColor throw
        // Resources.NotFoundException.
        return ContextCompat.getColor(context, context.getResources().getIdentifier(colorName, "color", context.getPackageName()));
    }

    public int getColorIndex(String colorName) {
        // Codes are 1-based; an unknown name gives 0. This is the inverse of getColorName.
        return Arrays.asList(MARK_COLORS).indexOf(colorName) + 1;
    }

    public String getColorName(int markCode) {
        // markCode must be 1..10. Any other value throws ArrayIndexOutOfBoundsException.
        return MARK_COLORS[markCode - 1];
    }

    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            // An off-screen position gets a newly built view that is not attached to the list, so
            // changes to it do not appear on screen.
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public void showMessage(Context context, View view, String text, String duration, int type) {
        // Only the exact string "LONG" selects the long duration.
        boolean isLong = duration.equals("LONG");
        if (view != null) {
            Snackbar.make(view, text, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    // ---- network, links, rating, prompts, installed apps ----

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public boolean isFeatureEnabled(Context context, String key) {
        // "vid" reads the int "video" and every other key reads "store". Any non-zero value means
        // enabled; a missing value means off.
        return getPreferences(context).getInt(key.equals("vid") ? "video" : "store", 0) != 0;
    }

    public void openFeature(Context context, String key) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("whoUrl", key);
        start(context, intent);
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void openRatePage(Context context) {
        // The flag is stored before launching, so it is set even when only the web fallback opens.
        getPreferences(context).edit().putInt("rateMeNow", 1).apply();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public Dialog showRateDialog(final Context context, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.xjeremGmet)
                .setTitle(R.string.bsmitetRoare)
                .setMessage(R.string.rate_message)
                .setPositiveButton(android.R.string.ok, (d, which) -> openRatePage(context))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // A finishing activity cannot show a dialog. The dialog is still returned, just not shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public Dialog showPromptDialog(final Context context, String kind) {
        final SharedPreferences prefs = getPreferences(context);
        final boolean tool = kind.equals("tool");
        // The prompt appears only while its flag is non-zero. The rateMe flag is written before
        // showing, so the prompt counts as shown even if cancelled.
        if (prefs.getInt(tool ? "tool_prompt" : "call_prompt", 0) == 0) {
            return null;
        }
        prefs.edit().putInt(tool ? "rateMeTool" : "rateMeCall", 1).apply();
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.xjeremGmet)
                .setTitle(tool ? R.string.pref_toolbar_title : R.string.pref_caller_title)
                .setMessage(tool ? R.string.pref_toolbar_summary : R.string.pref_caller_summary)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
                    if (tool) {
                        defaults.edit().putBoolean("pref_toolbar", true).apply();
                        prefs.edit().putInt("toolbar_mode", 1).apply();
                        startToolbarService(context);
                    } else {
                        defaults.edit().putBoolean("pref_caller", true).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // A non-Activity context always shows the dialog.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public boolean canShowRateDialog(Context context) {
        return isOnline(context);
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isFacebookAvailable(Context context) {
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android") || isPackageInstalled(context, "com.facebook.lite");
    }

    public boolean isInstagramAvailable(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean useWebChromeClient(Context context) {
        // the popup clients use WebResourceRequest (API 21)
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // ---- app lifecycle, launch tasks, shortcuts ----

    public void setAppRunning(Context context, boolean running) {
        appRunning = running;
    }

    public void setActivityVisible(boolean visible, Activity activity) {
    }

    public boolean shouldFinish(Activity activity) {
        // a launcher start on top of a running task: go back to that task instead
        Intent intent = activity.getIntent();
        return !activity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction());
    }

    public void handleReturn(Activity activity, String source) {
        completeActivity(activity, source);
    }

    public void completeActivity(Context context, String source) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("ncqfrhDignity", source);
        start(context, intent);
        // The current activity is finished after MainActivity starts so it leaves the back stack.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void initialize(Context context) {
        appContext = context;
    }

    public boolean isInitialized(Context context) {
        return appContext != null;
    }

    public void prepare(Context context) {
        // arm the daily verse and the reminder once, on the first start
        SharedPreferences prefs = getPreferences(context);
        // isAlarm is set even when both schedules are off, so this method schedules at most once.
        if (prefs.getInt("isAlarm", 0) == 0) {
            if (isAlarmEnabled(context)) {
                scheduleAlarm(context);
            }
            if (isReminderEnabled(context)) {
                scheduleReminder(context, false);
            }
            prefs.edit().putInt("isAlarm", 1).apply();
        }
    }

    public void configure(Context context) {
        // modType holds an AppCompatDelegate night-mode value, defaulting to MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(getPreferences(context).getInt("modType", AppCompatDelegate.MODE_NIGHT_NO));
    }

    public void initOnlineServices(Context context) {
        initAds(context);
    }

    public int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    public String getStringByName(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public String getLastChapter(Context context, String bookName) {
        return getPreferences(context).getString("last" + bookName, null);
    }

    public boolean hasPendingPrompt(Context context) {
        return getPreferences(context).getBoolean("pendingPrompt", false);
    }

    public void setPendingPrompt(Context context, boolean pending) {
        getPreferences(context).edit().putBoolean("pendingPrompt", pending).apply();
    }

    public int getShortcutVersion(Context context) {
        return 1;
    }

    public boolean canCreateShortcut(Context context) {
        // Both the stored "shortcut" flag and launcher support for pinning are required.
        return getPreferences(context).getInt("shortcut", 0) != 0 && ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void createShortcut(Context context) {
        Intent launch = new Intent(context, SplashActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, context.getPackageName() + ".shortcut")
                .setShortLabel(context.getString(R.string.bsmitetRoare))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // The version is recorded as soon as the pin request is made, whether or not the user
        // accepts it.
        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
    }

    public boolean isLaunchTaskDue(Context context) {
        // push registration is stale: never made, or made by another version
        SharedPreferences prefs = getPreferences(context);
        return prefs.getString("registration_id", "").isEmpty() || prefs.getInt("appVersion", 0) != getVersionCode(context);
    }

    public void runLaunchTask(Context context) {
        PushMessagingService.getInstance().registerToken(context.getApplicationContext());
    }

    public boolean shouldShowTtsNotice(Context context) {
        SharedPreferences prefs = getPreferences(context);
        int shown = prefs.getInt("ttsNotice", 0);
        // Returns true at most three times in total; each true answer increments the counter
        // first.
        if (shown >= 3) {
            return false;
        }
        prefs.edit().putInt("ttsNotice", shown + 1).apply();
        return true;
    }

    // ---- alarms and reminders ----

    public String getDefaultVerseTime() {
        return "8:00";
    }

    public boolean isAlarmEnabled(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getString("verFreq", "day").equals("never");
    }

    public boolean isReminderEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_remember", true)
                && getPreferences(context).getInt("remember", 1) != 0;
    }

    public void scheduleAlarm(Context context) {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        String time = defaults.getString("verTime", getDefaultVerseTime());
        // "0:00" counts as unset, so midnight cannot be chosen for the verse time.
        if (time.equals("0:00")) {
            time = getDefaultVerseTime();
        }
        scheduleAlarm(time, context, defaults.getString("verFreq", "day"), RECEIVER, 1, "verTime", false);
    }

    public void scheduleAlarm(String time, Context context, String frequency, String receiverClass, int action,
                              String timeKey, boolean persist) {
        if (persist) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(timeKey, time);
            // Only the verse alarm (action 1) stores its frequency.
            if (action == 1) {
                editor.putString("verFreq", frequency);
            }
            editor.apply();
        }
        // RECEIVER is relative: the receiver is the package name plus "." plus that class name.
        // The action string and the request code are both the action number. The verse alarm (1)
        // and the reminder (3) therefore keep separate PendingIntents, and rescheduling the same
        // action replaces its earlier alarm.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + receiverClass);
        intent.setAction(String.valueOf(action));
        // FLAG_IMMUTABLE exists from API 23, and apps targeting API 31 or later must set it or
        // FLAG_MUTABLE.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, action, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel matches the alarm set earlier because the intent and the request code are built
        // the same way.
        if (frequency.equals("never")) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        long interval;
        switch (frequency) {
            case "half":
                interval = DAY / 2;
                break;
            case "2days":
                interval = DAY * 2;
                break;
            case "week":
                interval = DAY * 7;
                break;
            case "2weeks":
                interval = DAY * 14;
                break;
            // "day" and any unknown value repeat daily. "half" repeats every 12 hours.
            default:
                interval = DAY;
                break;
        }
        // Time must be "H:mm" or "HH:mm". A missing colon throws ArrayIndexOutOfBoundsException,
        // and a non-numeric part throws NumberFormatException.
        String[] parts = time.split(":");
        Calendar trigger = Calendar.getInstance();
        trigger.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        trigger.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        trigger.set(Calendar.SECOND, 0);
        trigger.set(Calendar.MILLISECOND, 0);
        // A time already passed or equal to now moves to tomorrow so the alarm does not fire at
        // once. For example, "8:00" scheduled at 9:30 first fires at 8:00 the next day.
        if (trigger.getTimeInMillis() <= System.currentTimeMillis()) {
            trigger.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeating alarms are inexact from API 19, so delivery may drift from the set time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger.getTimeInMillis(), interval, pendingIntent);
    }

    public void scheduleReminder(Context context, boolean remember) {
        String time = PreferenceManager.getDefaultSharedPreferences(context).getString("rememberTime", REMINDER_TIME);
        // "00:00" and "0:00" both count as unset and fall back to 20:00.
        if (time.equals("00:00") || time.equals("0:00")) {
            time = REMINDER_TIME;
        }
        // persist is !remember: a call with remember false saves the time and sets isRemember.
        // With remember true nothing is written.
        scheduleAlarm(time, context, "day", RECEIVER, 3, "rememberTime", !remember);
        if (!remember) {
            getPreferences(context).edit().putInt("isRemember", 1).apply();
        }
    }

    // ---- toolbar service, permissions, OEM checks ----

    public boolean isProceedPassed(Context context) {
        return appRunning;
    }

    public boolean isProceedEnabled(Context context) {
        // the splash has to prepare the database first
        return !getPreferences(context).getBoolean("igloriouSadduce", false);
    }

    public void setToolbarActive(Context context, boolean active) {
    }

    public void setServiceEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public boolean isToolbarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public boolean isToolbarHidden(Context context) {
        // the toolbar is a notification: no use while notifications are off
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void startToolbarService(Context context) {
        // From API 26 the started service must call startForeground shortly after starting.
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    public boolean needsOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getPreferences(context).getInt("state", Integer.parseInt(context.getString(R.string.eneighXmgip))) != 0;
    }

    public void requestOverlayPermission(Context context, Fragment host) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            host.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), 45);
        }
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment host, int requestCode, String permission) {
        // Any permission other than coarse location gets the intro_state rationale.
        int rationale = permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) ? R.string.intro_location : R.string.intro_state;
        return new PermissionRequest.Builder(host, requestCode, permission)
                .setRationale(context.getString(rationale))
                .setPositiveButtonText(context.getString(R.string.jexcelleYoursel))
                .setNegativeButtonText(context.getString(R.string.aappearWhereo))
                .setTheme(R.style.xjeremGmet)
                .build();
    }

    public boolean hasChinesePermission(Context context) {
        return getPreferences(context).getInt("chinesePermission", 0) != 0;
    }

    public boolean hasXiaomiPermission(Context context) {
        return getPreferences(context).getInt("xiaomiPermission", 0) != 0;
    }

    public boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean needsInstallReferrer(Context context) {
        return !getPreferences(context).contains("installReferer");
    }

    // ---- device and app info (push registration) ----

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; it becomes "" here and in getUserId.
        return id != null ? id : "";
    }

    public String getUserId(Context context) {
        return getDeviceId(context);
    }

    public String getName() {
        // Requires initialize to have run first, otherwise appContext is null and this throws
        // NullPointerException.
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The long version code is narrowed to int, and 0 means the package info was not found.
        return info != null ? (int) PackageInfoCompat.getLongVersionCode(info) : 0;
    }

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        // The country is taken from the SIM, then the network, then the default locale, and is
        // upper-cased, so "us" becomes "US". It can still end up empty.
        if ((country == null || country.isEmpty()) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ROOT);
    }

    public String getInstallSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }

    public int getSocialFlag(int which, Context context) {
        boolean flag;
        switch (which) {
            case 1:
                flag = isFacebookAvailable(context);
                break;
            case 2:
                flag = isPackageInstalled(context, "com.twitter.android");
                break;
            case 3:
                flag = isInstagramAvailable(context);
                break;
            case 4:
                flag = isWhatsAppInstalled(context);
                break;
            // 1 to 4 check Facebook, Twitter, Instagram and WhatsApp. Any other value reads the
            // stored "is_chinese" flag.
            default:
                flag = getPreferences(context).getBoolean("is_chinese", false);
                break;
        }
        return flag ? 1 : 0;
    }

    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    // ---- ads: nothing loads or shows while "isPurchased" or "noBanner" is set ----

    private boolean adsRemoved(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean("isPurchased", false) || prefs.getBoolean("noBanner", false);
    }

    public int getBannerType(Context context) {
        return getPreferences(context).getInt("natives", 0);
    }

    public int getNativeAdType(Context context) {
        return getPreferences(context).getInt("nat", 0);
    }

    public AdSize getAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean withIcon) {
        TextView headline = adView.findViewById(R.id.xnethiniOshea);
        TextView body = adView.findViewById(R.id.toafgwCause);
        TextView callToAction = adView.findViewById(R.id.bterrorsMounta);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        if (withIcon && nativeAd.getIcon() != null) {
            ImageView icon = adView.findViewById(R.id.vlordWhomso);
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.setIconView(icon);
        }
        adView.setNativeAd(nativeAd);
    }

    public void initAds(Context context) {
        // Runs at most once per process, and only while ads are not removed. The BibleApp flags
        // stay set even if ads are removed later.
        if (!adsInitialized && !adsRemoved(context)) {
            MobileAds.initialize(context);
            adsInitialized = true;
            BibleApp.admobEnabled = BibleApp.facebookEnabled = true;
        }
    }

    public void preloadAds(final Context context) {
        // Returns early only when an ad is already loaded.
        if (interstitialAd != null || adsRemoved(context)) {
            return;
        }
        InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load leaves interstitialAd null, so the next due
                        // showInterstitial call starts a new load.
                        Analytics.INSTANCE.logEvent(context, "Admob", "Interstitial", "Error: " + error.getMessage());
                    }
                });
    }

    public void showInterstitial(Context context, Activity activity) {
        SharedPreferences prefs = getPreferences(context);
        if (adsRemoved(context) || prefs.getInt("inters", 0) == 0) {
            return;
        }
        int first = prefs.getInt("first_inter", 1);
        int every = Math.max(1, prefs.getInt("other_inter", 1));
        // With first_inter 3 and other_inter 2, an ad is due at chapter opens 3, 5, 7 and so on.
        // Values of other_inter below 1 count as 1.
        if (BibleApp.chapterOpens < first || (BibleApp.chapterOpens - first) % every != 0) {
            return;
        }
        // The reload uses the application context so the callback does not hold on to the
        // activity.
        final Context app = context.getApplicationContext();
        if (interstitialAd == null) {
            preloadAds(app);
            return;
        }
        InterstitialAd ad = interstitialAd;
        // The field is cleared before showing so one ad is shown only once. The next ad is loaded
        // after this one is dismissed.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                preloadAds(app);
            }
        });
        ad.show(activity);
    }
}
