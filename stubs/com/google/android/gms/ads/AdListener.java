// Stand-in for Google Play services ads (com.google.android.gms.ads.AdListener): no ad server; the
// stand-in ad views call these callbacks themselves.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
