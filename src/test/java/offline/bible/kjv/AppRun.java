package offline.bible.kjv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The host's part in tests: a fresh process, the launcher start, and the screens the app opens.
public final class AppRun {

    private AppRun() {
    }

    // Static state as a new process has it (Robolectric keeps classes loaded between tests).
    public static void freshProcess() throws Exception {
        // Static non-final fields of these classes go back to false, 0 or null, and Context fields
        // keep the application. A static long, float or other primitive here would make set throw,
        // since null cannot go into it.
        for (Class<?> c : new Class<?>[]{BibleApp.class, BaseActivity.class, app.bible.storage.BibleDatabase.class,
                offline.bible.kjv.components.BibleContentProvider.class, offline.bible.kjv.push.PushMessagingService.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() != android.content.Context.class) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                }
            }
        }
        // The same reset applies to the instance fields of the two enum singletons, where long is
        // handled too.
        for (Object single : new Object[]{app.bible.storage.AppHelper.INSTANCE, app.bible.storage.Analytics.INSTANCE}) {
            for (Field f : single.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(single, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : f.getType() == long.class ? (Object) 0L : null);
                }
            }
        }
        // no screens of an earlier test for the library to recreate when the night mode changes
        Field delegates = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is found by name, and getDeclaredField throws NoSuchFieldException if the
        // library has no such field.
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        // Android grants the install-time INTERNET permission and starts the manifest's Facebook provider (FacebookSdk.sdkInitialize) before the app; Robolectric does neither.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The authority is the package name plus ".FacebookInitProvider".
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".FacebookInitProvider");
        // the application's start once more, now on the reset state
        RuntimeEnvironment.getApplication().onCreate();
    }

    // Runs the main looper for the given time, giving background work real time too.
    public static void idle(long millis) throws InterruptedException {
        // Looper time moves in 100 ms steps, each with 10 ms of real sleep. idle(1000) runs 10
        // steps, about 100 ms of real time. 250 rounds up to 3 steps, and 0 runs none.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    // Clicks the item at `position` once the loader has filled the list; true when a listener took the click.
    public static boolean tap(AdapterView<?> list, int position) throws InterruptedException {
        // Waits at most 100 × 100 ms = 10 s of looper time for a non-empty adapter.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) idle(100);
        // Children are indexed from the first visible position. An item scrolled off screen gets a
        // new view from the adapter.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        View item = shown != null ? shown : list.getAdapter().getView(position, null, list);
        return list.performItemClick(item, position, list.getAdapter().getItemId(position));
    }

    // From the home screen's book grid through the chapter grid to the reader.
    public static Activity reader(Activity main, int bookPosition, int chapterPosition) throws Exception {
        tap(main.findViewById(R.id.rcushanrTmgbc), bookPosition);
        Activity chapters = follow(main);
        idle(500);
        tap(chapters.findViewById(R.id.chapters_grid), chapterPosition);
        Activity reader = follow(chapters);
        idle(2000);
        return reader;
    }

    // The screen a menu item of `screen` opens.
    public static Activity fromMenu(Activity screen, int itemId) throws Exception {
        shadowOf(screen).clickMenuItem(itemId);
        Activity next = follow(screen);
        idle(2000);
        return next;
    }

    public static Activity open(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity through create, start and resume, with the intent as its
        // launch intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    // The screen `from` starts next, created as Android would; null when it starts none.
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    // Launches the activity the manifest names as launcher and follows the splash to the screen it opens.
    public static Activity start() throws Exception {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    // Starts the app with `launch` (e.g. a notification's intent to the splash) and follows the splash to the screen it opens.
    public static Activity start(Intent launch) throws Exception {
        return followSplash(open(launch));
    }

    // The screen the splash opens once its wait is over; the splash itself when it opens none.
    public static Activity followSplash(Activity screen) throws Exception {
        // At most 150 × 100 ms = 15 s of looper time.
        for (int i = 0; i < 150; i++) {
            idle(100);
            Activity next = follow(screen);
            if (next != null) return next;
        }
        return screen;
    }
}
