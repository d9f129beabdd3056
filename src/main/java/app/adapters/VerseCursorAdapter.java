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

/**
 * Cursor adapter whose row layout is picked by layoutStyle rather than by the layout id given to
 * the constructor.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter implements Filterable {

    private final int layoutStyle;

    public VerseCursorAdapter(final Context context, final int layout,
                              final Cursor c, final String[] from, final int[] to, final int flags, final int layoutStyle) {
        super(context, layout, c, from, to, flags);
        this.layoutStyle = layoutStyle;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Only the value 2 selects the alternate layout; every other value, including 0 and
        // negatives, gets the default one.
        final int layout = layoutStyle == 2 ? R.layout.desol_fulfill : R.layout.covenan_offeri;
        View v = LayoutInflater.from(context).inflate(layout, parent, false);
        // The tag carries the holder so binders can reuse the looked-up child views.
        final ResultViewHolder holder = new ResultViewHolder(v);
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

    public static class ResultViewHolder {
        public final TextView primaryText;
        public final TextView secondaryText;
        public final TextView tertiaryText;
        public final TextView quaternaryText;
        public final TextView quinaryText;
        public final TextView senaryText;
        public final ImageView leftImage;
        public final ImageView rightImage;
        /**
         * A field is null whenever the inflated layout lacks its id, so check before use.
         */
        public ResultViewHolder(View v) {
            primaryText = v.findViewById(R.id.bdeliverHonorab);
            secondaryText = v.findViewById(R.id.vswordVisite);
            tertiaryText = v.findViewById(R.id.icomfortMoabite);
            quaternaryText = v.findViewById(R.id.kthreshThousa);
            quinaryText = v.findViewById(R.id.isalvatUtter);
            senaryText = v.findViewById(R.id.ilauncImmed);
            leftImage = v.findViewById(R.id.swhitherGiveth);
            rightImage = v.findViewById(R.id.iserpentEleazar);
        }
    }
}
