/*
 * Runs several SDK services in sequence against one activity. Real-name verification goes to a
 * local server whose port is written into the app's meta-data. After that come the user database,
 * image sharing with one target app registered in the package manager and one absent, anonymous
 * sign-in, and the more-games feature fed through the cached remote config. Asynchronous steps are
 * followed by bounded polls that drain the main looper until a callback sets a flag or a value
 * appears, so a silent service costs at most the poll's length.
 */
package com.common.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.alicloudapi.market.idenauthen.IdenAuthenServer;
import com.common.android.ads.AdsManager;
import com.common.android.auth.AuthHelper;
import com.common.android.auth.AuthListener;
import com.common.android.base.BaseInternalManager;
import com.common.android.beans.AliYunRemoteConfig;
import com.common.android.moregame.MoreGameListener;
import com.common.android.moregame.MoreGamesJni;
import com.common.android.moregame.MoreGamesReultBean;
import com.common.android.realname.RealNameUser;
import com.common.android.realname.UserDatabase;
import com.common.android.realname.utils.RealNameApiHelper;
import com.common.android.realname.utils.RealNameUtils;
import com.common.android.system.Share;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

/** Real-name verification, the user database, share, sign-in and more games. */
class MoreExample {

    static void run(MainActivity activity) {
        // real-name verification through the local stand-in, on a free port: the manifest's RealNameVerifyServer
        // meta-data is pointed at it here
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // The server is built with the same API code the verify calls send.
        IdenAuthenServer server = new IdenAuthenServer(RealNameUtils.getAliApiCode());
        try {
            // start(0) binds a free port and returns it. The meta-data is pointed there before any
            // verify runs.
            metaData.putString("RealNameVerifyServer", "http://127.0.0.1:" + server.start(0));
            // Three name and ID pairs, each verified in turn, with the outcome printed per pair.
            verify("李四", "11010519491231002X");
            verify("李四", "110105194912310021");
            verify("张三", "110000199905060000");
        } catch (Exception e) {
            ExampleRun.print("real-name verification", "stand-in server not started: " + e);
        } finally {
            // Runs even when start() throws, so the server is always stopped.
            server.stop();
        }

        // user database
        UserDatabase db = new UserDatabase(activity);
        RealNameUser user = new RealNameUser();
        user.setUid("example-uid");
        user.setRealName("李四");
        user.setID("11010519491231002X");
        user.setAge(76L);
        user.setFirstInTime(System.currentTimeMillis());
        user.setActiveDate("20261210");
        user.setDailyActiveTime(0L);
        user.setTotalActiveTime(0L);
        // Deleting first leaves one row for this uid when the insert runs, even if an earlier row
        // with that uid exists.
        db.deleteByUUID("example-uid");
        db.insertUser(user);
        // 20 * 60000 = 1,200,000 ms, i.e. 20 minutes, for both the daily and the total time.
        db.updateUserDailyActiveTime(20 * 60000L, "example-uid");
        db.updateUserTotalActiveTime(20 * 60000L, "example-uid");
        db.updateUserActiveDate("20261211", "example-uid");
        // The lookup goes by ID number, not uid, so the print shows the updates made by uid were
        // stored on the same row.
        RealNameUser found = db.queryUserByPersonalID("11010519491231002X");
        ExampleRun.print("user database", "name=" + found.getRealName() + ", uid=" + found.getUid()
                + ", active date=" + found.getActiveDate() + ", daily ms=" + found.getDailyActiveTime()
                + ", total ms=" + found.getTotalActiveTime());
        db.close();

        // share: Instagram "installed" on this Robolectric host, Pinterest not
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its launcher filter make the package manager report the app as
        // installed and launchable.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        Share.getInstance(activity).shareImageTo(Share.SHARE_APP_CODE_INSTAGRAM, new byte[]{1, 2, 3}, "my picture", "");
        // The intent is taken from the for-result queue, since the share was started for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ExampleRun.print("share image to Instagram", "started " + started.getPackage() + " with " + started.getParcelableExtra(Intent.EXTRA_STREAM));
        // This target has no activity registered, and the dialog read below is the expected
        // result.
        Share.getInstance(activity).shareImageTo(Share.SHARE_APP_CODE_PINTEREST, new byte[]{1, 2, 3}, "my picture", "");
        // Lets the dialog shown through the main looper appear before the latest dialog is read.
        ExampleRun.waitFor(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ExampleRun.print("share image to Pinterest (not installed)", "dialog: " + shadowOf(dialog).getMessage());
        // Dismissed so the dialog does not stay open.
        dialog.dismiss();

        // sign-in
        AuthHelper.getInstance().signInAnonymously(new AuthListener() {
            @Override
            public void onSignInSuccess() {
                ExampleRun.print("anonymous sign-in", "success");
            }

            @Override
            public void onSignInFailed() {
                ExampleRun.print("anonymous sign-in", "failed");
            }
        });

        moreGames(activity);
    }

    private static void moreGames(MainActivity activity) {
        HttpServer iconServer = null;
        try {
            // a local server for the icons named in the more_games config
            iconServer = ExampleRun.serveArt();
            String base = "http://127.0.0.1:" + iconServer.getAddress().getPort() + "/";
            // more_games goes into the cached remote config (kept with what is already there)
            String cached = BaseInternalManager.getLocalValueFromFile("aliyun_remote_config");
            // An empty or missing cache starts a new object instead of parsing.
            JsonObject config = TextUtils.isEmpty(cached) ? new JsonObject() : JsonParser.parseString(cached).getAsJsonObject();
            config.add("more_games", JsonParser.parseString("{\"apps\":[{\"icon\":\"" + base + "game1.png\",\"store_id\":\"com.example.game1\"},"
                    + "{\"icon\":\"" + base + "game2.png\",\"store_id\":\"com.example.game2\"}],\"btn_img\":\"" + base + "button.png\"}"));
            BaseInternalManager.saveLocalValueToFile("aliyun_remote_config", config.toString());
            // the save runs on the pool: read the config once a try, as a read during the save finds no file
            for (int i = 0; i < 100; i++) {
                AliYunRemoteConfig remote = AdsManager.getInstance().getAliYunRemoteConfig();
                if (remote != null && remote.moreGames != null) {
                    break;
                }
                ExampleRun.waitFor(50);
            }

            MoreGamesJni.setup(activity, 32);
            // A one-element array lets the anonymous listener set the flag from inside its method.
            final boolean[] downloaded = new boolean[1];
            MoreGamesJni.getInstance().setListener(new MoreGameListener() {
                @Override
                public void onMoreGameIconDowloaded() {
                    downloaded[0] = true;
                }

                @Override
                public void onMoreGameDidAppeared() {
                }

                @Override
                public void onMoreGameDidDisappeared() {
                }
            });
            // Waits up to 200 × 50 ms, about 10 s, for the icon callback.
            for (int i = 0; i < 200 && !downloaded[0]; i++) {
                ExampleRun.waitFor(50);
            }
            ExampleRun.print("more games", downloaded[0] ? "onMoreGameIconDowloaded: 2 icons downloaded" : "icons not downloaded");
            // the game reads where the icons and the button are
            MoreGamesReultBean result = MoreGamesJni.getInstance().getResultBean();
            // The button path is polled on its own, since it may be filled after the icons.
            for (int i = 0; i < 100 && result.buttonImagePath == null; i++) {
                ExampleRun.waitFor(50);
            }
            ExampleRun.print("more games icons", result.DownloadedIconsPath);
            ExampleRun.print("more games button", result.buttonImagePath);
        } catch (IOException e) {
            ExampleRun.print("more games", "icon server not started: " + e);
        } finally {
            // Null when serveArt() threw, in which case there is nothing to stop.
            if (iconServer != null) {
                iconServer.stop(0);
            }
        }
    }

    private static void verify(final String name, final String idNo) {
        // The flag is set by either callback. The poll below waits up to 100 × 50 ms, about 5 s,
        // and then returns even without an answer, so the next verify still runs.
        final String job = "real-name verify " + idNo;
        final boolean[] answered = new boolean[1];
        RealNameApiHelper.verify(RealNameUtils.getAliApiCode(), name, idNo, new RealNameApiHelper.RealNameVerifyListener() {
            @Override
            public void onRealNameVerifyPassed(RealNameApiHelper.VerifiedRealNameUser user) {
                ExampleRun.print(job, "passed, age=" + user.age + ", sex=" + user.sex + ", birthday=" + user.birthday);
                answered[0] = true;
            }

            @Override
            public void onRealNameVerifyFailed(RealNameApiHelper.VerifiedRealNameUser user) {
                ExampleRun.print(job, "failed, respCode=" + user.respCode);
                answered[0] = true;
            }
        });
        for (int i = 0; i < 100 && !answered[0]; i++) {
            ExampleRun.waitFor(50);
        }
    }
}
