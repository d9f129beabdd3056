// Stand-in for Google Mobile Ads (not served here): the view a native ad is bound into.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds nothing here, unlike the SDK.
     */
    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setIconView(View view) {
    }

    /**
     * Registers no ad, unlike the SDK.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
