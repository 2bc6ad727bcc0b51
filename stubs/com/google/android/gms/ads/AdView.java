// Stand-in for the Mobile Ads banner view. The ad service is not rebuilt: the banner shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the Mobile Ads banner fetches an ad and shows it.
     */
    public void loadAd(AdRequest request) {
    }
}
