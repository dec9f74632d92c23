/*
 * Checks both adapters end to end against recording host listeners. Each host proxy appends the
 * method name to calls and its first argument, if there is one, to arguments, so every test
 * asserts the exact order of callbacks. The tests cover a successful load with its impression, the
 * absence of callbacks after invalidation, a missing block ID turning into
 * ADAPTER_CONFIGURATION_ERROR, and which Yandex events get forwarded. JUnit makes a new instance
 * for each test, so both lists start empty every time.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mopub.mobileads.a.YandexBannerAdListener;
import com.mopub.mobileads.c.YandexInterstitialAdListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YandexAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final List<Object> arguments = new ArrayList<>();

    @Test
    public void bannerHandsTheLoadedAdViewToTheHostAndDestroysItOnInvalidate() {
        YandexBanner banner = new YandexBanner();
        banner.loadBanner(context, host(CustomEventBanner.CustomEventBannerListener.class),
                new HashMap<String, Object>(), block("R-M-1"));
        // Both callbacks arrive inside loadBanner itself, so the assertion needs no waiting.
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerImpression"), calls);
        // arguments holds only the view passed to onBannerLoaded, because onBannerImpression takes
        // no argument.
        assertTrue(arguments.get(0) instanceof AdView);

        banner.onInvalidate();
        ((AdView) arguments.get(0)).loadAd(AdRequest.builder().build());
        assertEquals(2, calls.size());
    }

    @Test
    public void interstitialLoadsShowsAndIsDestroyedOnInvalidate() {
        YandexInterstitial interstitial = new YandexInterstitial();
        interstitial.loadInterstitial(context, host(CustomEventInterstitial.CustomEventInterstitialListener.class),
                new HashMap<String, Object>(), block("R-M-2"));
        interstitial.showInterstitial();
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialImpression"), calls);

        interstitial.onInvalidate();
        // Showing after invalidation is expected to add nothing to the three calls already
        // recorded.
        interstitial.showInterstitial();
        assertEquals(3, calls.size());
    }

    @Test
    public void missingBlockIdReachesTheHostAsTheConvertedFailure() {
        new YandexBanner().loadBanner(context, host(CustomEventBanner.CustomEventBannerListener.class),
                new HashMap<String, Object>(), new HashMap<String, String>());
        new YandexInterstitial().loadInterstitial(context, host(CustomEventInterstitial.CustomEventInterstitialListener.class),
                new HashMap<String, Object>(), new HashMap<String, String>());
        assertEquals(Arrays.asList("onBannerFailed", "onInterstitialFailed"), calls);
        // arguments holds one error code per failure, and both adapters report the same code.
        assertEquals(Arrays.asList(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR),
                arguments);
    }

    @Test
    public void clicksLeavingAndDismissalReachTheHostButClosingDoesNot() {
        // The listeners are built directly so that each Yandex event can be fired by hand, without
        // loading an ad.
        YandexBannerAdListener banner = new YandexBannerAdListener(new AdView(context),
                host(CustomEventBanner.CustomEventBannerListener.class));
        banner.onAdOpened();
        banner.onAdLeftApplication();
        // onAdClosed on the banner forwards nothing: the expected list has no call between the
        // banner's onLeaveApplication and the interstitial's onInterstitialClicked.
        banner.onAdClosed();
        YandexInterstitialAdListener interstitial = new YandexInterstitialAdListener(
                host(CustomEventInterstitial.CustomEventInterstitialListener.class));
        interstitial.onAdOpened();
        interstitial.onAdLeftApplication();
        interstitial.onInterstitialDismissed();
        // For the interstitial, dismissal reaches the host only from onInterstitialDismissed, and
        // onAdClosed adds no call.
        interstitial.onAdClosed();
        assertEquals(Arrays.asList("onBannerClicked", "onLeaveApplication",
                "onInterstitialClicked", "onLeaveApplication", "onInterstitialDismissed"), calls);
    }

    private static Map<String, String> block(String blockId) {
        return Collections.singletonMap("blockID", blockId);
    }

    /** A host listener that records each call and its argument. */
    private <T> T host(Class<T> listenerType) {
        return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Keeping only args[0] is enough, since every listener method takes at most
                    // one parameter.
                    if (args != null) arguments.add(args[0]);
                    return null;
                }));
    }
}
