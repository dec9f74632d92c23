package com.mopub.mobileads.b;

/**
 * Network information that a YandexRequestBuilder keeps.
 */
final class NetworkInfo {
}
