// Stand-in for the host ad SDK's error codes, the program that loads the adapters: not rebuilt.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL,
    NO_CONNECTION,
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    UNSPECIFIED
}
