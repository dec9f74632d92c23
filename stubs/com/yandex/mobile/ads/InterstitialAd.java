// Stand-in for the Yandex ads SDK, an ad service that is not served: an interstitial that loads at once when it has a block id.
package com.yandex.mobile.ads;

import android.content.Context;

public class InterstitialAd {
    private String blockId;
    private InterstitialEventListener interstitialEventListener;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener interstitialEventListener) {
        this.interstitialEventListener = interstitialEventListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (interstitialEventListener == null) return; // destroyed
        if (blockId == null || blockId.isEmpty()) {
            interstitialEventListener.onInterstitialFailedToLoad(
                    new AdRequestError(AdRequestError.Code.INVALID_REQUEST, "no block id"));
            return;
        }
        interstitialEventListener.onInterstitialLoaded();
    }

    public void show() {
        if (interstitialEventListener == null) return; // destroyed
        interstitialEventListener.onInterstitialShown();
        AdView.trackImpression(interstitialEventListener);
    }

    public void destroy() {
        interstitialEventListener = null;
    }
}
