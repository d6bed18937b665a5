/*
 * Process-wide helper that owns a bounded worker pool and a scheduled pool, and stores small
 * string values. Values go either into the "Local" shared preferences or into one file per key
 * under the Json folder of the app files directory. initAppDirs must run, and its listener fire,
 * before any file read or write, because the Json folder path is built from APP_FILES_DIR. Writes
 * and ReadLocalValueFromFile run on pool threads, while getLocalValueFromFile and
 * getCommonKeyExtraValueByKey read synchronously. When no context is passed, the application
 * context comes from CustomActivityManager.
 */
package com.common.android.base;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.beans.CommonKeyBean;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseInternalManager {

    private static String TAG = "BaseInternalManager";

    private static BaseInternalManager instance;

    // 获取手机内核数
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // 设置核心线程数
    private static final int CORE_POOL_SIZE = CPU_COUNT;
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2;

    // 任务队列，这里设置大小为CORE_POOL_SIZE
    private static final int KEEP_ALIVE_SECONDS = 60;
    /**
     * Once all core threads are busy, tasks wait here up to CORE_POOL_SIZE, then the pool grows
     * toward MAXIMUM_POOL_SIZE. With 4 processors, 4 tasks run, 4 wait and 4 more threads start,
     * so the 13th concurrent task is rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(CORE_POOL_SIZE);

    // 重写RejectedExecutionHandler
    private static class RejectedHandler implements RejectedExecutionHandler {
        /**
         * A rejected task gets a fresh thread from the same factory outside the pool. It still
         * runs, but that thread is not counted against MAXIMUM_POOL_SIZE and is not reused.
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            TLog.e(TAG, "Thread pool is over the max task...");
            // 超出的任务在新线程中执行, 不丢弃
            sThreadFactory.newThread(r).start();
        }
    }

    // 创建线程工厂
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // One counter serves both pool threads and rejected-task threads, so thread names are
        // numbered from 1 across both.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "MoKiTask #" + mCount.getAndIncrement());
        }
    };

    // 缓存线程池
    private ExecutorService cacheThreadPool = null;

    // 支持定时及周期性任务执行的线程池
    private ScheduledExecutorService scheduledThreadPool = null;

    public static File APP_FILES_DIR = null;
    public static File App_CACHE_DIR = null;

    public interface PrepareDirListener {
        void onDirPrepared();
    }

    public interface ReadFileListener {
        void onReadFileContent(String content);
    }
    private BaseInternalManager() {
    }

    public static BaseInternalManager getInstance() {
        if (instance == null) {
            synchronized (BaseInternalManager.class) {
                if (instance == null) {
                    instance = new BaseInternalManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取缓存线程池
     */
    public synchronized ExecutorService getThreadPool() {
        if (cacheThreadPool == null) {
            // 创建一个调整corePoolSize大小的线程池
            cacheThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new RejectedHandler()) {
                @Override
                public void execute(Runnable command) {
                    // In debug builds the counts are logged after submission, so they include the
                    // task just handed over.
                    super.execute(command);
                    if (AppUtils.isDebug()) {
                        TLog.w(TAG, "ActiveCount=" + getActiveCount() + ", PoolSize=" + getPoolSize() + ", Queue=" + getQueue().size());
                    }
                }
            };
        }
        return cacheThreadPool;
    }

    /**
     * 支持定时及周期性任务执行的线程池
     */
    public synchronized ScheduledExecutorService getScheduledThreadPool() {
        if (scheduledThreadPool == null) {
            // Core size equals the processor count read on the first call.
            scheduledThreadPool = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
        }
        return scheduledThreadPool;
    }

    public static void saveLocalValueToSP(String key, String value) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // A null or empty value is ignored, so this cannot clear a key. apply writes the change
        // asynchronously.
        if (context == null || TextUtils.isEmpty(value)) {
            return;
        }
        TLog.d(TAG, key + " : " + value);
        context.getSharedPreferences("Local", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void ReadLocalValueFromFile(final String key, final ReadFileListener listener) {
        // The listener runs on the pool thread, not on the caller's thread. A missing or empty
        // file yields "".
        BaseInternalManager.getInstance().getThreadPool().execute(() -> {
            String fileContent = BaseInternalManager.getLocalValueFromFile(key);
            if (TextUtils.isEmpty(fileContent)) {
                fileContent = "";
            }
            if (listener != null) {
                listener.onReadFileContent(fileContent);
            }
        });
    }

    /**
     * Returns null both when no context is available and when the key was never stored.
     */
    public static String getLocalValueFromSP(String key) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("Local", Context.MODE_PRIVATE).getString(key, null);
    }

    public static String getCommonKeyExtraValueByKey(String key) {
        // Reads synchronously on the caller's thread. Returns "" when the file is missing or
        // empty, or when it does not parse to a CommonKeyBean.
        String commonKeyBeanJson = BaseInternalManager.getLocalValueFromFile("common_key");
        if (!TextUtils.isEmpty(commonKeyBeanJson)) {
            CommonKeyBean commonKeyBean = AppUtils.fromJson(commonKeyBeanJson, CommonKeyBean.class);
            if (commonKeyBean != null) {
                return commonKeyBean.getExtraDataByKey(key);
            }
        }
        return "";
    }

    public static void saveLocalValueToFile(Context context, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The write runs later on a pool thread, so a read right after this call may still see the
        // old content. The file is deleted and recreated, which replaces any old value.
        BaseInternalManager.getInstance().getThreadPool().execute(() -> {
            File cachedFile = new File(getJsonCachedDirPath(context), key);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
            BufferedWriter bufferedWriter = null;
            try {
                cachedFile.createNewFile();
                TLog.d(TAG, "saveLocalValueToFile:" + cachedFile.getAbsolutePath());
                bufferedWriter = new BufferedWriter(new FileWriter(cachedFile));
                bufferedWriter.write(value);
                bufferedWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void saveLocalValueToFile(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null context is resolved to the application context inside getJsonCachedDirPath.
        saveLocalValueToFile(null, key, value);
    }

    public static String getLocalValueFromFile(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File cachedFile = new File(getJsonCachedDirPath(context), key);
        TLog.d(TAG, "getLocalValueFromFile:" + cachedFile.getAbsolutePath());
        if (cachedFile.exists()) {
            StringBuilder localJsonBuilder = new StringBuilder();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(cachedFile));
                String str;
                // readLine drops line terminators, so a stored "a\nb" reads back as "ab". On an
                // IOException, the text read so far is returned.
                while ((str = bufferedReader.readLine()) != null) {
                    localJsonBuilder.append(str);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return localJsonBuilder.toString();
        }
        // null means there is no file for this key; an existing empty file gives "" instead.
        return null;
    }

    public static String getLocalValueFromFile(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return getLocalValueFromFile(null, key);
    }

    /**
     * 获取缓存的Json文件目录
     * @return Json文件目录
     */
    private static String getJsonCachedDirPath(Context context) {
        if (context == null) {
            context = CustomActivityManager.getInstance().getApplicationContext();
        }
        if (context != null) {
            // APP_FILES_DIR must already be set by initAppDirs. The context only decides whether
            // null is returned; the path is not taken from it.
            StringBuffer cachedDir = new StringBuffer(APP_FILES_DIR.getAbsolutePath());
            cachedDir.append(File.separator).append("Json");
            File file = new File(cachedDir.toString());
            if (!file.exists()) {
                file.mkdirs();
                TLog.d(TAG, "getJsonCachedDirPath:" + cachedDir);
            }
            return cachedDir.toString();
        }
        return null;
    }

    /**
     * 初始化App私有目录的绝对路径
     */
    public static void initAppDirs(Context context, PrepareDirListener prepareDirListener) {
        if (context == null) return;
        // The directories are filled on a pool thread, and only while still null, so later calls
        // with another context keep the first values. Callers should wait for onDirPrepared before
        // using the file methods.
        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (BaseInternalManager.APP_FILES_DIR == null) {
                    BaseInternalManager.APP_FILES_DIR = context.getFilesDir();
                }
                if (BaseInternalManager.App_CACHE_DIR == null) {
                    BaseInternalManager.App_CACHE_DIR = context.getCacheDir();
                }

                if (prepareDirListener != null) {
                    prepareDirListener.onDirPrepared();
                }
            }
        });
    }

}
