/*
 * Keeps one shared instance that tracks activity state for the process. It holds weak references
 * to the top and main activities, the class name of the last paused activity, and the
 * manifest-declared activity names that load as real Activity subclasses. It also keeps a
 * started-activity counter for background checks and the Application. The
 * filterAllInAppActivities() scan fills the name list asynchronously, and setPausedActivity() must
 * record the outgoing activity before resumeFromInAppActivity() can tell whether a resume came
 * from inside the app. destroy() drops the instance, so the next getInstance() starts from empty
 * state.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomActivityManager {

    private static final String TAG = "CustomActivityManager";

    /**
     * This is a weak reference so the manager does not keep a finished activity alive; get() may
     * return null once it is collected.
     */
    private WeakReference<Activity> topActivity;

    /**
     * The field is volatile because the pool task in filterAllInAppActivities replaces it while
     * other threads read it. It stays empty until that scan completes.
     */
    private volatile List<String> inAppActivities = new ArrayList<>();

    private String lastActivityName;

    private static CustomActivityManager customActivityManager;

    private CustomActivityManager() {

    }

    /**
     * The instance is created lazily, and the check is repeated under the class lock. The same
     * instance is returned until destroy() clears it.
     */
    public static CustomActivityManager getInstance() {
        if (customActivityManager == null) {
            synchronized (CustomActivityManager.class) {
                if (customActivityManager == null) {
                    customActivityManager = new CustomActivityManager();
                }
            }
        }
        return customActivityManager;
    }

    public Activity getTopActivity() {
        if (topActivity != null) {
            return topActivity.get();
        }
        return null;
    }

    /**
     * 是否忽略 onResume 的标记
     */
    private boolean bIgnoreResume = false;

    /**
     * Only the class name is stored, not the activity. The argument must be non-null, and each
     * call overwrites the previous name.
     */
    public void setPausedActivity(Activity pausedActivity) {
        this.lastActivityName = pausedActivity.getComponentName().getClassName();
        TLog.d(TAG, "Current activity is changed,pre-activity name = " + lastActivityName);
    }

    /**
     * With no name recorded, resumeFromInAppActivity returns false whenever the in-app list is
     * non-empty.
     */
    public void clearRecord() {
        this.lastActivityName = null;
    }

    public boolean isIgnoreResume() {
        return this.bIgnoreResume;
    }

    public void setWillIgnoreResumeFlag(boolean ignoreResume) {
        this.bIgnoreResume = ignoreResume;
    }

    /**
     * The argument must be non-null because its component name is logged first. The new reference
     * replaces any previous one.
     */
    public void setTopActivity(Activity activity) {
        TLog.d(TAG, "Current activity name =====> " + activity.getComponentName().getClassName());
        topActivity = new WeakReference<>(activity);
    }

    private WeakReference<Activity> mainActivity;

    public void setMainActivity(Activity activity) {
        this.mainActivity = new WeakReference<>(activity);
    }

    public Activity getMainActivity() {
        if (this.mainActivity != null)
            return this.mainActivity.get();
        return null;
    }

    /**
     * This is an identity comparison. A null argument matches only when the stored reference has
     * already been cleared.
     */
    public boolean isMainActivity(Activity activity) {
        return this.mainActivity != null && this.mainActivity.get() == activity;
    }

    public boolean resumeFromInAppActivity(Activity activity) {
        TLog.d(TAG, "Call resumeFromInAppActivity");
        boolean bResumedFromInApp = false;
        if (activity == null) {
            return false;
        }
        // Before the scan has filled the list, the method falls back to asking whether the resumed
        // activity is the main one.
        if (inAppActivities.isEmpty()) {
            return isMainActivity(activity);
        }
        TLog.d(TAG, "Call resumeFromInAppActivity: checking...");
        // It works on a copy so the shared list is never modified. Removing the resumed activity's
        // own name means pausing and resuming the same activity does not count. For example, with
        // the list [Main, Settings], resuming Main after Settings paused gives true, while
        // resuming Main after Main paused gives false.
        List<String> clone = new ArrayList<>(inAppActivities);

        List<String> resumed = new ArrayList<>();
        TLog.d(TAG, "Call resumeFromInAppActivity: param  =====> " + activity.getComponentName().getClassName());
        resumed.add(activity.getComponentName().getClassName());
        clone.removeAll(resumed);
        TLog.d(TAG, "lastActivityName  =====> " + lastActivityName);
        if (!TextUtils.isEmpty(lastActivityName)) {
            bResumedFromInApp = clone.contains(lastActivityName);
        }
        TLog.d(TAG, "Call resumeFromInAppActivity: bResumedFromInApp =====> " + bResumedFromInApp);
        return bResumedFromInApp;
    }

    public String getLastActivityName() {
        return this.lastActivityName;
    }

    /**
     * This flag is set only after the scan finishes, so a scan that found no activities is not
     * repeated.
     */
    private volatile boolean isChecked = false;

    public void filterAllInAppActivities(final Context context) {
        if (inAppActivities.isEmpty() && !isChecked) {
            TLog.i(TAG, "filterAllInAppActivities ...");
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                // The whole list reference is swapped in at once, so readers see either the old
                // empty list or the completed result.
                inAppActivities = getActivitiesClass(context,
                        context.getPackageName());
                isChecked = true;
                TLog.i(TAG, "filterAllInAppActivities finished!");
            });
        }
    }

    /**
     * The method reads the package's declared activities and keeps the names whose class loads
     * through Class.forName and extends Activity. Loading a class runs its static initializers. An
     * unknown package name yields an empty list.
     */
    public static final List<String> getActivitiesClass(Context context, String packageName) {
        List<String> activities = new ArrayList<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);

            if (packageInfo.activities != null) {
                TLog.d(TAG, "Found " + packageInfo.activities.length + " activity in the AndrodiManifest.xml");

                for (ActivityInfo activity : packageInfo.activities) {
                    Class<?> clsActivity;
                    try {
                        clsActivity = Class.forName(activity.name);
                        if (Activity.class.isAssignableFrom(clsActivity)) {
                            activities.add(activity.name);
                            TLog.d(TAG, activity.name + "...OK");
                        }
                    } catch (ClassNotFoundException e) {
                        TLog.d(TAG, "Class Not Found:" + activity.name);
                    }
                }

                TLog.d(TAG, "Filter out, left " + activities.size() + " activity," + Arrays.toString(activities.toArray()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return activities;
    }

    private Application mApplication;

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }

    /**
     * The context is looked up from the stored Application first, then the main activity, then the
     * top activity, and null is returned if none is available.
     */
    public Context getApplicationContext() {
        if (getApplication() != null) {
            return getApplication().getApplicationContext();
        } else if (getMainActivity() != null) {
            return getMainActivity().getApplicationContext();
        } else if (getTopActivity() != null) {
            return getTopActivity().getApplicationContext();
        }
        return null;
    }

    /**
     * The count goes up and down through addActivityCounter and releaseActivityCounter.
     * isAppBackground reports true only while it is exactly zero.
     */
    private int mActivityCount = 0;

    public void addActivityCounter() {
        mActivityCount++;
        TLog.d("TActivity", "mActivityCount = " + mActivityCount);
    }

    public void releaseActivityCounter() {
        mActivityCount--;
        TLog.d("TActivity", "mActivityCount = " + mActivityCount);
    }

    public boolean isAppBackground() {
        return mActivityCount == 0;
    }


    /**
     * This empties the current instance's list and discards the instance. The next getInstance()
     * builds a fresh one whose scan flag is false, so filterAllInAppActivities can scan again.
     */
    public static void destroy() {
        if (customActivityManager != null) {
            customActivityManager.inAppActivities.clear();
        }
        customActivityManager = null;
    }

}
