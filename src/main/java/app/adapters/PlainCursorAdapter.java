package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import offline.bible.kjv.R;

/**
 * Cursor adapter whose rows always use one fixed layout, whatever layout id was passed to the
 * constructor.
 */
public class PlainCursorAdapter extends SimpleCursorAdapter implements Filterable {

    public PlainCursorAdapter(final Context context, final int layout,
                              final Cursor c, final String[] from, final int[] to, final int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
    }

    @Override
    public long getItemId(final int position) {
        // Any failure reading the id detaches the cursor, leaving the adapter with no rows, and
        // reports id 0.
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
        final int layout = R.layout.spiri_thereof;
        View v = LayoutInflater.from(context).inflate(layout, parent, false);
        final PlainViewHolder holder = new PlainViewHolder(v);
        // The holder rides on the view's tag so binding code can reach child views without
        // repeated lookups.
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

    public static class PlainViewHolder {
        public final TextView primaryText;
        public final TextView secondaryText;
        public final TextView tertiaryText;
        public final TextView quaternaryText;
        public final TextView quinaryText;
        public final ImageView leftImage;
        public final ImageView rightImage;
        public final LinearLayout container;
        /**
         * Each field is null when the inflated layout lacks that id, so check before use.
         */
        public PlainViewHolder(View v) {
            primaryText = v.findViewById(R.id.bdeliverHonorab);
            secondaryText = v.findViewById(R.id.adrkqvKingdom);
            tertiaryText = v.findViewById(R.id.icomfortMoabite);
            quaternaryText = v.findViewById(R.id.kthreshThousa);
            quinaryText = v.findViewById(R.id.esinnerViole);
            leftImage = v.findViewById(R.id.swhitherGiveth);
            rightImage = v.findViewById(R.id.iserpentEleazar);
            container = v.findViewById(R.id.ver_holder);
        }
    }
}
