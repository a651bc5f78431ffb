// Stand-in for the ad network SDK (an ad service, not rebuilt here): it loads and shows no ad, so the
// app takes its no-ad branches.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view where a banner would be: it takes no room, so the container keeps the height it
 * reserves.
 */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Requests nothing, unlike the SDK's loadAd, which fetches a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
