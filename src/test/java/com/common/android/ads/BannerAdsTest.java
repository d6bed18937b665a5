/*
 * Robolectric tests of BannerAds as a host sees it. Each test starts the SDK with a "Phone Banner"
 * unit list, sets a listener that records events as words, preloads and shows, then waits up to
 * 40000 ms of looper time in 100 ms steps for the banner to appear in its container. The tests
 * check where the container sits and how setLayout, setPosition and remove move it. They also
 * check that icon and promo banners show images from a local HTTP server, and that a failing unit
 * gives way to the next one while a clicked banner is replaced after resume.
 */
package com.common.android.ads;

import static com.common.android.ads.AdsTestSupport.resetAds;
import static com.common.android.ads.AdsTestSupport.startWithMetaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.iconbanner.AutoScrollRecyclerView;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.MkSDK;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BannerAdsTest {

    /**
     * Copy-on-write, because ad callbacks may append while the waits read.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Set only by servePng; tearDown stops it when it is present.
     */
    private HttpServer server;
    /**
     * Kept so that a test can pause and resume the host activity.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @After
    public void tearDown() throws Exception {
        resetAds();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the app with these "Phone Banner" ids and shows the banner. */
    private BannerAds showBanner(String bannerIds) {
        controller = startWithMetaData("Phone Banner", bannerIds);
        activity = controller.get();
        BannerAds ads = BannerAds.getInstance();
        ads.setAdsListener(new AdsListener() {
            public void onAdsLoaded(AdType t) { heard.add("loaded"); }
            public void onAdsFailed(AdType t, AdsErrorCode c) { heard.add("failed " + c); }
            public void onAdsExpanded(AdType t) { heard.add("expanded"); }
            public void onAdsCollapsed(AdType t) { heard.add("collapsed"); }
            public void onAdsClicked(AdType t) { heard.add("clicked"); }
        });
        ads.preload();
        ads.show();
        return ads;
    }

    private static void waitUntil(BooleanSupplier done) {
        // Fails the test outright when the condition is still false after the wait.
        assertTrue(AdsTestSupport.waitUntil(40000, 100, done));
    }

    private static View shownBanner(BannerAds ads) {
        ViewGroup container = (ViewGroup) ads.getAdView();
        // Returns the container's last child, which holds the network's view, or null while
        // nothing is shown.
        return container.getChildCount() > 0 ? container.getChildAt(container.getChildCount() - 1) : null;
    }

    /** A local server of PNG files; returns its base url. */
    private String servePng(String... paths) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Every path serves the same blank, fully transparent 64 by 32 PNG.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back for the base url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : paths) {
            server.createContext(path, exchange -> {
                // The body length is known in advance, so the response has a fixed Content-Length.
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png.toByteArray());
                }
            });
        }
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void bannerShowsAtBottomCentreAndMovesWithSetLayout() {
        BannerAds ads = showBanner("DFP-/6499/example/banner,ADMOB-ca-app-pub-3940256099942544/6300978111");
        waitUntil(() -> shownBanner(ads) != null);
        View container = ads.getAdView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, container.getParent());
        assertTrue("the DFP unit comes first", shownBanner(ads) instanceof AdManagerAdView);
        // Bottom centre is the gravity before any setLayout call.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        waitUntil(() -> container.getHeight() > 0);
        // The container's bottom must meet the content view's bottom edge.
        assertEquals(content.getHeight(), container.getBottom());
        assertTrue(heard.contains("loaded") && heard.contains("expanded"));

        ads.setLayout(BannerAds.LAYOUT_TYPE.kLayoutTopCenter);
        waitUntil(() -> container.getTop() == 0);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);

        int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
        // y is measured from the top, so y = heightPixels - 30 must become a bottom margin of 30,
        // while x becomes the left margin unchanged.
        ads.setPosition(40, heightPixels - 30);
        waitUntil(() -> ((FrameLayout.LayoutParams) container.getLayoutParams()).bottomMargin == 30);
        assertEquals(40, ((FrameLayout.LayoutParams) container.getLayoutParams()).leftMargin);

        // remove must detach the container and report collapsed.
        ads.remove();
        waitUntil(() -> container.getParent() == null);
        assertTrue(heard.contains("collapsed"));
    }

    @Test
    public void iconBannerShowsItsIconsAfterSetLayout() throws Exception {
        String base = servePng("/a.png", "/b.png");
        // The SDK is started once before the config is saved, and showBanner starts it again
        // afterwards.
        MkSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        // The saved remote config lists two apps whose icons point at the local server.
        BaseInternalManager.saveLocalValueToFile(AdsManager.REMOTE_CONFIG_KEY, "{\"custom_icon_banner\":{\"apps\":["
                + "{\"icon\":\"" + base + "/a.png\",\"store_id\":\"com.example.a\"},"
                + "{\"icon\":\"" + base + "/b.png\",\"store_id\":\"com.example.b\"}]}}");
        // Waits until AdsManager holds a remote config before the banner starts.
        waitUntil(() -> AdsManager.getInstance().getAliYunRemoteConfig() != null);
        BannerAds ads = showBanner("CUSTOM_ICON_BANNER-icons");
        // a wrap-content container: the icon list still gets the banner's size
        ads.setLayout(BannerAds.LAYOUT_TYPE.kLayoutBottomCenter);
        // More than one child means the list has laid out at least two icon items.
        waitUntil(() -> shownBanner(ads) instanceof AutoScrollRecyclerView
                && ((ViewGroup) shownBanner(ads)).getChildCount() > 1);
        ViewGroup icons = (ViewGroup) shownBanner(ads);
        ImageView first = icons.getChildAt(0).findViewById(com.common.android.R.id.icon);
        assertNotNull(first.getDrawable());
        // A positive width shows that the icon took a size from the banner inside the wrap-content
        // container.
        assertTrue(first.getWidth() > 0);
        assertTrue(heard.contains("loaded"));
    }

    @Test
    public void promoBannerShowsItsImage() throws Exception {
        String base = servePng("/promo.png");
        // The promo unit's target_txt asset is a JSON list with one banner entry whose image url
        // points at the local server.
        MobileAds.serveNativeAssets("/6499/example/promo_banner", Collections.singletonMap("target_txt",
                "[{\"rank\":1,\"frequency\":9999,\"store_id\":\"com.example.promo\",\"type\":\"banner\","
                        + "\"gif_download_url\":\"" + base + "/promo.png\"}]"));
        BannerAds ads = showBanner("DFP_CUSTOM_PROMO-/6499/example/promo_banner|10063170");
        waitUntil(() -> shownBanner(ads) instanceof ImageView);
        assertNotNull(((ImageView) shownBanner(ads)).getDrawable());
    }

    @Test
    public void failingUnitGivesWayToTheNextAndAClickedOneToTheNextOnResume() {
        // The first unit has an empty DFP id, so it must fail with no fill and let the AdMob units
        // load in turn.
        BannerAds ads = showBanner("DFP-,ADMOB-ca-app-pub-3940256099942544/1,ADMOB-ca-app-pub-3940256099942544/2");
        waitUntil(() -> shownBanner(ads) instanceof AdView);
        assertTrue(heard.contains("failed NETWORK_NO_FILL"));
        // Waits until exactly two loaded events have been heard.
        waitUntil(() -> heard.stream().filter("loaded"::equals).count() == 2);

        View clicked = shownBanner(ads);
        // A click must report clicked and take the banner out of its container.
        clicked.performClick();
        assertTrue(heard.contains("clicked"));
        waitUntil(() -> clicked.getParent() == null);
        // After a pause and a resume, a different AdView must take the clicked one's place.
        controller.pause().resume();
        waitUntil(() -> shownBanner(ads) instanceof AdView && shownBanner(ads) != clicked);
    }
}
