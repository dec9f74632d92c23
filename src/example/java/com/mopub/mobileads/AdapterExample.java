/*
 * Drives both Yandex adapters the way the host SDK would, under Robolectric. It loads a banner and
 * an interstitial with a location in the local extras and a block ID in the server extras, then
 * shows the interstitial and invalidates both. Loading has to come first, since show and
 * invalidate act on the ad object that each adapter's load method created. Every host listener
 * comes from printer, so each callback the adapters make is printed rather than acted on.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Does the host ad SDK's part: loads both adapters, shows the interstitial, invalidates both,
 * and prints each call that its listeners receive. Run: mvn -q test -Dtest=AdapterExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The Location goes in under the key the request builder reads, and both loads share this
        // one map.
        Map<String, Object> localExtras = Collections.<String, Object>singletonMap("location", new Location("gps"));

        YandexBanner banner = new YandexBanner();
        banner.loadBanner(context, printer(CustomEventBanner.CustomEventBannerListener.class), localExtras,
                Collections.singletonMap("blockID", "R-M-DEMO-1"));

        YandexInterstitial interstitial = new YandexInterstitial();
        interstitial.loadInterstitial(context, printer(CustomEventInterstitial.CustomEventInterstitialListener.class),
                localExtras, Collections.singletonMap("blockID", "R-M-DEMO-2"));
        interstitial.showInterstitial();

        banner.onInvalidate();
        interstitial.onInvalidate();
        System.out.println("both adapters invalidated");
    }

    private static <T> T printer(Class<T> listenerType) {
        return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                (proxy, method, args) -> {
                    System.out.println("host " + listenerType.getSimpleName() + "." + method.getName()
                            + (args == null ? "()" : Arrays.toString(args)));
                    return null;
                }));
    }
}
