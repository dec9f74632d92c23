/*
 * Adapts a Yandex InterstitialAd to the host interstitial contract. loadInterstitial builds the
 * ad, sets the block ID from the server extras, and attaches a YandexInterstitialAdListener that
 * forwards events to the host listener. It then loads a request built from the local extras.
 * showInterstitial and onInvalidate both act on the ad kept in the field, so loadInterstitial must
 * have run before either.
 */
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mopub.mobileads.b.YandexRequestBuilder;
import com.mopub.mobileads.c.YandexInterstitialAdListener;
import com.yandex.mobile.ads.InterstitialAd;

import java.util.Map;

/**
 * Yandex interstitial adapter that the MoPub SDK loads.
 */
public class YandexInterstitial extends CustomEventInterstitial {
    private InterstitialAd interstitialAd;

    @Override
    protected void loadInterstitial(@NonNull final Context context,
                                    @NonNull final CustomEventInterstitialListener customEventInterstitialListener,
                                    @NonNull final Map<String, Object> localExtras,
                                    @NonNull final Map<String, String> serverExtras) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setBlockId(serverExtras.get("blockID"));
        // The listener is attached before loadAd so that a load result arriving during that call
        // still reaches the host.
        interstitialAd.setInterstitialEventListener(new YandexInterstitialAdListener(customEventInterstitialListener));
        interstitialAd.loadAd(YandexRequestBuilder.createAdRequest(localExtras));
    }

    @Override
    protected void showInterstitial() {
        // Shows the ad that the last loadInterstitial created; the host receives shown and
        // impression through the listener.
        interstitialAd.show();
    }

    @Override
    protected void onInvalidate() {
        interstitialAd.destroy();
    }
}
