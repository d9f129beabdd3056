/*
 * Builds one page of a permission walkthrough entirely in code. The page argument picks a centred
 * text from TEXTS and, on pages 1 to 5, adds a button whose click runs grant for that page. Pages
 * 1 and 2 request runtime permissions through EasyPermissions, page 3 uses the helper's overlay
 * request, page 4 opens the first autostart screen the device can resolve, and page 5 opens a MIUI
 * permission editor or else the app's details screen. Pages 4 and 5 record in the helper's
 * preferences that a screen was opened.
 */
package settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

import offline.bible.kjv.R;

import app.bible.storage.AppHelper;

public class ChapterFragment extends Fragment {

    private final AppHelper helper = AppHelper.INSTANCE;
    private int page;
    /**
     * The entries must stay in page-code order, because page is used directly as the index.
     */
    private static final int[] TEXTS = {R.string.intro_welcome, R.string.intro_location, R.string.intro_state,
            R.string.intro_overlay, R.string.intro_autostart, R.string.intro_xiaomi, R.string.intro_done};

    // page codes of UnderstMothe: 0 welcome, 1 location, 2 phone state, 3 overlay, 4 OEM autostart, 5 Xiaomi, 6 done
    public static ChapterFragment newInstance(int page, int count) {
        // count is never stored. Only page goes into the arguments, which lets it survive when the
        // fragment is recreated.
        ChapterFragment fragment = new ChapterFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        if (getArguments() != null) {
            // With no arguments, page stays 0 and the welcome text is shown.
            page = getArguments().getInt("page");
        }

        // Converts 24 dp to pixels. For example, a density of 2.0 gives 48 px, and the cast drops
        // any fraction.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        layout.addView(text);

        // A page below 0 or above 6 throws ArrayIndexOutOfBoundsException here.
        text.setText(TEXTS[page]);

        // The welcome and done pages, 0 and 6, get no button.
        if (page >= 1 && page <= 5) {
            Button grant = new Button(context);
            grant.setText(R.string.jexcelleYoursel);
            grant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grant(context);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            layout.addView(grant, params);
        }

        return layout;
    }

    private void grant(Context context) {
        switch (page) {
            case 1:
                // Request codes 25 and 35 are handed to the permission request so the two results
                // can be told apart.
                EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                break;
            case 2:
                EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                break;
            case 3:
                helper.requestOverlayPermission(context, this);
                break;
            case 4:
                // Candidates are tried in list order and only the first that resolves is launched.
                // If none resolves, nothing opens and the flag is left unset.
                for (Intent intent : helper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        // The flag only records that the screen was launched, not that the user
                        // changed anything there.
                        helper.getPreferences(context).edit().putInt("chinesePermission", 1).apply();
                        break;
                    }
                }
                break;
            case 5:
                // MIUI's own permission screen ("display pop-up windows"), else the app's system settings
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                // On devices without the MIUI security center the intent does not resolve, so the
                // app details screen is used instead.
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                }
                startActivity(intent);
                // The flag is written in both branches, including the fallback.
                helper.getPreferences(context).edit().putInt("xiaomiPermission", 1).apply();
                break;
        }
    }
}
