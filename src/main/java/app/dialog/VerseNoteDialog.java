/*
 * Opens a dialog that shows one verse with its book, chapter and number, and lets the user write,
 * save or delete a note on it. The verse comes from a cursor fetched by verse id, and its text is
 * decrypted with the shared key. Notes are looked up by book number, chapter and verse, and an
 * existing note supplies its text, date and id. Saving a non-blank note or deleting one starts a
 * screen picked by the caller's fromWhich code with the verse position as extras; cancel and close
 * only dismiss. The enum's one instance holds the dialog, cursor, database and note id of the
 * latest call, and release closes them.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import offline.bible.kjv.BibleApp;
import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.R;
import offline.bible.kjv.covetouheld.DwelleLodge;
import offline.bible.kjv.covetouheld.HarmlCanaan;
import offline.bible.kjv.activities.ChapterActivity;
import offline.bible.kjv.activities.FavoritesActivity;

import app.bible.storage.BibleDatabase;

public enum VerseNoteDialog {

    INSTANCE;


    private Dialog dialog;

    private Cursor cursor;

    /**
     * Kept in a field so the save and delete listeners can use it after showVerseNote returns.
     */
    private BibleDatabase repository;

    /**
     * Set from the stored note's id field only when a note exists; the delete button is disabled
     * when none does.
     */
    private int noteId = 0;


    /**
     * Closes the cursor, then dismisses the dialog and clears the field. Null checks let this run
     * before any dialog exists.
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

    public void showVerseNote(final Context context, int verseId, int fromWhich) {
        // The context must be an AppCompatActivity, or the cast throws ClassCastException.
        final Activity activity = (AppCompatActivity) context;
        final BaseActivity application = BaseActivity.getInstance();
        repository = application.database;
        if (repository == null) {
            repository = application.initDatabase(context);
        }
        cursor = repository.getVerseById(verseId);
        dialog = new Dialog(context, R.style.xjeremGmet);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null)
                    cursor.close();
            }
        });
        FrameLayout dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.immutab_thous, null);
        // The minimum height is 3000 divided by the scaled density, e.g. 1000 px at a scaled
        // density of 3.0.
        dialogView.setMinimumHeight((int) (3000.0f / context.getResources().getDisplayMetrics().scaledDensity));
        // Columns are read from the cursor's current row without moving it, so getVerseById must
        // return a cursor already positioned on the verse. "libro" must hold an integer string, or
        // parseInt throws.
        final String verStr = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
        final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
        final String chapStr = cursor.getString(cursor.getColumnIndexOrThrow("capitulo"));
        // The book name and chapter count are looked up by bookId, while the note lookups, saves
        // and deletes use the book number that getBookNumber returns.
        final String bookName = repository.getBookName(bookId);
        final int bookNo = repository.getBookNumber(bookId);
        String theVerse = application.settings.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("texto")), BibleApp.sharedKey);
        String theNote = repository.getNoteText(bookNo, Integer.parseInt(chapStr), Integer.parseInt(verStr));
        TextView text = (TextView) dialogView.findViewById(R.id.bdeliverHonorab);
        TextView verseNo = (TextView) dialogView.findViewById(R.id.vswordVisite);
        TextView chapVs = (TextView) dialogView.findViewById(R.id.isalvatUtter);
        TextView bookText = (TextView) dialogView.findViewById(R.id.ilauncImmed);
        final EditText note = (EditText) dialogView.findViewById(R.id.kthreshThousa);
        TextView noteInfo = (TextView) dialogView.findViewById(R.id.nmingledMajesty);
        Button ok = (Button) dialogView.findViewById(R.id.ok);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        Button deleteNote = (Button) dialogView.findViewById(R.id.delete);
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.rwrappeFourth);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        note.setImeOptions(EditorInfo.IME_ACTION_DONE);
        note.setRawInputType(InputType.TYPE_CLASS_TEXT);
        bookText.setText(bookName);
        chapVs.setText(String.format("%s:", chapStr));
        verseNo.setText(verStr);
        text.setText(theVerse);
        if (theNote != null) {
            // stored note format: text|date|id
            String[] values = theNote.split(BibleDatabase.NOTE_FIELDS);
            note.setText(values[0]);
            String date = "(" + application.settings.formatDate(values[1]) + ")";
            noteId = Integer.parseInt(values[2]);
            noteInfo.setText(date);
        } else {
            // With no stored note, the date line is hidden and delete is disabled and greyed out.
            noteInfo.setVisibility(View.GONE);
            deleteNote.setEnabled(false);
            deleteNote.setTextColor(context.getResources().getColor(R.color.avfkrIfeu));
        }
        // The content view is set only after every field is filled in; show is skipped when the
        // activity is finishing.
        dialog.setContentView(dialogView);
        if (!activity.isFinishing())
            dialog.show();
        Intent intent;
        // fromWhich picks the screen to return to: 1 FavoritesActivity, 2 HarmlCanaan, 3
        // DwelleLodge, and any other value ChapterActivity.
        switch (fromWhich) {
            case 1:
                intent = new Intent(context, FavoritesActivity.class);
                break;
            case 2:
                intent = new Intent(context, HarmlCanaan.class);
                break;
            case 3:
                intent = new Intent(context, DwelleLodge.class);
                break;
            default:
                intent = new Intent(context, ChapterActivity.class);
                break;
        }
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", Integer.parseInt(chapStr));
        intent.putExtra("ChapQuant", repository.getChapterCount(bookId));
        intent.putExtra("BookName", bookName);
        intent.putExtra("Ver", Integer.parseInt(verStr));
        // Starts as the string "ModalNotes"; the save and delete handlers replace it with the int
        // 1 or 2 before launching.
        intent.putExtra("ncqfrhDignity", "ModalNotes");
        final Intent finalIntent = intent;
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A note that is blank after trimming is neither saved nor followed by a launch,
                // e.g. "   " becomes "" and the dialog just closes.
                String noteStr = note.getText().toString().trim();
                if (!noteStr.equals("")) {
                    repository.saveNote(bookNo, Integer.parseInt(chapStr), Integer.parseInt(verStr), noteStr);
                    finalIntent.putExtra("ncqfrhDignity", 1);
                    // REORDER_TO_FRONT brings an existing instance of the target activity forward
                    // instead of stacking a new one.
                    finalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(finalIntent);
                }
                note.setCursorVisible(false);
                release();

            }
        });
        deleteNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Deletes by the id parsed from the stored note; this button can be pressed only
                // when a note was found.
                repository.deleteNote(noteId);
                finalIntent.putExtra("ncqfrhDignity", 2);
                finalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(finalIntent);
                note.setCursorVisible(false);
                release();

            }
        });
        // Cancel closes the dialog without saving or navigating.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                note.setCursorVisible(false);
                release();
            }
        });
    }

}
