// Stand-in for the ad SDK's banner view (there is no ad server here): a plain empty View that
// takes a size and a request and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is ignored here, unlike the ad SDK, which keeps it and throws if it is set a second
     * time.
     */
    public void setAdSize(AdSize adSize) {
    }

    /**
     * Nothing is checked here, unlike the ad SDK, which throws if the ad size or ad unit ID was
     * not set first.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
