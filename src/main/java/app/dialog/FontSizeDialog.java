/*
 * Shows a dialog where a seek bar picks a text size from steps 0 to 10, previews that size on a
 * sample text view, and saves it to shared preferences only when OK is pressed. The enum singleton
 * holds the current dialog, so release() closes whichever dialog showFontSize last created. Each
 * seek bar move stages the step index under "fontSize" and the pixel size under "fontSizeModal" in
 * one editor, and only OK applies it. After applying, OK restarts the caller's own activity class
 * with the given reading position as extras, unless daily is 7.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import offline.bible.kjv.R;

import app.bible.storage.AppHelper;

public enum FontSizeDialog {

    INSTANCE;


    /**
     * Set by showFontSize and cleared by release; the close button's listener reads it when
     * clicked.
     */
    private Dialog dialog;

    /**
     * Scale from AppHelper, halved when above 1, that multiplies every step's base size.
     */
    private float fontScale;


    /**
     * Dismisses and cancels the dialog, then nulls the field so a repeated call does nothing.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    public void showFontSize(final Context context, final int ver, final int book, final int chap,
                             final int chapQuant, final String mBookName, final int daily) {

        final AppHelper settings = AppHelper.INSTANCE;
        // The cast requires context to be an AppCompatActivity; any other Context throws
        // ClassCastException here.
        final Activity activity = (AppCompatActivity) context;
        final SharedPreferences pref = settings.getPreferences(context);
        // One editor is shared by the seek bar and OK listeners, and its staged values reach
        // storage only through the apply in the OK handler.
        final SharedPreferences.Editor editor = pref.edit();
        dialog = new Dialog(context, R.style.xjeremGmet);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        FrameLayout dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.speak_syrians, null);
        // The minimum height shrinks as scaledDensity grows, e.g. 2000 / 2.0 = 1000 px.
        dialogView.setMinimumHeight((int) (2000.0f / context.getResources().getDisplayMetrics().scaledDensity));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }

        });
        final SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.grecompeAntich);
        // Both reads fall back to the same dimension value, which the check below treats as an
        // unset size.
        int rememberFontSize = pref.getInt("fontSizeModal", (int) context.getResources().getDimension(R.dimen.knursedAcqua));
        int fontSizeIndex = pref.getInt("fontSize", (int) context.getResources().getDimension(R.dimen.knursedAcqua));
        fontScale = settings.getFontScale(context);

        // Example: scale 2.4 becomes 1.2, so step 0 gives (int)(1.2 * 40) = 48 px.
        if (fontScale > 1.0)
            fontScale = fontScale / 2.0f;

        // When the stored size equals the fallback value, the preview uses step 0's size and the
        // bar starts at 0. Otherwise the bar restores the saved index and the preview uses the
        // saved pixel size.
        if (rememberFontSize == (int) context.getResources().getDimension(R.dimen.knursedAcqua)) {
            rememberFontSize = (int) (fontScale * 40.0f);
            // These setProgress calls run before the change listener is attached, so they stage
            // nothing in the editor.
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(fontSizeIndex);
        }
        final TextView fontSizeView = (TextView) dialogView.findViewById(R.id.qnyxbwRidow);
        fontSizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rememberFontSize);
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.rwrappeFourth);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(dialogView);
        // Does not show the dialog over an activity that is already finishing.
        if (!activity.isFinishing())
            dialog.show();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int fontIndex = 0;

            int fontSize = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps each step to a base size times fontScale, truncated to int; e.g. step 3 at
                // scale 1.2 gives (int)74.4 = 74 px. A progress outside 0 to 10 gives 0.
                switch (progress) {
                    case 0:
                        fontSize = (int) (fontScale * 40.0f);
                        break;
                    case 1:
                        fontSize = (int) (fontScale * 45.0f);
                        break;
                    case 2:
                        fontSize = (int) (fontScale * 52.0f);
                        break;
                    case 3:
                        fontSize = (int) (fontScale * 62.0f);
                        break;
                    case 4:
                        fontSize = (int) (fontScale * 70.0f);
                        break;
                    case 5:
                        fontSize = (int) (fontScale * 75.0f);
                        break;
                    case 6:
                        fontSize = (int) (fontScale * 85.0f);
                        break;
                    case 7:
                        fontSize = (int) (fontScale * 95.0f);
                        break;
                    case 8:
                        fontSize = (int) (fontScale * 105.0f);
                        break;
                    case 9:
                        fontSize = (int) (fontScale * 115.0f);
                        break;
                    case 10:
                        fontSize = (int) (fontScale * 125.0f);
                        break;
                    default:
                        fontSize = 0;
                        break;
                }
                fontIndex = progress;
                // Only staged here; nothing is stored unless OK calls apply.
                editor.putInt("fontSize", fontIndex);
                editor.putInt("fontSizeModal", fontSize);
                fontSizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // apply updates the in-memory preferences at once, so the restarted activity reads
                // the new size.
                editor.apply();
                // A daily value of 7 skips the restart and only closes the dialog.
                if (daily != 7) {
                    // Relaunches the same activity class with the version, book, chapter, chapter
                    // count, book name and daily flag, so it reopens at the same place.
                    Intent intent = new Intent(context, context.getClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // put request extras
                    intent.putExtra("Ver", ver);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", chap);
                    intent.putExtra("ChapQuant", chapQuant);
                    intent.putExtra("BookName", mBookName);
                    intent.putExtra("Daily", daily);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.howbeit_these, R.anim.roaring_seekest);

                }
                // Runs in both branches, so the dialog is always closed and the field cleared
                // after OK.
                release();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without apply, leaving the staged sizes unwritten.
                release();
            }
        });
    }
}
