// Stand-in for the Google Mobile Ads SDK's InterstitialAd: every load fails with "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** No ad is ever requested from a server, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** No ad is ever filled: the listener hears of a failed load at once. */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show, since no ad is ever loaded. */
    public void show() {
    }
}
