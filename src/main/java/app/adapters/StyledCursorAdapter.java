package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import offline.bible.kjv.R;
import offline.bible.kjv.BibleApp;

import app.bible.storage.AppHelper;

/**
 * Cursor adapter whose text column is passed through AppHelper decrypt after the standard binding.
 */
public class StyledCursorAdapter extends SimpleCursorAdapter implements Filterable {

    public StyledCursorAdapter(final Context context, final int layout,
                               final Cursor c, final String[] from, final int[] to, final int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        // Relies on the tag set in newView; a row view from anywhere else fails this cast.
        StyledViewHolder holder = (StyledViewHolder) view.getTag();
        final TextView textView = holder.text;
        // Must follow super.bindView, which writes the raw column value into this view; swapping
        // the order leaves raw text shown. Uses BibleApp.sharedKey as it stands at bind time.
        textView.setText(AppHelper.INSTANCE.decrypt(textView.getText().toString(), BibleApp.sharedKey));
    }

    @Override
    public long getItemId(final int position) {
        // On any read failure the cursor is detached, leaving no rows, and 0 is returned as the
        // id.
        try {
            return super.getItemId(position);
        } catch (final Exception e) {
            // drop a cursor that can no longer be read
            swapCursor(null);
            return 0;
        }
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final int layout = R.layout.declar_street;
        final View v = LayoutInflater.from(context).inflate(layout, parent, false);
        final StyledViewHolder holder = new StyledViewHolder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public static class StyledViewHolder {
        public final TextView text;
        public final ImageView image;

        public StyledViewHolder(View v) {
            text = v.findViewById(R.id.jshephaEftkj);
            image = v.findViewById(R.id.edsrnjBear);
        }
    }
}
