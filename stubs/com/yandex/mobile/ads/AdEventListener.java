// Stand-in for the Yandex ads SDK, an ad service that is not served: the banner's listener.
package com.yandex.mobile.ads;

public interface AdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError adRequestError);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
