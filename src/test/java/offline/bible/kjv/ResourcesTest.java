package offline.bible.kjv;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Layouts whose screens the tests can't reach here (ad templates filled only when an ad loads, the older Android versions' variants)
// still inflate in the app's own theme; the notification ones as the RemoteViews the notifications build.
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private static final List<String> NOTIFICATION_LAYOUTS = Arrays.asList(
            "hearde_prese", "israel_maiden", "witho_stree");

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
    }

    @Test
    public void everyLayoutInflatesInTheAppsScreen() throws Exception {
        Activity main = AppRun.start();
        // Read relative to the working directory. Every file name must be an R.layout field, or
        // getField throws.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            assertNotNull(name, LayoutInflater.from(main).inflate(id, new FrameLayout(main), false));
            if (NOTIFICATION_LAYOUTS.contains(name))
                assertNotNull(name, new RemoteViews(main.getPackageName(), id).apply(main, new FrameLayout(main)));
        }
    }
}
