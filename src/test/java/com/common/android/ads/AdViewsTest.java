/*
 * Robolectric checks on three ad views built on a plain activity: a NativeListView gets one
 * ACTION_UP per tap, a ScrollingImageView redraws when startScroll is given a new resource, and an
 * IconBannerAdapter with an empty bean binds a position without throwing.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.common.android.ads.platform.multiple.iconbanner.IconBannerAdapter;
import com.common.android.ads.platform.multiple.iconbanner.IconsReultBean;
import com.common.android.ads.view.NativeListView;
import com.common.android.ads.view.ScrollingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void listGetsATapsReleaseOnce() {
        // A one-element array lets the anonymous subclass count, because captured locals must be
        // effectively final.
        int[] ups = {0};
        NativeListView list = new NativeListView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    ups[0]++;
                }
                return super.onTouchEvent(event);
            }
        };
        // Down at 0 ms and up at 10 ms on the same point make one tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, ups[0]);
    }

    @Test
    public void scrollingImageShowsANewResource() {
        ScrollingImageView view = new ScrollingImageView(activity);
        view.startScroll(android.R.drawable.star_big_on);
        Bitmap before = draw(view);
        view.startScroll(android.R.drawable.star_big_off);
        ScrollingImageView fresh = new ScrollingImageView(activity);
        fresh.startScroll(android.R.drawable.star_big_off);
        // The first drawing must differ from a fresh view's, and after the switch the reused view
        // must draw exactly like the fresh one.
        assertTrue(!before.sameAs(draw(fresh)) && draw(view).sameAs(draw(fresh)));
    }

    private static Bitmap draw(ScrollingImageView view) {
        // Each drawing goes into a new 60 by 60 ARGB bitmap, so sameAs always compares equal
        // sizes.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void iconAdapterBindsNothingWithoutIcons() {
        IconBannerAdapter adapter = new IconBannerAdapter(activity, new IconsReultBean());
        // Position 3 with no icons: the test passes as long as binding throws nothing.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(new FrameLayout(activity), 0), 3);
    }
}
