// Stand-in for Vungle's VungleBanner: a plain banner view.
package com.vungle.warren;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {

    VungleBanner(Context context, AdConfig.AdSize adSize) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        addView(new View(context), new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
    }

    public void destroyAd() {
        removeAllViews();
    }
}
