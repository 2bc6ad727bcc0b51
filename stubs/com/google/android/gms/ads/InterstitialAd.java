// Stand-in for the Mobile Ads interstitial. No ad server is called: a load completes later on the
// main thread, and a loaded ad, once shown, is closed at once as if by the user.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored; the real InterstitialAd throws from loadAd when no ad unit ID has been
     * set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        mainHandler.post(() -> listener.onAdClosed());
    }
}
