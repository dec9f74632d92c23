// Stand-in for the host ad SDK's entry class, the program that loads the adapters: not rebuilt; it holds the SDK version.
package com.mopub.common;

public class MoPub {
    public static final String SDK_VERSION = "5.10.0";
}
