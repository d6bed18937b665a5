/*
 * Robolectric tests for Share.shareImageTo. A target counts as installed once an activity with a
 * MAIN/LAUNCHER filter is registered for its package on the shadow package manager. The image then
 * goes out in an intent started for result, while a missing target brings a dialog whose positive
 * button opens the store page. The second test checks which activity the share starts from, and
 * that nothing starts when the share folder can't be made.
 */
package com.common.android.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.common.android.base.application.BaseApplication;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ShareTest {

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
        BaseInternalManager.APP_FILES_DIR = null;
    }

    @Test
    public void shareStartsTheInstalledAppOrOffersTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MkSDK.getInstance().init(activity);
        // Instagram is installed, Pinterest is not
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter makes this package resolvable as a launchable app; the second target
        // below gets no entry and so counts as missing.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, launcher);

        Share share = Share.getInstance(activity);
        byte[] image = {1, 2, 3};
        share.shareImageTo(Share.SHARE_APP_CODE_INSTAGRAM, image, "my picture", "subject");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(161, started.requestCode);
        assertEquals("com.instagram.android", started.intent.getPackage());
        assertEquals("image/*", started.intent.getType());
        assertEquals("my picture", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra is read back as a file path, so a file Uri is expected; the file must
        // end in .jpg and hold exactly the bytes passed in.
        File file = new File(((Uri) started.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("jpg", file.getName().substring(file.getName().lastIndexOf('.') + 1));
        assertTrue(java.util.Arrays.equals(image, Files.readAllBytes(file.toPath())));

        share.shareImageTo(Share.SHARE_APP_CODE_PINTEREST, image, "my picture", "subject");
        // Main-looper tasks are run here and after the click, so a dialog or activity start queued
        // there has happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Client App detected. Go to download now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store page is a market Uri carrying the missing package's id.
        assertEquals(Uri.parse("market://details?id=com.pinterest"), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Same registration as in the first test, for any package, with an activity named after it.
     */
    private static void install(Activity activity, String pkg) {
        ComponentName app = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
    }

    @Test
    public void shareGoesToTheEmailAppFromTheCurrentActivityAndNotWithoutItsFile() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        MkSDK.getInstance().init(first.get());
        Share.getInstance(first.get());
        // MkSDK was initialised with this first activity, which is then destroyed; the share is
        // expected on the newer activity last given to getInstance.
        first.pause().stop().destroy();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        install(activity, "com.google.android.gm");

        // the share folder can't be made: nothing is started with a missing file
        File notAFolder = new File(Environment.getExternalStorageDirectory(), "share");
        // A plain file named "share" in external storage occupies the path a folder of that name
        // needs.
        assertTrue(notAFolder.createNewFile());
        Share.getInstance(activity).shareImageTo(Share.SHARE_APP_CODE_EMAIL, new byte[]{1}, "my picture", "subject");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With the file gone the folder can be made and the share goes out.
        notAFolder.delete();
        Share.getInstance(activity).shareImageTo(Share.SHARE_APP_CODE_EMAIL, new byte[]{1}, "my picture", "subject");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gm", started.intent.getPackage());
        // The subject argument arrives as EXTRA_SUBJECT, while the first test reads the text from
        // EXTRA_TEXT.
        assertEquals("subject", started.intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
