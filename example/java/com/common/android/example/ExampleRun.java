/*
 * A single Robolectric test builds MainActivity and runs every example in turn against that one
 * activity and application. It first prints what the SDK's init left behind, then round-trips
 * values through preferences and a file. Next it hands the activity to the IAP, banner,
 * full-screen ads, plugins, more and custom-event examples in a fixed order. print, waitFor and
 * serveArt are the helpers the other examples share: one output line per job, a real-time wait
 * that keeps draining the main looper, and a local image server.
 */
package com.common.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CountryCodeUtil;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Runs the example app in Robolectric, the host here, and prints one line for each job with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    static void print(String job, Object result) {
        // Output reads "[example] job: result". The result goes through string concatenation, so
        // null prints as "null".
        System.out.println("[example] " + job + ": " + result);
    }

    static void waitFor(long millis) {
        // Bounded by wall-clock time, not looper time. Each round runs what is already due on the
        // main looper without moving its clock, then sleeps 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of failing the caller.
                return;
            }
        }
    }

    /** A server on 127.0.0.1 that answers each path with that image of example/resources/art, the stand-in art. */
    static HttpServer serveArt() throws IOException {
        // Port 0 lets the system choose a free port, which callers read from getAddress(). A
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] png;
            // The request path is appended to "/art", so "/promo.png" is read as the classpath
            // resource "/art/promo.png".
            try (InputStream in = ExampleRun.class.getResourceAsStream("/art" + exchange.getRequestURI().getPath())) {
                png = in.readAllBytes();
            }
            // The full length is known before sending, so the response uses that fixed length.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void run() {
        // setup() runs create, start and resume, so onCreate has already initialized the SDK when
        // the prints below run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(300);
        print("start", "application=" + MkSDK.getInstance().getApplication().getClass().getSimpleName()
                + ", main activity=" + (CustomActivityManager.getInstance().getMainActivity() == activity)
                + ", session=" + BaseApplication.appSessionNum
                + ", files dir=" + BaseInternalManager.APP_FILES_DIR);
        BaseInternalManager.saveLocalValueToSP("example_key", "saved in preferences");
        print("local value (preferences)", BaseInternalManager.getLocalValueFromSP("example_key"));
        BaseInternalManager.saveLocalValueToFile("example_file", "saved in a file");
        // The wait gives the file save time to finish before it is read back.
        waitFor(300);
        print("local value (file)", BaseInternalManager.getLocalValueFromFile("example_file"));
        print("country code", CountryCodeUtil.getCode());
        print("ANR watchdog state", BaseApplication.checkWatchDogState());
        IapExample.run(activity);
        BannerExample.run(activity);
        AdsExample.run(activity);
        // the ad pages have closed: the host comes back to the front
        controller.pause().resume();
        PluginsExample.run(activity);
        MoreExample.run(activity);
        PluginsExample.runMintegralAndAppLovin(activity);
        CustomEventsExample.run(activity);
        // Pausing and stopping the only activity moves the app to the background before
        // isAppBackground() is asked.
        controller.pause().stop();
        print("app in background", CustomActivityManager.getInstance().isAppBackground());
    }
}
