// Stand-in for the Mintegral SDK banner size (com.mbridge.msdk.out.BannerSize).
package com.mbridge.msdk.out;

public class BannerSize {
    public static final int SMART_TYPE = 3;
    public static final int STANDARD_TYPE = 4;
    public static final int DEV_SET_TYPE = 5;

    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        // standard is 320x50 whatever is asked; smart keeps a given size, else 320x50
        boolean given = width > 0 && height > 0;
        if (type == DEV_SET_TYPE || (type == SMART_TYPE && given)) {
            this.width = width;
            this.height = height;
        } else {
            this.width = 320;
            this.height = 50;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
