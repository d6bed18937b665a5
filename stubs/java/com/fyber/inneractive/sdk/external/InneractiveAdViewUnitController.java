// Stand-in for Fyber Marketplace's InneractiveAdViewUnitController: puts a plain banner view into the given layout.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {

    private InneractiveAdViewEventsListener eventsListener;

    public void bindView(ViewGroup parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        parent.removeAllViews();
        parent.addView(new View(parent.getContext()), new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }
}
