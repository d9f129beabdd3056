/*
 * Subclasses the AndroidX Preference without adding behavior; each constructor passes its
 * arguments unchanged to the matching Preference constructor.
 */
package offline.bible.kjv.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class SimplePreference extends Preference
{
    public SimplePreference(Context context) {
        super(context);
    }

    /**
     * Preference XML inflation calls this constructor, passing the tag's attributes.
     */
    public SimplePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
