// Stand-in for Fyber Marketplace's InneractiveFullscreenVideoContentController: hears the video's events.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {

    VideoContentListener listener;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
