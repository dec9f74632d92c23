package com.mopub.mobileads.b;

/**
 * Parameters provider that a YandexRequestBuilder is created with.
 */
final class ParamsProvider {
}
