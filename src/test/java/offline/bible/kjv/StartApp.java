package offline.bible.kjv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts the app from the launcher activity its manifest names, as the Android host would, and prints what the first screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = AppRun.start();
        AppRun.idle(2000);
        System.out.println("screen: " + screen.getClass().getName() + " — " + screen.getTitle());
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * Prints the visible text of a view tree. An adapter view prints its item count and its first
     * ten items. A TextView prints only when it is shown and its text is not empty. Any other
     * group is walked with the indent left unchanged, so nesting depth does not show.
     */
    private static void print(View view, String indent) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            StringBuilder items = new StringBuilder();
            // A list of 25 items prints "list of 25:" and then only its first 10 items.
            for (int i = 0; i < Math.min(list.getAdapter().getCount(), 10); i++) {
                // A null convert view makes the adapter build a fresh item view, apart from the
                // list's own children.
                View item = list.getAdapter().getView(i, null, list);
                items.append(item instanceof TextView ? ((TextView) item).getText() : text(item)).append(" | ");
            }
            System.out.println(indent + "list of " + list.getAdapter().getCount() + ": " + items);
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    /**
     * Gives the first non-empty TextView text found depth-first, or "" if the tree holds none.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) return t;
            }
        return "";
    }
}
