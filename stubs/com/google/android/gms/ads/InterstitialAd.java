// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no interstitial is
// ever loaded, so isLoaded stays false, show does nothing and no listener is called back.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
