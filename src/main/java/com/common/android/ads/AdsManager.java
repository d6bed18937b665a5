/*
 * Holds the state shared by the ad lists: remote settings, app ids, plugin class names and
 * per-type retry queues. Remote settings are re-read from a cached JSON file on each call, and
 * manifest meta-data is used when that file is absent. A unit that fails to load calls
 * cacheToQueue, which files it under its queue type. startQueueTimer, needed once per type,
 * schedules two fixed-rate passes that take items from that queue and run their pick callbacks,
 * which call the unit's pickFromQueue to request it again. The queue map and timer set are guarded
 * by this instance's monitor.
 */
package com.common.android.ads;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.ads.platform.multiple.AdUnitEntry;
import com.common.android.ads.platform.multiple.MkBanner;
import com.common.android.ads.platform.multiple.MkInterstitial;
import com.common.android.base.BaseInternalManager;
import com.common.android.beans.AliYunRemoteConfig;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 广告管理: 远程配置、失败广告的重试队列、第三方插件的类名
 */
public class AdsManager {

    private static final String TAG = "AdsManager";

    /** 缓存的远程配置 (整个 AliYunRemoteConfig 的 json) 的文件名 **/
    public static final String REMOTE_CONFIG_KEY = "aliyun_remote_config";

    /** 队列类型: 1 banner, 4 插屏, 8 自有插屏, 16 激励 **/
    public static final int QUEUE_BANNER = 1;
    public static final int QUEUE_INTERSTITIAL = 4;
    public static final int QUEUE_HOUSE = 8;
    public static final int QUEUE_REWARD = 16;

    /**
     * Used by startQueueTimer when the remote config is missing or gives a timer that is not
     * positive.
     */
    private static final int DEFAULT_Q1_TIMER = 30; // 秒
    private static final int DEFAULT_Q2_TIMER = 60; // 秒

    private static AdsManager instance;

    /**
     * Starts false and has no setter here; when true, pickQueue skips its pass and MkBanner
     * cancels new requests.
     */
    private boolean bAdsInterrupted = false;
    /**
     * Maps a queue type flag to its failed units, oldest first, so trimming a full queue removes
     * index 0; read and written only under this instance's lock.
     */
    private final Map<Integer, List<QueueItem>> mQueues = new HashMap<>();
    /**
     * Types whose two periodic tasks are already scheduled, so a repeated startQueueTimer call
     * adds no further tasks.
     */
    private final Set<Integer> mStartedTimers = new HashSet<>();

    /** 队列中一个加载失败的广告 **/
    private static class QueueItem {
        /**
         * ad is compared by identity to reject duplicates; index is the unit's zero-based position
         * in its list and is matched against the one-based Q1 indexes; pick requests the unit
         * again.
         */
        final Object ad;
        final int index;
        final Runnable pick;

        QueueItem(Object ad, int index, Runnable pick) {
            this.ad = ad;
            this.index = index;
            this.pick = pick;
        }
    }

    private AdsManager() {
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * keeps racing first callers from each building one.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 缓存的远程配置, 没有时为 null
     */
    public AliYunRemoteConfig getAliYunRemoteConfig() {
        // Returns null when no application context is known yet, before any file access.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        // Fills the shared files directory from the context when still unset, before the cached
        // config is read from the file named REMOTE_CONFIG_KEY.
        if (BaseInternalManager.APP_FILES_DIR == null) {
            BaseInternalManager.APP_FILES_DIR = context.getFilesDir();
        }
        String json = BaseInternalManager.getLocalValueFromFile(REMOTE_CONFIG_KEY);
        // A missing or empty cached value gives null, which makes callers fall back to manifest
        // meta-data.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return AppUtils.fromJson(json, AliYunRemoteConfig.class);
    }

    /**
     * 远程配置中的广告配置, 没有时为 null (各列表改用 manifest 中的 id)
     */
    public AdsRemoteConfig getRemoteConfig() {
        AliYunRemoteConfig config = getAliYunRemoteConfig();
        return config == null ? null : config.remoteConfig;
    }

    public boolean isAdsInterrupted() {
        return bAdsInterrupted;
    }

    /**
     * 激励广告的 id 是否也在插屏列表中 (同一个推广广告只由插屏加载)
     */
    public boolean isAdIdRepeat(String adUnitId) {
        // Returns false without an application context or with an empty id, so such rewarded ids
        // are never treated as repeats.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context == null || TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        AdsRemoteConfig remoteConfig = getRemoteConfig();
        // Remote interstitial ids win when a remote config exists; otherwise the tablet or phone
        // manifest key is chosen by device type.
        String ids = remoteConfig != null ? remoteConfig.getAdsIds(context, AdType.AdTypeInterstitialAds)
                : AppUtils.getMetaData(context, AppUtils.isTablet(context) ? "Pad Interstitial" : "Phone Interstitial");
        if (TextUtils.isEmpty(ids)) {
            return false;
        }
        // Each trimmed, non-blank entry is parsed with AdUnitEntry and only its ad unit id is
        // compared, so entries whose prefix or extra differ still match on the same id.
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id.trim()) && adUnitId.equals(AdUnitEntry.createAdUnitEntry(id.trim()).getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 广告前缀对应的插件类名, 谷歌广告返回 null
     */
    public String getAdPluginName(String adPrefix) {
        // Prefixes must include the trailing dash; any other value, including the Google vendors'
        // prefixes, gives null, so MkBanner.initMkAdAdapter creates no plugin for them.
        if (TextUtils.isEmpty(adPrefix)) {
            return null;
        }
        switch (adPrefix) {
            case "FAN-":
                return "com.common.android.mkfanadapter.MkFanPlugin";
            case "ADCOLONY-":
                return "com.common.android.mkadcolonyadapter.MkAdColonyPlugin";
            case "UNITY-":
                return "com.common.android.mkunityadsadapter.MkUnityAdsPlugin";
            case "VUNGLE-":
                return "com.common.android.mkvungleplugin.MkVunglePlugin";
            case "FYBER-":
                return "com.common.android.mkfyberplugin.MkFyberPlugin";
            case "MINTEGRAL-":
                return "com.common.android.mkmintegralplugin.MkMintegralPlugin";
            case "APPLOVIN-":
                return "com.common.android.mkapplovinadapter.MkAppLovinPlugin";
            case "AMAZON-":
                return "com.common.android.mkamazonplugin.MkAmazonPlugin";
            default:
                return null;
        }
    }

    /**
     * 配置了 Amazon 的 app id 时支持 Amazon APS
     */
    public boolean isSupportAmazonAps() {
        // True only when an "AMAZON-" entry exists and has a non-empty remainder.
        return !TextUtils.isEmpty(parseAppIDFromConfig("AMAZON-"));
    }

    /**
     * 该平台的 app id: 远程配置 APP_IDS (如 "UNITY-123,MINTEGRAL-id-key"), 否则 manifest 的 meta-data "APP_IDS"
     */
    public String parseAppIDFromConfig(String adPrefix) {
        if (TextUtils.isEmpty(adPrefix)) {
            return null;
        }
        AdsRemoteConfig remoteConfig = getRemoteConfig();
        // The remote APP_IDS value is used only when non-empty; an empty one also falls back to
        // the manifest.
        String appIds = remoteConfig != null ? remoteConfig.getAppIDs() : null;
        if (TextUtils.isEmpty(appIds)) {
            appIds = AppUtils.getMetaData(CustomActivityManager.getInstance().getApplicationContext(), "APP_IDS");
        }
        if (!TextUtils.isEmpty(appIds)) {
            // Entries are trimmed and the remainder of the first one starting with the prefix is
            // returned. Example: "UNITY-123, MINTEGRAL-id-key" gives "id-key" for "MINTEGRAL-",
            // "123" for "UNITY-", and null for "FAN-".
            for (String id : appIds.split(",")) {
                id = id.trim();
                if (id.startsWith(adPrefix)) {
                    return id.substring(adPrefix.length());
                }
            }
        }
        return null;
    }

    /**
     * 加载失败的广告放入重试队列
     *
     * @param size 该广告所在列表的大小 (队列的上限)
     */
    public void cacheToQueue(int size, MkInterstitial ad) {
        // Files the unit under the queue matching its ad type; its pick callback calls
        // pickFromQueue with the unit's index.
        addToQueue(getQueueType(ad.getAdType()), size, ad, ad.getIndex(), () -> ad.pickFromQueue(ad.getIndex()));
    }

    public void cacheToQueue(int size, MkBanner ad) {
        addToQueue(QUEUE_BANNER, size, ad, ad.getIndex(), () -> ad.pickFromQueue(ad.getIndex()));
    }

    /**
     * Synchronized because failure callbacks and the timer passes may touch the same queue from
     * different threads.
     */
    private synchronized void addToQueue(int typeFlag, int size, Object ad, int index, Runnable pick) {
        List<QueueItem> queue = mQueues.get(typeFlag);
        if (queue == null) {
            queue = new ArrayList<>();
            mQueues.put(typeFlag, queue);
        }
        // A unit that fails again while still queued is not added twice and keeps its older
        // position.
        for (QueueItem item : queue) {
            if (item.ad == ad) {
                return;
            }
        }
        // A positive size caps the queue by dropping the oldest item: with size 3 and queue [A, B,
        // C], a failing D leaves [B, C, D]. A size of zero or below leaves the queue unbounded.
        if (size > 0 && queue.size() >= size) {
            queue.remove(0);
        }
        queue.add(new QueueItem(ad, index, pick));
        TLog.d(TAG, "cacheToQueue: type = " + typeFlag + ", Ad_" + (index + 1) + ", queue size = " + queue.size());
    }

    /**
     * 启动该类型的重试队列: Q1 中的广告 (配置的 *_IN_Q1 序号) 每 Q1_TIMER 秒重试, 其余每 Q2_TIMER 秒重试
     */
    public synchronized void startQueueTimer(int typeFlag) {
        // Idempotent per type: only the first call for a type schedules tasks.
        if (mStartedTimers.contains(typeFlag)) {
            return;
        }
        mStartedTimers.add(typeFlag);
        AdsRemoteConfig remoteConfig = getRemoteConfig();
        int q1 = -1;
        int q2 = -1;
        if (remoteConfig != null) {
            // The banner queue reads the banner timers; every other type shares the interstitial
            // timers.
            q1 = typeFlag == QUEUE_BANNER ? remoteConfig.getBannerQueueTimer1() : remoteConfig.getInterstitalQueueTimer1();
            q2 = typeFlag == QUEUE_BANNER ? remoteConfig.getBannerQueueTimer2() : remoteConfig.getInterstitalQueueTimer2();
        }
        // Missing or non-positive values fall back to the defaults: a remote Q1 of 0 and Q2 of 45
        // give 30 s and 45 s.
        q1 = q1 > 0 ? q1 : DEFAULT_Q1_TIMER;
        q2 = q2 > 0 ? q2 : DEFAULT_Q2_TIMER;
        TLog.d(TAG, "startQueueTimer: type = " + typeFlag + ", Q1 = " + q1 + "s, Q2 = " + q2 + "s");
        // Both tasks first run after one full period and then repeat on the shared scheduled pool;
        // nothing in this class cancels them.
        BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(() -> pickQueue(typeFlag, true), q1, q1, TimeUnit.SECONDS);
        BaseInternalManager.getInstance().getScheduledThreadPool().scheduleAtFixedRate(() -> pickQueue(typeFlag, false), q2, q2, TimeUnit.SECONDS);
    }

    /**
     * Runs on the scheduler's thread; skips the whole pass while ads are interrupted, leaving the
     * queue as it is.
     */
    private void pickQueue(int typeFlag, boolean inQ1) {
        if (isAdsInterrupted()) {
            return;
        }
        AdsRemoteConfig remoteConfig = getRemoteConfig();
        // The config is read outside the lock because it involves reading a file.
        List<Integer> q1Indexs = getInQ1Indexs(remoteConfig, typeFlag);
        List<QueueItem> picks = new ArrayList<>();
        synchronized (this) {
            List<QueueItem> queue = mQueues.get(typeFlag);
            if (queue == null) {
                return;
            }
            // Iterates over a copy so items can be removed from the live queue during the loop.
            for (QueueItem item : new ArrayList<>(queue)) {
                // 没有配置 Q1 序号时, 全部在 Q1
                boolean itemInQ1 = q1Indexs.isEmpty() || q1Indexs.contains(item.index + 1);
                // Each item falls into exactly one pass. With Q1 indexes [1, 2], the unit at index
                // 0 is taken by the Q1 pass and the unit at index 4 by the Q2 pass; picked items
                // leave the queue until they fail again.
                if (itemInQ1 == inQ1) {
                    queue.remove(item);
                    picks.add(item);
                }
            }
        }
        // A positive interval staggers the picks: with 5 s and three items they run after 0, 5 and
        // 10 s. Otherwise each pick runs at once on the timer thread.
        int interval = remoteConfig != null ? remoteConfig.getRequestTimeInterval() : -1;
        for (int i = 0; i < picks.size(); i++) {
            QueueItem item = picks.get(i);
            TLog.d(TAG, "pickFromQueue: type = " + typeFlag + ", Ad_" + (item.index + 1) + (inQ1 ? " (Q1)" : " (Q2)"));
            if (interval > 0) {
                BaseInternalManager.getInstance().getScheduledThreadPool().schedule(item.pick, (long) i * interval, TimeUnit.SECONDS);
            } else {
                item.pick.run();
            }
        }
    }

    /**
     * With no remote config the list is empty, which pickQueue reads as every item in Q1; the
     * plain interstitial flag and any unknown flag use the normal interstitial indexes.
     */
    private List<Integer> getInQ1Indexs(AdsRemoteConfig remoteConfig, int typeFlag) {
        if (remoteConfig == null) {
            return new ArrayList<>();
        }
        switch (typeFlag) {
            case QUEUE_BANNER:
                return remoteConfig.getInQ1BannerIndexs();
            case QUEUE_HOUSE:
                return remoteConfig.getHouseInterstitialInQ1Indexs();
            case QUEUE_REWARD:
                return remoteConfig.getRewardInQ1Indexs();
            default:
                return remoteConfig.getNormalInterstitialInQ1Indexs();
        }
    }

    /**
     * Any ad type other than banner, house interstitial or rewarded goes to the plain interstitial
     * queue.
     */
    private int getQueueType(AdType adType) {
        switch (adType) {
            case AdTypeBannerAds:
                return QUEUE_BANNER;
            case AdTypeHouseInterstitialAds:
                return QUEUE_HOUSE;
            case AdTypeRewardedAds:
                return QUEUE_REWARD;
            default:
                return QUEUE_INTERSTITIAL;
        }
    }
}
