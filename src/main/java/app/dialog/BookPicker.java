/*
 * Shows a single-choice grid of books in a dialog, filled from a database cursor, and opens the
 * chapters screen for the tapped book. The enum's one instance keeps the dialog, cursor and
 * adapter of the latest showBooks call, so release and the dismiss listener act on whatever was
 * shown last. Tapping a book saves it as "lastBook" in preferences, starts ChaptersActivity and
 * then releases the dialog. The close button and the back key only dismiss the dialog, and the
 * dismiss listener then closes the cursor.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.StyledCursorAdapter;

import app.bible.storage.BibleDatabase;

import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.activities.ChaptersActivity;

public enum BookPicker {
    INSTANCE;

    private Dialog dialog;

    private Cursor cursor;

    private StyledCursorAdapter adapter;


    /**
     * Detaches the cursor from the adapter before closing it, then dismisses the dialog and drops
     * the reference. Each field is null-checked, so this can run before any showBooks call.
     */
    public void release() {
        if (adapter != null)
            adapter.swapCursor(null);
        if (cursor != null)
            cursor.close();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    public void showBooks(final Context context, final int selectedBook) {
        // The context must be an AppCompatActivity, or the cast throws ClassCastException; the
        // activity is kept for the isFinishing check before showing.
        final Activity activity = (AppCompatActivity) context;
        final BaseActivity application = BaseActivity.getInstance();
        BibleDatabase dbAdapter = application.database;
        // Opens the database through the application when it has not been set up yet.
        if (dbAdapter == null) {
            dbAdapter = application.initDatabase(context);
        }
        cursor = dbAdapter.getBooksCursor(0, 100);
        final SharedPreferences settings = application.loadPreferences(context);
        dialog = new Dialog(context, R.style.xjeremGmet);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gathere_bkhnz, null);
        // The minimum height is 4000 divided by the scaled density, e.g. 2000 px at a scaled
        // density of 2.0.
        dialogView.setMinimumHeight((int) (4000.0f / context.getResources().getDisplayMetrics().scaledDensity));
        dialog.setContentView(dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adapter != null)
                    adapter.swapCursor(null);
                if (cursor != null)
                    cursor.close();

            }
        });
        // Binds the "nombre" column to the cell's text view.
        String[] from = new String[]{"nombre"};
        int[] to = new int[]{R.id.jshephaEftkj};

        final GridView gridView = (GridView) dialogView.findViewById(R.id.rcushanrTmgbc);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        adapter = new StyledCursorAdapter(context, R.layout.declar_street, null, from, to, 0) {
            // Marks the position whose item id equals selectedBook as checked every time that
            // position is bound, so the current book stays checked as cells are recycled.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (adapter != null) {
                    int bookId = (int) adapter.getItemId(position);
                    if (bookId == selectedBook) {
                        gridView.setItemChecked(position, true);
                    }
                }

                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView arg0, View view, int position, long bookNum) {
                StyledCursorAdapter.StyledViewHolder holder = (StyledCursorAdapter.StyledViewHolder) view.getTag();
                final TextView textview = holder.text;
                final String bookName = textview.getText().toString();
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("lastBook", (int) bookNum);
                editor.apply();
                view.setSelected(true);
                Intent intent = new Intent(context, ChaptersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", (int) bookNum);
                intent.putExtra("BookName", bookName);
                context.startActivity(intent);
                // Runs after startActivity, so the cursor and dialog are closed only once the next
                // screen has been requested.
                release();
            }
        });
        // The cursor is handed to the adapter only after the grid, adapter and click listener are
        // wired.
        adapter.swapCursor(cursor);
        // Posting defers the move until the grid has been laid out. With selectedBook 10, for
        // example, this selects position 8.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(selectedBook - 2);
            }
        });
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.rwrappeFourth);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Showing a dialog for an activity that is finishing fails with a bad window token, so the
        // dialog is shown only while the activity is still running.
        if (!activity.isFinishing())
            dialog.show();
    }
}
