/*
 * Sets up one banner with local art and a remote-config icon list, then preloads and shows it,
 * moves it between layouts and removes it. After each step it prints what the listener heard and
 * where the container sits. The listener only appends to a list. That list is printed after 6 s of
 * stepped looper time and cleared before remove(), so the last print holds only events from the
 * removal. where() describes the placement from the container's parent, last child, size and
 * FrameLayout params.
 */
package com.common.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.BannerAds;
import com.common.android.ads.listener.AdsListener;
import com.common.android.base.BaseInternalManager;
import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Banner ads: the "Phone Banner" units of the manifest (DFP, AdMob, icon banner, promo banner), shown at the bottom.
 */
class BannerExample {

    static void run(MainActivity activity) {
        HttpServer server = null;
        try {
            // the icons and the promo image, served from this machine
            server = ExampleRun.serveArt();
        } catch (Exception e) {
            // Nothing else runs on failure, since every asset URL needs this server's port.
            ExampleRun.print("banner asset server", e);
            return;
        }
        // The port is the one the system picked for port 0; the icon and promo URLs below are
        // built from it.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Saves a custom_icon_banner entry under the ads remote-config key, listing two apps, each
        // with an icon URL on the local server and a store id.
        BaseInternalManager.saveLocalValueToFile(AdsManager.REMOTE_CONFIG_KEY, "{\"custom_icon_banner\":{\"apps\":["
                + "{\"icon\":\"" + base + "/icon1.png\",\"store_id\":\"com.example.one\"},"
                + "{\"icon\":\"" + base + "/icon2.png\",\"store_id\":\"com.example.two\"}]}}");
        // The promo banner's payload uses the same target_txt array format as the interstitial
        // promo, with type banner and a gif_download_url.
        MobileAds.serveNativeAssets("/6499/example/promo_banner", Collections.singletonMap("target_txt",
                "[{\"rank\":1,\"frequency\":9999,\"store_id\":\"com.example.promo\",\"type\":\"banner\","
                        + "\"gif_download_url\":\"" + base + "/promo_banner.png\"}]"));
        // Gives the file save and the asset registration time before preload() runs.
        ExampleRun.waitFor(300);

        // Final so the anonymous listener can append to it; it is read back after the looper loop
        // below.
        final List<String> heard = new ArrayList<>();
        BannerAds banner = BannerAds.getInstance();
        banner.setAdsListener(new AdsListener() {
            public void onAdsLoaded(AdType t) { heard.add("loaded"); }
            public void onAdsFailed(AdType t, AdsErrorCode c) { heard.add("failed " + c); }
            public void onAdsExpanded(AdType t) { heard.add("expanded"); }
            public void onAdsCollapsed(AdType t) { heard.add("collapsed"); }
            public void onAdsClicked(AdType t) { heard.add("clicked"); }
        });
        banner.preload();
        banner.show();
        // the units are preloaded one second apart: let the host's clock run
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ExampleRun.waitFor(20);
        }
        ExampleRun.print("banner preload + show", "listener heard " + heard + ", " + where(activity, banner));

        banner.setLayout(BannerAds.LAYOUT_TYPE.kLayoutTopCenter);
        // waitFor drains the main looper for 300 ms of real time, so a layout change posted there
        // is applied before where() reads it.
        ExampleRun.waitFor(300);
        ExampleRun.print("banner setLayout(top centre)", where(activity, banner));

        int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
        banner.setLayout(BannerAds.LAYOUT_TYPE.kLayoutBottomCenter);
        // Asks for a y 100 px above the display's bottom: with heightPixels 800, setPosition(0,
        // 700).
        banner.setPosition(0, heightPixels - 100);
        ExampleRun.waitFor(300);
        ExampleRun.print("banner setLayout(bottom centre) + setPosition(0, " + (heightPixels - 100) + ")", where(activity, banner));

        // Cleared so the next print lists only what remove() caused.
        heard.clear();
        banner.remove();
        ExampleRun.waitFor(300);
        // A non-null parent means the container is still attached somewhere after remove().
        ExampleRun.print("banner remove", "in the activity=" + (banner.getAdView().getParent() != null) + ", listener heard " + heard);
        server.stop(0);
    }

    /** Where the banner's container sits in the activity's content, and what it shows. */
    private static String where(MainActivity activity, BannerAds banner) {
        View container = banner.getAdView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Anything but a direct child of the content frame is reported as not placed, including a
        // null container.
        if (container == null || container.getParent() != content) {
            return "not in the activity";
        }
        ViewGroup group = (ViewGroup) container;
        // Takes the last child because later-added children of a ViewGroup draw on top; an empty
        // container shows "nothing".
        String shown = group.getChildCount() == 0 ? "nothing" : group.getChildAt(group.getChildCount() - 1).getClass().getSimpleName();
        // The cast relies on the container having been added to the content frame with FrameLayout
        // params. Gravity prints in hex, for example 0x51 for BOTTOM (0x50) | CENTER_HORIZONTAL
        // (0x01).
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        return "shows " + shown + " in a " + container.getWidth() + "x" + container.getHeight() + " px container at top="
                + container.getTop() + ", bottom=" + container.getBottom() + " of content height " + content.getHeight()
                + " (gravity=0x" + Integer.toHexString(lp.gravity) + ", bottomMargin=" + lp.bottomMargin + ")";
    }
}
