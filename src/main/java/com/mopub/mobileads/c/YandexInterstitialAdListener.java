/*
 * Forwards Yandex interstitial callbacks to one MoPub interstitial listener, held for the object's
 * lifetime. Most events map one to one. A Yandex open is reported as a MoPub click, and a load
 * failure is converted to a MoPub error code first. Yandex close events are dropped, so MoPub
 * learns that display has ended only through the dismissed callback.
 */
package com.mopub.mobileads.c;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.b.YandexErrorConverter;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialEventListener;

/**
 * Listener to connect MoPub SDK events with Yandex interstitial events.
 */
public final class YandexInterstitialAdListener implements InterstitialEventListener {

    @NonNull
    private final CustomEventInterstitial.CustomEventInterstitialListener listener;
    @NonNull
    private final YandexErrorConverter errorConverter;

    /**
     * Create a YandexInterstitialAdListener with a CustomEventInterstitialListener instance.
     */
    public YandexInterstitialAdListener(@NonNull final CustomEventInterstitial.CustomEventInterstitialListener listener) {
        this.listener = listener;
        errorConverter = new YandexErrorConverter();
    }

    @Override
    public final void onAdClosed() {
        // Not forwarded to MoPub
    }

    @Override
    public final void onInterstitialDismissed() {
        listener.onInterstitialDismissed();
    }

    @Override
    public final void onInterstitialFailedToLoad(final AdRequestError adRequestError) {
        // The Yandex error is mapped by the static converter before MoPub is told that the load
        // failed.
        listener.onInterstitialFailed(YandexErrorConverter.convertErrorCode(adRequestError));
    }

    @Override
    public final void onInterstitialLoaded() {
        listener.onInterstitialLoaded();
    }

    @Override
    public final void onInterstitialShown() {
        listener.onInterstitialShown();
    }

    @Override
    public final void onAdLeftApplication() {
        listener.onLeaveApplication();
    }

    @Override
    public final void onAdOpened() {
        // An opened ad is reported to MoPub as a click, the same mapping the banner listener uses.
        listener.onInterstitialClicked();
    }

    @Keep
    public final void onAdImpressionTracked() {
        listener.onInterstitialImpression();
    }
}
