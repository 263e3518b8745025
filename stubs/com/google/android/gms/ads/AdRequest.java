// Stand-in for the ad SDK's ad request (there is no ad server here): it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * The device ID is dropped here, unlike the ad SDK, whose builder records it so that
         * device is served test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
