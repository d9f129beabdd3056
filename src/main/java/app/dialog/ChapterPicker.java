/*
 * Shows a dialog with a grid of the chapters of one book, highlights the chapter last opened for
 * that book, and opens the reading screen for the tapped chapter. The last chapter is kept in
 * preferences as a string under the key "last" plus the book name; it is read once when the dialog
 * opens and rewritten on each tap. The enum's one instance keeps the dialog and cursor of the
 * latest call, and release and the dismiss listener close them. After a tap, ChapterActivity is
 * started with the book, chapter, chapter count and name, and the dialog is released.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.adapters.ChapterCursorAdapter;

import app.bible.storage.BibleDatabase;

import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.activities.ChapterActivity;

public enum ChapterPicker {

    INSTANCE;


    private Dialog dialog;

    private Cursor cursor;


    /**
     * Closes the cursor, then dismisses the dialog and clears the field. Each field is
     * null-checked, so this can run before any dialog has been shown.
     */
    public void release() {
        if (cursor != null)
            cursor.close();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    public void showChapters(final Context context, final int book, final int chapQuant, final String bookName) {
        // The context must be an AppCompatActivity, or the cast throws ClassCastException.
        final Activity activity = (AppCompatActivity) context;
        final BaseActivity application = BaseActivity.getInstance();
        BibleDatabase dbAdapter = application.database;
        if (dbAdapter == null) {
            dbAdapter = application.initDatabase(context);
        }
        cursor = dbAdapter.getChapters(book);
        final SharedPreferences settings = application.loadPreferences(context);
        // Stays null when this book has no saved chapter; in that case no cell is highlighted and
        // no scroll is posted.
        final String lastChapter = settings.getString("last" + bookName, null);
        dialog = new Dialog(context, R.style.xjeremGmet);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hypocr_khyzr, null);
        // The minimum height is 4000 divided by the scaled density, e.g. 1000 px at a scaled
        // density of 4.0.
        dialogView.setMinimumHeight((int) (4000.0f / context.getResources().getDisplayMetrics().scaledDensity));
        dialog.setContentView(dialogView);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.vhourPerta);
        dialogTitle.setText(bookName);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null)
                    cursor.close();

            }
        });
        // Binds the "capitulo" column to the cell's text view.
        String[] from = new String[]{"capitulo"};
        int[] to = new int[]{R.id.znoblesFindi};
        final GridView listView = (GridView) dialogView.findViewById(R.id.rhajXgf);
        listView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        final CursorAdapter adapter = new ChapterCursorAdapter(context, R.layout.heave_bruis, null, from, to, 0) {
            // Compares each cell's text with the saved chapter string. The else branch restores
            // the normal background and colour, because a recycled view may still carry the
            // highlight from another position.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ChapterViewHolder holder = (ChapterViewHolder) view.getTag();
                final TextView textview = holder.text;
                if (textview.getText().toString().equals(lastChapter)) {
                    textview.setBackground(ContextCompat.getDrawable(context, R.drawable.pilla_kindle));
                    textview.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    textview.setBackground(ContextCompat.getDrawable(context, R.drawable.besid_wives));
                    textview.setTextColor(context.getResources().getColor(R.color.geitherOutgoin));
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView arg0, View view, int position, long arg3) {

                ChapterCursorAdapter.ChapterViewHolder holder = (ChapterCursorAdapter.ChapterViewHolder) view.getTag();
                final TextView textview = holder.text;
                // The cell text must be a plain integer, or valueOf throws NumberFormatException.
                final Integer chapter = Integer.valueOf(textview.getText().toString());
                view.setSelected(true);
                SharedPreferences.Editor editor = settings.edit();
                // Stores the chapter as a string, e.g. chapter 3 of a book named "Ruth" is saved
                // as "3" under "lastRuth", and the next call with that name highlights it.
                editor.putString("last" + bookName, String.valueOf(chapter));
                editor.apply();
                Intent intent = new Intent(context, ChapterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", book);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapQuant);
                intent.putExtra("BookName", bookName);
                // Marks the launch as coming from this chapter dialog, using the "ModalChap"
                // value.
                intent.putExtra("ncqfrhDignity", "ModalChap");
                context.startActivity(intent);
                // Runs after startActivity, so the cursor and dialog are closed only once the next
                // screen has been requested.
                release();

            }
        });
        // The cursor is given to the adapter only after the grid and its click listener are set
        // up.
        adapter.swapCursor(cursor);
        if (lastChapter != null) {
            // Posting defers the move until the grid has been laid out. The saved chapter string
            // is used directly as the position, e.g. "5" selects position 5.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listView.setSelection(Integer.parseInt(lastChapter));
                }
            });
        }
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.rwrappeFourth);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The dialog is shown only while the activity is not finishing, since showing it on a
        // finishing activity fails with a window token error.
        if (!activity.isFinishing())
            dialog.show();
    }
}
