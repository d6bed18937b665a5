/*
 * Tests that the more-games feature downloads the icons and button image named in a saved remote
 * config from a local HTTP server, and reports them to its listener. Duplicate apps are skipped,
 * and files already on disk are reused without new requests. A 404 for an icon means nothing is
 * written for it and the listener is not called. setUp writes an 8x8 PNG, starts a server that
 * serves it and counts requests, and inits the SDK. Each test saves a config before creating the
 * feature.
 */
package com.common.android.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.common.android.ads.AdsManager;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.MkSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MoreGamesTest {

    private HttpServer server;
    /**
     * The server handler runs on its own thread, so the request count is atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final ByteArrayOutputStream png = new ByteArrayOutputStream();
    private String base;
    private Activity activity;
    /**
     * Counts onMoreGameIconDowloaded calls. It is read only after the main looper has been idled.
     */
    private int downloaded;

    private final MoreGameListener listener = new MoreGameListener() {
        @Override
        public void onMoreGameIconDowloaded() {
            downloaded++;
        }

        @Override
        public void onMoreGameDidAppeared() {
        }

        @Override
        public void onMoreGameDidDisappeared() {
        }
    };

    @Before
    public void setUp() throws Exception {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which base then reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A path containing "missing" gets 404. A length of -1 means the response has no body.
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                if (found) {
                    os.write(png.toByteArray());
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MkSDK.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    private void saveConfig(String... icons) throws InterruptedException {
        StringBuilder apps = new StringBuilder();
        for (String icon : icons) {
            // Builds one app entry per icon, separated by commas. For example, "icon0.png" gives
            // the icon URL base + "icon0.png" and the store id com.example.icon0.
            apps.append(apps.length() > 0 ? "," : "").append("{\"icon\":\"").append(base).append(icon)
                    .append("\",\"store_id\":\"com.example.").append(icon.replace(".png", "")).append("\"}");
        }
        BaseInternalManager.saveLocalValueToFile(activity, "aliyun_remote_config",
                "{\"more_games\":{\"apps\":[" + apps + "],\"btn_img\":\"" + base + "btn.png\"}}");
        // Waits until AdsManager returns the saved remote config, so MoreGames is created only
        // once the config can be read.
        waitUntil(() -> AdsManager.getInstance().getAliYunRemoteConfig() != null);
    }

    // where the SDK keeps a downloaded image
    private File fileOf(String name) {
        // Files are named by the MD5 of the full download URL plus ".png", so each URL maps to its
        // own file.
        return new File(BaseInternalManager.APP_FILES_DIR, MD5Util.encodeByMD5(base + name) + ".png");
    }

    /**
     * Makes up to 500 rounds of idling and sleeping 20 ms, about 10 s. An interrupt propagates to
     * the test as an exception.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void moreGamesReportsItsIconsDownloaded() throws Exception {
        // a duplicate app is left out
        saveConfig("icon0.png", "icon0.png", "icon1.png");
        MoreGamesJni.setup(activity, 32);
        MoreGamesJni.getInstance().setListener(listener);
        waitUntil(() -> downloaded > 0);
        // All the icons together produce one listener call, not one call per icon.
        assertEquals(1, downloaded);
        // the game reads where the icons and the button are
        MoreGamesReultBean result = MoreGamesJni.getInstance().getResultBean();
        // The duplicate icon0 entry was dropped, so two icons remain, in config order.
        assertEquals(2, result.DownloadedIconsPath.size());
        assertEquals(fileOf("icon0.png").getAbsolutePath(), result.firstAppIconPath);
        assertEquals(fileOf("icon1.png").getAbsolutePath(), result.DownloadedIconsPath.get(1));
        assertEquals(png.size(), new File(result.firstAppIconPath).length());
        assertEquals(png.size(), new File(result.DownloadedIconsPath.get(1)).length());
        waitUntil(() -> result.buttonImagePath != null);
        assertEquals(fileOf("btn.png").getAbsolutePath(), result.buttonImagePath);
        assertEquals(png.size(), new File(result.buttonImagePath).length());
        // Three requests in all: icon0, icon1 and btn. The duplicate icon0 entry was never
        // fetched.
        assertEquals("each icon and the button once", 3, requests.get());

        // a second load takes the icons already on disk
        int served = requests.get();
        new MoreGames(activity).setListener(listener);
        waitUntil(() -> downloaded > 1);
        assertEquals(2, downloaded);
        // The second instance finds every file on disk, so it notifies the listener again without
        // any new request.
        assertEquals(served, requests.get());
    }

    @Test
    public void aMissingIconMeansNotDownloaded() throws Exception {
        saveConfig("icon2.png", "missing.png");
        new MoreGames(activity).setListener(listener);
        // Three requests are expected: icon2, missing.png and the button image.
        waitUntil(() -> requests.get() == 3);
        // The sleep and the extra idle give a late callback time to arrive, so the assertion of
        // zero is not made too early.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloaded);
        assertEquals(png.size(), fileOf("icon2.png").length());
        // icon2 is still saved in full, but nothing is written for the icon that returned 404.
        assertFalse(fileOf("missing.png").exists());
    }
}
