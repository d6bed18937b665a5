// Stand-in for Vungle's AdConfig: ad sizes in dp.
package com.vungle.warren;

public class AdConfig {

    public enum AdSize {
        BANNER(320, 50),
        BANNER_LEADERBOARD(728, 90);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
