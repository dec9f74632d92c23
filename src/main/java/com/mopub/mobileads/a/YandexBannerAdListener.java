package com.mopub.mobileads.a;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.b.YandexErrorConverter;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdView;

/**
 * Listener to connect MoPub SDK events with Yandex banner events.
 */
public final class YandexBannerAdListener implements AdEventListener {
    /**
     * The Yandex banner view that is handed to MoPub once it has loaded.
     */
    @NonNull
    private final AdView adView;

    /**
     * MoPub listener that receives the forwarded banner events.
     */
    @NonNull
    private final CustomEventBanner.CustomEventBannerListener listener;

    @NonNull
    private final YandexErrorConverter errorConverter;

    /**
     * Create a YandexBannerAdListener with an AdView instance
     * and CustomEventBannerListener instance.
     */
    public YandexBannerAdListener(@NonNull final AdView adView,
                                  @NonNull final CustomEventBanner.CustomEventBannerListener listener) {
        this.adView = adView;
        this.listener = listener;
        errorConverter = new YandexErrorConverter();
    }

    @Override
    public final void onAdFailedToLoad(@NonNull final AdRequestError adRequestError) {
        // Every Yandex load failure reaches MoPub as onBannerFailed with the converted error code.
        listener.onBannerFailed(YandexErrorConverter.convertErrorCode(adRequestError));
    }

    @Override
    public final void onAdClosed() {
        // Not forwarded to MoPub
    }

    @Override
    public final void onAdLeftApplication() {
        listener.onLeaveApplication();
    }

    @Override
    public final void onAdLoaded() {
        // MoPub gets the view only here, once Yandex reports that the banner has loaded.
        listener.onBannerLoaded(adView);
    }

    @Override
    public final void onAdOpened() {
        // An opened ad is reported to MoPub as a banner click.
        listener.onBannerClicked();
    }

    @Keep
    public final void onAdImpressionTracked() {
        listener.onBannerImpression();
    }
}
