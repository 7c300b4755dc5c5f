/*
 * Loads Google Mobile Ads: a banner in a supplied AdView, and a full-screen interstitial throttled
 * by a counter kept through the session manager. The banner stays hidden until an ad arrives, and
 * the interstitial is shown as soon as it finishes loading.
 */
package hiver.farecalculator.utils;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;

public class GoogleAdMobUtils {

    private AdView mAdView;

    public GoogleAdMobUtils(AdView mAdView) {
        this.mAdView = mAdView;
    }

    /**
     * Hides the banner while the request is pending, shows it once an ad loads, and hides it again
     * when the ad is closed.
     */
    public void AdMob(){
        AdRequest.Builder builder = new AdRequest.Builder();
        mAdView.loadAd(builder.build());
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows an ad only when the stored count is a multiple of 6, then saves the next count. A
     * stored 6 shows an ad, resets to 0 and is saved as 1; the next calls read 1 to 5 with no ad
     * and then 6 again, so an ad appears every sixth call. A stored 0 also shows an ad.
     */
    public static void loadInterstitialAd(final Context context){

        int currentCount = FareApplication.getInstance().getSessionManager().getAdShownCountFromSharedPreferences();

        if(currentCount % 6 == 0) {
            final InterstitialAd mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdClosed() {

                }
            });
        }
        // The counter cycles from 1 to 6
        if(currentCount == 6){
            currentCount = 0;
        }
        currentCount++;
        FareApplication.getInstance().getSessionManager().addAdShownCount(currentCount);
    }
}
