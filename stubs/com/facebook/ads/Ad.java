// Stand-in for the ad network SDK (an ad service, not rebuilt here): it loads and shows no ad, so the
// app takes its no-ad branches.
package com.facebook.ads;

public interface Ad {
}
