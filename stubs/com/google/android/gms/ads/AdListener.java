// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here). The stand-in ads never
// load, so no method of a listener is ever called back.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
