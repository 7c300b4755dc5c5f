// A stand-in for the Google Mobile Ads SDK's AdListener.
package com.google.android.gms.ads;

/**
 * Ad events; the stand-ins only ever report onAdLoaded.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
