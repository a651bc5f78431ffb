// Stand-in for the ad network SDK (an ad service, not rebuilt here): it loads and shows no ad, so the
// app takes its no-ad branches.
package com.facebook.ads;

import android.content.Context;

/**
 * Never loads, so isAdLoaded stays false and show is never reached by the app.
 */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        return false;
    }

    /**
     * The listener is dropped, so none of its callbacks ever runs.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    public void destroy() {
    }
}
