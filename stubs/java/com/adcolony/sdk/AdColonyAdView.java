// Stand-in for AdColony's AdColonyAdView: a plain banner view holding one content view.
package com.adcolony.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {

    AdColonyAdView(Context context, AdColonyAdSize size) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        addView(new FrameLayout(context), new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }
}
