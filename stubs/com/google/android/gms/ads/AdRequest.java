// Stand-in for the Mobile Ads request; the stand-in ad service reads nothing from it.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * The ID is ignored; in Mobile Ads it makes that device receive test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
