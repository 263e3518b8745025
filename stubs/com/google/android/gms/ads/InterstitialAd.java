// Stand-in for the ad SDK's full-screen ad (there is no ad server here): no ad ever loads, so
// isLoaded answers false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Any order of calls is accepted here, unlike the ad SDK, which throws when no ad unit ID was
     * set.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * The listener is dropped, so unlike the ad SDK no callback ever reaches it.
     */
    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
