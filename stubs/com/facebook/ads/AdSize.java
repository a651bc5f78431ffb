// Stand-in for the ad network SDK (an ad service, not rebuilt here): it loads and shows no ad, so the
// app takes its no-ad branches.
package com.facebook.ads;

public class AdSize {
    /**
     * Only this one size exists here, unlike the SDK, which defines several.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
