// Stand-in for the maker's ad library: the native ad slot. It never requests or shows an ad.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ads.AdStateListener;

/**
 * An empty ad slot; a listener is told at once that no ad was requested.
 */
public class NativeAdsContainer extends FrameLayout {
    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdStateListener(AdStateListener listener) {
        if (listener != null) {
            listener.onAdStateChanged(0, 0);
        }
    }
}
