/*
 * Maps a Yandex AdRequestError code to a MoPubErrorCode in a single switch. The internal and
 * system codes both become INTERNAL_ERROR, and any other code, such as 99 in the tests, becomes
 * UNSPECIFIED.
 */
package com.mopub.mobileads.b;

import androidx.annotation.NonNull;

import com.mopub.mobileads.MoPubErrorCode;
import com.yandex.mobile.ads.AdRequestError;

/**
 * Converts a Yandex load error into the nearest MoPub error code.
 */
public final class YandexErrorConverter {
    @NonNull
    public static MoPubErrorCode convertErrorCode(@NonNull final AdRequestError adRequestError) {
        switch (adRequestError.getCode()) {
            case AdRequestError.Code.NO_FILL:
                return MoPubErrorCode.NETWORK_NO_FILL;
            case AdRequestError.Code.NETWORK_ERROR:
                return MoPubErrorCode.NO_CONNECTION;
            // An invalid request is reported to the host as a configuration error of the adapter,
            // not as a network failure.
            case AdRequestError.Code.INVALID_REQUEST:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case AdRequestError.Code.INTERNAL_ERROR:
            case AdRequestError.Code.SYSTEM_ERROR:
                return MoPubErrorCode.INTERNAL_ERROR;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }
}
