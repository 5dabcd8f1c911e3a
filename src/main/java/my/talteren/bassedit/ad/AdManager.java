/*
 * Keeps one interstitial ad loaded through the Google Mobile Ads API, shared by every AdManager
 * because the ad and its flag are static. createAd requests a new ad only while the flag is true,
 * which is the case at start-up, after a failed load, or after the caller reports the ad as shown.
 * Callers fetch the ad with getAd, display it, then call setInterstitialIsShown so the next
 * createAd loads a fresh one.
 */
package my.talteren.bassedit.ad;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import my.talteren.bassedit.SharedInformation;

public class AdManager {

    private Context ctx;
    /**
     * Static, so a new instance's ctx is used only if its createAd passes the guard; otherwise the
     * earlier ad stays in place.
     */
    static InterstitialAd mInterstitialAd;
    /**
     * Starts true so the first construction loads an ad; it is false while an ad is loading or
     * loaded and not yet shown.
     */
    static boolean isInterstitialShown = true;


    public AdManager(Context context){
        ctx = context;
        createAd();
    }


    public void createAd() {

        // Skips the request while an earlier ad is pending or unshown, so constructing another
        // AdManager does not throw away a loaded ad.
        if(isInterstitialShown) {
            Log.d("MyLogs", "Loading new interstitial ad");
            isInterstitialShown = false;

            mInterstitialAd = new InterstitialAd(ctx);
            mInterstitialAd.setAdUnitId(SharedInformation.interstitial_id_for_this_project);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d("MyLogs", "Interstitial ad is loaded (inside ad manager class)");
                    isInterstitialShown = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("MyLogs", "Interstitial ad is failed to load (inside ad manager class)");

                    // Allow the next createAd() call to request a new ad
                    isInterstitialShown = true;
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });



            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialAdRequest);

        }
    }


    /**
     * Without this call after showing the ad, later createAd calls do nothing and getAd keeps
     * returning the used ad.
     */
    public void setInterstitialIsShown(){
        isInterstitialShown = true;
    }

    /**
     * The returned ad may still be loading, so it may not be ready to show yet.
     */
    public InterstitialAd getAd(){
        return mInterstitialAd;
    }

}
