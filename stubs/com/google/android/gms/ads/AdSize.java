// Stand-in for the ad SDK's banner sizes (there is no ad server here).
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Both constants carry no width or height here, unlike the ad SDK's sizes.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
