/*
 * RelativeLayout subclass for rectangle ads, always built on the application context.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.widget.RelativeLayout;

public class MkRectAd extends RelativeLayout {

    protected MkRectAd(Context context) {
        super(context.getApplicationContext());
    }
}
