package com.mopub.mobileads.b;

import androidx.annotation.Nullable;

/**
 * Finds the version of the host MoPub SDK at run time.
 */
final class MoPubSdkVersionProvider {
    /**
     * The SDK version, or null when the host SDK's version can't be found.
     */
    @Nullable
    static String getSdkVersion() {
        try {
            return (String) Class.forName("com.mopub.common.MoPub").getField("SDK_VERSION").get(null);
        } catch (Exception ignored) {
            return null;
        }
    }
}
