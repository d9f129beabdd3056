// Stand-in for Facebook Audience Network (not served here): a native ad's icon or media view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Frees nothing, unlike the SDK.
     */
    public void destroy() {
    }
}
