// Stand-in for Fyber Marketplace's VideoContentListener.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int totalDuration, int videoOffset);

    void onCompleted();

    void onPlayerError();
}
