/*
 * Watches for main-thread hangs with ANRWatchDog and records them in Firebase Crashlytics.
 * initReporter only installs a ReporterListener on BaseApplication, and the watchdog starts only
 * when that listener's OnInitReporterSDKs is called. Until OnKeepRunningAnrWatchDog sets a running
 * state, detected ANRs are cached. Once it is set to keep running, the cache plus the next ANR are
 * merged into one exception and reported, while state 0 makes the ANR listener do nothing.
 * OnReleaseAnrWatchDog stops the watchdog and drops the cache.
 */
package com.common.android.base;

import android.app.Application;

import com.common.android.base.application.BaseApplication;
import com.common.android.utils.TLog;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MkAnrReporter {
    private static final String TAG = "MkAnrReporter";

    private boolean bInited = false;
    /**
     * Stores an InitState ordinal so OnInitState can return it as a plain int.
     */
    private int mInitializeState;

    private static MkAnrReporter instance = null;
    private ANRWatchDog mAnrWatchDog;
    private CopyOnWriteArrayList<ANRError> mAnrErrorsList = new CopyOnWriteArrayList<>();
    /**
     * -1 means undecided and caches errors, 1 means report them, 0 means ignore them.
     */
    private int mAnrWatchDogRunningState = -1;

    /**
     * Lazily creates the shared instance, checking null again inside the lock so two threads do
     * not both construct it.
     */
    public static MkAnrReporter getInstance() {
        if (instance == null) {
            synchronized (MkAnrReporter.class) {
                if (instance == null) {
                    instance = new MkAnrReporter();
                }
            }
        }
        return instance;
    }

    public MkAnrReporter() {
        this.mInitializeState = InitState.NOT_INITIALIZED.ordinal();
    }

    public enum InitState {
        NOT_INITIALIZED,
        INITIALIZING,
        INITIALIZED,
    }

    public void initReporter() {
        BaseApplication.setReporterListener(new BaseApplication.ReporterListener() {

            @Override
            public int OnInitState() {
                return mInitializeState;
            }

            @Override
            public void OnInitReporterSDKs(Application application) {
                // The Reporters Init
                mInitializeState = InitState.INITIALIZING.ordinal();

                TLog.d(TAG, "initReporterSDKs: AnrWatchDog & ACRA SDK");
                initAnrWatchDog();

                bInited = true;
                mInitializeState = InitState.INITIALIZED.ordinal();
            }

            @Override
            public void OnKeepRunningAnrWatchDog(boolean runInAnyway) {
                mAnrWatchDogRunningState = runInAnyway ? 1 : 0;
            }

            @Override
            public void OnReleaseAnrWatchDog() {
                shutdownAnrWatchDog();
            }
        });
    }

    private void initAnrWatchDog() {
        if (mAnrWatchDog == null) {
            // Ignoring the debugger makes ANRs count even while one is attached, and only the main
            // thread's stack is captured in each error.
            mAnrWatchDog = new ANRWatchDog()
                    .setIgnoreDebugger(true)
                    .setReportMainThreadOnly()
                    .setANRListener(error -> {
                        if (mAnrWatchDogRunningState == -1) {
                            mAnrErrorsList.add(error);
                            // The sixth cached error, while still undecided, stops the watchdog
                            // and clears the cache.
                            if (mAnrErrorsList.size() > 5) {
                                shutdownAnrWatchDog();
                            }
                        } else if (mAnrWatchDogRunningState == 1){
                            // With errors A and B cached and C arriving, the report's stack is A's
                            // frames, a separator, B's frames, a separator, then C's frames.
                            if (mAnrErrorsList.size() > 0) {
                                //head + multiple ANR errors
                                mAnrErrorsList.add(error);
                                List<StackTraceElement> stackTraceElements = new ArrayList<>();
                                int nErrorsSize = mAnrErrorsList.size();
                                TLog.d(TAG, "ANRWatchDog:mAnrErrorsList.size()==" + nErrorsSize);
                                for (int i = 0; i < nErrorsSize; i++) {
                                    ANRError anrError = mAnrErrorsList.get(i);
                                    if (anrError != null && anrError.getCause() != null) {
                                        stackTraceElements.addAll(Arrays.asList(anrError.getCause().getStackTrace()));
                                    }
                                    // A "---" frame goes between errors only, never after the last
                                    // one.
                                    if (i != mAnrErrorsList.size() - 1) {
                                        stackTraceElements.add(
                                                new StackTraceElement("---", "---", "---", -1));
                                    }
                                }
                                RuntimeException runtimeException =
                                        new RuntimeException("SSC Cached ANR Errors");
                                runtimeException.setStackTrace(stackTraceElements.toArray(new StackTraceElement[0]));
                                reportException(runtimeException);
                                // Cleared so the merged errors are not reported again with the
                                // next ANR.
                                mAnrErrorsList.clear();
                            } else {
                                //head only
                                reportException(error.getCause());
                            }
                        }
                    });
            mAnrWatchDog.start();
        }
    }

    private void reportException(Throwable e) {
        TLog.d(TAG, "reportException...");
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    private void shutdownAnrWatchDog() {
        TLog.d(TAG, "releaseAnrWatchDog...");
        if (mAnrWatchDog != null) {
            // Interrupting stops the watchdog thread, and setting it to null lets initAnrWatchDog
            // start a fresh one later.
            mAnrWatchDog.interrupt();
            mAnrWatchDog = null;
            mAnrErrorsList.clear();
        }
    }

    /**
     * True only after OnInitReporterSDKs has run, not merely after initReporter.
     */
    public boolean isInitialized() {
        return bInited;
    }
}
