/*
 * Holds string constants for analytics events, grouped into nested interfaces for actions,
 * categories and labels; interface fields are implicitly public, static and final, so callers read
 * them as AnalyticsEvent.Action.START and the like.
 */
package com.common.android.analytics;

public class AnalyticsEvent {

    public interface Action {
        String START = "start";
        String END = "end";
        String PAUSE = "pause";
        String RESUME = "resume";
        String STOP = "stop";
        String CLICKED = "clicked";
        String MOREGAME = "moregame";
        String GRADING = "grading";
        String RETENTION = "retention";
        String NEWSBLAST = "newsblast";
        String RESTORE = "restore";
        String PURCHASE = "purchase";
        String VERSIONS = "versions";
    }

    public interface Category {
        String SESSION = "session";
        String APP = "app";
        String CROSSPOMOTION = "cross_promotion";
        String IAP = "iap";
    }

    public interface Label {
        String SHOW = "show";
        String OK = "ok";
        String CANCEL = "cancel";
        String PURCHASE_SUCCESS = "success";
        /**
         * The failure label carries its reason after a colon in the same string.
         */
        String PURCHASE_FAILED = "faild:network_error";
    }
}
