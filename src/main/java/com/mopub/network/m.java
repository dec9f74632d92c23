package com.mopub.network;

/**
 * Request settings that MlkshController hands to the network layer.
 */
public final class m {
    /**
     * The ad request timeout in milliseconds, set by MlkshController.ParseRemoteValues.
     */
    public static int RT;
}
