// Stand-in for Facebook Audience Network's AudienceNetworkAds (an ad service not available here): initializes at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    private static boolean initialized = false;

    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            // Marked initialized at once, before the listener runs, while the real SDK reports
            // this only when its asynchronous start ends.
            initialized = true;
            if (listener != null) {
                InitListener l = listener;
                HANDLER.post(() -> l.onInitialized(new InitResult()));
            }
        }
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
