/*
 * Adapts a Yandex AdView to the host banner contract. loadBanner builds the view, sets the block
 * ID from the server extras, and attaches a YandexBannerAdListener that forwards events to the
 * host listener. It then loads a request built from the local extras. The view is kept in a field
 * so that onInvalidate destroys the same instance, which means loadBanner must run before
 * onInvalidate.
 */
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mopub.mobileads.a.YandexBannerAdListener;
import com.mopub.mobileads.b.YandexRequestBuilder;
import com.yandex.mobile.ads.AdView;

import java.util.Map;

/**
 * Yandex banner adapter that the MoPub SDK loads.
 */
public class YandexBanner extends CustomEventBanner {
    private AdView adView;

    @Override
    protected void loadBanner(@NonNull final Context context,
                              @NonNull final CustomEventBannerListener customEventBannerListener,
                              @NonNull final Map<String, Object> localExtras,
                              @NonNull final Map<String, String> serverExtras) {
        adView = new AdView(context);
        adView.setBlockId(serverExtras.get("blockID"));
        // The listener is attached before loadAd because load results can arrive during that call,
        // as the adapter tests show.
        adView.setAdEventListener(new YandexBannerAdListener(adView, customEventBannerListener));
        adView.loadAd(YandexRequestBuilder.createAdRequest(localExtras));
    }

    @Override
    protected void onInvalidate() {
        adView.destroy();
    }
}
