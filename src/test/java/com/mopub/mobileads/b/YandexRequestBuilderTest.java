/*
 * Pins down the request that YandexRequestBuilder.createAdRequest builds from local extras, and
 * the mapping YandexErrorConverter applies. A request carries three mediation parameters, one of
 * them the host SDK version. It takes a location only when the "location" extra is an
 * android.location.Location.
 */
package com.mopub.mobileads.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;

import com.mopub.mobileads.MoPubErrorCode;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YandexRequestBuilderTest {
    @Test
    public void requestHoldsMediationParametersAndOnlyAnAndroidLocation() {
        Map<String, Object> localExtras = new HashMap<>();
        Location location = new Location("gps");
        localExtras.put("location", location);
        AdRequest request = YandexRequestBuilder.createAdRequest(localExtras);

        Map<String, String> expected = new HashMap<>();
        expected.put("adapter_network_name", "mopub");
        expected.put("adapter_version", "0.1.2");
        // The expected version comes from the host SDK's own constant, so the assertion follows
        // whatever version that class holds.
        expected.put("adapter_network_sdk_version", com.mopub.common.MoPub.SDK_VERSION);
        assertEquals(expected, request.getParameters());
        // assertSame requires the very Location object from the extras, not an equal one.
        assertSame(location, request.getLocation());

        // A String under the same key is not turned into a location, so the request has none, just
        // as when the key is absent.
        localExtras.put("location", "55.75,37.61");
        assertNull(YandexRequestBuilder.createAdRequest(localExtras).getLocation());
        assertNull(YandexRequestBuilder.createAdRequest(new HashMap<String, Object>()).getLocation());
    }

    @Test
    public void everyYandexErrorGetsTheNearestMoPubCode() {
        assertEquals(MoPubErrorCode.NETWORK_NO_FILL, convert(AdRequestError.Code.NO_FILL));
        assertEquals(MoPubErrorCode.NO_CONNECTION, convert(AdRequestError.Code.NETWORK_ERROR));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, convert(AdRequestError.Code.INVALID_REQUEST));
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, convert(AdRequestError.Code.INTERNAL_ERROR));
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, convert(AdRequestError.Code.SYSTEM_ERROR));
        // 99 matches no case, so it falls through to the default branch.
        assertEquals(MoPubErrorCode.UNSPECIFIED, convert(99));
    }

    private static MoPubErrorCode convert(int code) {
        return YandexErrorConverter.convertErrorCode(new AdRequestError(code, "error " + code));
    }
}
