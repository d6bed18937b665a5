/*
 * Robolectric tests for the real-name check and the local user store. Each test starts with an
 * empty meta-data Bundle installed as the app's own, and with MkSDK initialised on a fresh
 * activity. The verify tests set "RealNameVerifyServer" and "RealNameVerifyAppCode" in that bundle
 * and point them at a local server. They then drive RealNameApiHelper.verify through the blocking
 * verify helper. The last test checks UserDatabase lookups and play-time counters.
 */
package com.common.android.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.alicloudapi.market.idenauthen.IdenAuthenServer;
import com.common.android.base.application.BaseApplication;
import com.common.android.realname.utils.RealNameApiHelper;
import com.common.android.realname.utils.RealNameApiHelper.VerifiedRealNameUser;
import com.common.android.realname.utils.RealNameUtils;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RealNameTest {

    /**
     * setUp installs this bundle as the package's meta-data. Keys are added only after MkSDK.init,
     * so the tests expect the SDK to read them at call time.
     */
    private Bundle metaData;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        metaData = new Bundle();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MkSDK.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    /** Runs verify and returns "passed"/"failed" + the answer. */
    private static Object[] verify(String name, String idNo) throws InterruptedException {
        // Slot 0 gets which callback ran and slot 1 its user; an array lets the anonymous listener
        // write back to an effectively final local.
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        RealNameApiHelper.verify(RealNameUtils.getAliApiCode(), name, idNo, new RealNameApiHelper.RealNameVerifyListener() {
            @Override
            public void onRealNameVerifyPassed(VerifiedRealNameUser user) {
                result[0] = "passed";
                result[1] = user;
                done.countDown();
            }

            @Override
            public void onRealNameVerifyFailed(VerifiedRealNameUser user) {
                result[0] = "failed";
                result[1] = user;
                done.countDown();
            }
        });
        // the main looper keeps running while the answer comes on a worker thread
        for (int i = 0; i < 500 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("answered", 0, done.getCount());
        return result;
    }

    @Test
    public void verifyAsksTheServiceAtTheConfiguredAddress() throws Exception {
        IdenAuthenServer server = new IdenAuthenServer("code-1");
        int port = server.start(0);
        try {
            metaData.putString("RealNameVerifyServer", "http://127.0.0.1:" + port);
            metaData.putString("RealNameVerifyAppCode", "code-1");

            Object[] passed = verify("李四", "11010519491231002X");
            VerifiedRealNameUser user = (VerifiedRealNameUser) passed[1];
            assertEquals("passed", passed[0]);
            assertEquals("李四", user.name);
            assertEquals("19491231", user.birthday);
            assertEquals("F", user.sex);
            assertEquals(String.valueOf(Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears()), user.age);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse("personal data kept out of the log", item.msg.contains("11010519491231002X"));
            }

            Object[] failed = verify("李四", "110105194912310021");
            assertEquals("a bad check digit fails", "failed", failed[0]);
            assertEquals("0001", ((VerifiedRealNameUser) failed[1]).respCode);
        } finally {
            server.stop();
        }
    }

    @Test
    public void verifyFailsWithoutAReadableAnswer() throws Exception {
        IdenAuthenServer server = new IdenAuthenServer("code-1");
        int port = server.start(0);
        metaData.putString("RealNameVerifyServer", "http://127.0.0.1:" + port);
        metaData.putString("RealNameVerifyAppCode", "wrong-code");
        // the service refuses the code with 401
        assertEquals("failed", verify("李四", "11010519491231002X")[0]);
        // Once stopped, nothing listens on the port, so the request cannot connect at all.
        server.stop();
        assertEquals("no service: failed", "failed", verify("李四", "11010519491231002X")[0]);

        // Answers 200 with HTML on every path, as a network sign-in page would, so only the body
        // shows it is not the service.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html>sign in to the network</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        try {
            metaData.putString("RealNameVerifyServer", "http://127.0.0.1:" + portal.getAddress().getPort());
            assertEquals("a page that is not JSON: failed", "failed", verify("李四", "11010519491231002X")[0]);
        } finally {
            portal.stop(0);
        }
    }

    @Test
    public void testerIdentityAnswersWithoutTheService() throws Exception {
        // an app that declares no meta-data at all
        Application app = RuntimeEnvironment.getApplication();
        // Null instead of the empty bundle from setUp, so no meta-data object exists for the SDK
        // to read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertFalse(RealNameUtils.isSandboxForRealNameVerify());
        assertEquals("https://idenauthen.market.alicloudapi.com", RealNameUtils.getRealNameVerifyServer());
        Object[] adult = verify("张三", "110000199905060000");
        assertEquals("passed", adult[0]);
        assertEquals("20", ((VerifiedRealNameUser) adult[1]).age);
        // The same number with another name gives 10 instead of 20, so the expected age follows
        // the name, not the birth date in the number.
        assertEquals("10", ((VerifiedRealNameUser) verify("王五", "110000199905060000")[1]).age);
    }

    @Test
    public void userDatabaseKeepsUsersAndTheirPlayTime() {
        UserDatabase db = new UserDatabase(RuntimeEnvironment.getApplication());
        RealNameUser user = new RealNameUser();
        user.setUid("u1");
        user.setNickName("nick");
        user.setRealName("李四");
        user.setID("11010519491231002X");
        user.setAge(20L);
        user.setFirstInTime(1000L);
        user.setActiveDate("20261210");
        user.setDailyActiveTime(0L);
        user.setTotalActiveTime(0L);
        db.insertUser(user);
        // The same object is changed and inserted again, so the test relies on insertUser taking
        // its values at call time.
        user.setUid("u2");
        user.setRealName("王五");
        user.setID("440304201006151235");
        user.setAge(16L);
        db.insertUser(user);

        assertEquals("u1", db.queryUserByPersonalID("11010519491231002X").getUid());
        assertEquals(Long.valueOf(16), db.queryUserByRealName("王五").getAge());
        assertEquals("李四,王五", db.queryUserRealNames());
        user.setNickName("renamed");
        db.updateUser(user);
        assertEquals("renamed", db.queryUserByUUID("u2").getNickName());
        assertNull(db.queryUserByUUID("nobody"));

        // Daily updates of 60000 and 30000 read back as 90000, so the daily time is added to; the
        // total gets 90000 in one call.
        db.updateUserDailyActiveTime(60000L, "u1");
        db.updateUserDailyActiveTime(30000L, "u1");
        db.updateUserTotalActiveTime(90000L, "u1");
        assertEquals(Long.valueOf(90000), db.queryUserDailyActiveTime("u1"));
        assertEquals(Long.valueOf(0), db.queryUserDailyActiveTime("u2"));

        // Storing the date already held keeps the daily time; a new date resets it to 0 while the
        // total stays 90000.
        db.updateUserActiveDate("20261210", "u1");
        assertEquals("the same day keeps the daily time", Long.valueOf(90000), db.queryUserDailyActiveTime("u1"));
        db.updateUserActiveDate("20261211", "u1");
        RealNameUser rolled = db.queryUserByUUID("u1");
        assertEquals("20261211", rolled.getActiveDate());
        assertEquals("a new day resets the daily time", Long.valueOf(0), rolled.getDailyActiveTime());
        assertEquals(Long.valueOf(90000), rolled.getTotalActiveTime());

        db.deleteByUUID("u2");
        assertNull(db.queryUserByRealName("王五"));
        db.close();
    }
}
