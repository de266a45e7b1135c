// Stand-in for Google Play services ads (com.google.android.gms.ads.AdView): no ad server; loadAd
// shows a grey placeholder box labelled "Ad" of the ad size's height and then tells the listener,
// on the main looper, that the ad loaded (or failed with code 1, invalid request, when the ad unit
// id is empty).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize = AdSize.SMART_BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        if (valid) {
            float density = getResources().getDisplayMetrics().density;
            TextView box = new TextView(getContext());
            box.setText("Ad");
            box.setTextColor(Color.DKGRAY);
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(0xFFE0E0E0);
            int width = adSize.width < 0 ? LayoutParams.MATCH_PARENT : Math.round(adSize.width * density);
            removeAllViews();
            addView(box, new LayoutParams(width, Math.round(adSize.height * density), Gravity.CENTER_HORIZONTAL));
        }
        // The app sets the listener after loadAd, so the result is delivered later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (valid) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(1);
                }
            }
        });
    }
}
