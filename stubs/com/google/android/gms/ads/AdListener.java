// Stand-in for the ad SDK's ad callbacks (there is no ad server here, so none is ever called).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
