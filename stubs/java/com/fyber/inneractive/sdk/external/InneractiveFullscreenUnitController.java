// Stand-in for Fyber Marketplace's InneractiveFullscreenUnitController: shows a filled spot once, to its end.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {

    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void addContentController(InneractiveFullscreenVideoContentController contentController) {
        contentControllers.add(contentController);
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void show(Activity activity) {
        AdSpot adSpot = spot;
        if (adSpot == null || !adSpot.isReady() || activity == null) {
            InneractiveAdManager.HANDLER.post(() -> eventsListener.onAdEnteredErrorState(adSpot, new AdDisplayError("ad is not ready")));
            return;
        }
        adSpot.consume();
        // Impression, video completion, reward and dismissal fire together in one main-thread task
        // with no activity opened, so every shown ad rewards, unlike Fyber.
        InneractiveAdManager.HANDLER.post(() -> {
            eventsListener.onAdImpression(adSpot);
            for (InneractiveFullscreenVideoContentController c : contentControllers) {
                if (c.listener != null) {
                    c.listener.onCompleted();
                }
            }
            if (rewardedListener != null) {
                rewardedListener.onAdRewarded(adSpot);
            }
            eventsListener.onAdDismissed(adSpot);
        });
    }
}
