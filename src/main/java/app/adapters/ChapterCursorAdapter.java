/*
 * Creates list rows for a cursor-backed list. newView inflates the row and stores a
 * ChapterViewHolder in the row's tag, so code that binds rows can read the cached TextView without
 * searching the view tree again. bindView is not overridden here.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import offline.bible.kjv.R;

public class ChapterCursorAdapter extends PlainCursorAdapter {

    public ChapterCursorAdapter(final Context context, final int layout,
                                final Cursor c, final String[] from, final int[] to, final int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final int layout = R.layout.heave_bruis;
        // Passing false for attachToRoot means the parent only supplies layout params, and the
        // list adds the row itself.
        final View v = LayoutInflater.from(context).inflate(layout, parent, false);
        final ChapterViewHolder holder = new ChapterViewHolder(v);
        // The tag carries the holder for the row's whole life.
        v.setTag(holder);
        return v;
    }

    public static class ChapterViewHolder {
        public final TextView text;

        public ChapterViewHolder(View v) {
            text = v.findViewById(R.id.znoblesFindi);
        }
    }
}
