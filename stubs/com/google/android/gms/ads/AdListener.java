// Stand-in for Google Mobile Ads: ad callbacks (ads never fill, so only the failure is called).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
