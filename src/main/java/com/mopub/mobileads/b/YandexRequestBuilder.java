/*
 * Builds the Yandex ad request that the MoPub mediation adapter sends. A string map of mediation
 * parameters names the adapter network and adapter version, and adds the MoPub SDK version when
 * one is reported. The request also carries a location when the local extras hold one. The factory
 * method is static, so it reads only its argument and fixed values.
 */
package com.mopub.mobileads.b;

import android.location.Location;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A <code>YandexRequestBuilder</code> is responsible to build the ad request for Yandex SDK.
 */
public final class YandexRequestBuilder {
    @NonNull
    private final ParamsProvider paramsProvider;
    @NonNull
    private final NetworkInfo networkInfo;

    /**
     * Create a new instance of the <code>YandexRequestBuilder</code>.
     */
    public YandexRequestBuilder(@NonNull final ParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
        networkInfo = new NetworkInfo();
    }

    /**
     * Prepare the ad request to load a Yandex ad.
     */
    @NonNull
    public static AdRequest createAdRequest(@NonNull final Map<String, Object> localExtras) {
        // All entries go into this map before withParameters is called, because the builder
        // receives the map as a whole.
        Map<String, String> customParams = new HashMap<>();

        // Mediation parameters
        customParams.put("adapter_network_name", "mopub");

        // A null SDK version leaves its key out of the request instead of sending a null value.
        String networkSdkVersion = MoPubSdkVersionProvider.getSdkVersion();
        if (networkSdkVersion != null) {
            customParams.put("adapter_network_sdk_version", networkSdkVersion);
        }
        customParams.put("adapter_version", "0.1.2");

        // A missing "location" key, or a value of any other type, gives a null location, so the
        // cast below never throws and no location is attached.
        Object locationObject = localExtras.get("location");
        Location location = (locationObject instanceof Location) ? ((Location) locationObject) : null;

        final AdRequest.Builder requestBuilder = AdRequest.builder();
        requestBuilder.withParameters(customParams);
        if (location != null) {
            requestBuilder.withLocation(location);
        }
        return requestBuilder.build();
    }
}
