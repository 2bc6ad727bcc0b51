// Stand-in for the Mobile Ads listener: the one event the app listens for.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only onAdClosed exists here; the Mobile Ads AdListener also has onAdLoaded and further
     * callbacks.
     */
    public void onAdClosed() {
    }
}
