/*
 * Holds the promo ads of one ad slot: it parses a JSON array of DfpCustomPromo, keeps only the
 * types that fit the slot's ad kind, sorts them by rank, and restores saved show counts from a
 * file cache. The first promo that passes isAvailableForPick becomes the current promo.
 * updatePreloadAds downloads that promo's missing asset files into APP_FILES_DIR and tells the
 * listeners when they are ready or have failed. A failure bumps the promo's failure counter and
 * triggers a new pick on the thread pool, so the current promo can change on another thread.
 * initDataFromJson must run first, because it sets the prefix and slot key that the other methods
 * read.
 */
package com.common.android.ads.platform.multiple.promoad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个广告位的推广广告: 解析 json 得到 DfpCustomPromo 列表, 下载素材, 选出当前的推广并通知监听者
 */
public class PromoAdCreative {

    private static final String TAG = "PromoAdCreative";

    /**
     * Ad event prefix. "banner_" selects the banner types and any other value selects only
     * FLAG_VITIAL. It is also part of the cache key.
     */
    private String mSdkType = "";
    private String mMediaKey = "";
    /**
     * Kept sorted by ascending rank, so pickPromo returns the lowest-ranked promo that is
     * available. Copy-on-write lets download callbacks and the thread pool iterate it while it is
     * being changed.
     */
    private final List<DfpCustomPromo> mPromoList = new CopyOnWriteArrayList<>();
    private final List<PromoAdStateListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Used as a set of URLs that are downloading, across all updatePreloadAds calls. addIfAbsent
     * keeps the same URL from being downloaded twice at once.
     */
    private final CopyOnWriteArrayList<String> mDownloading = new CopyOnWriteArrayList<>();
    /**
     * Can be replaced from the thread pool, so methods copy it into a local variable before they
     * check and use it.
     */
    private DfpCustomPromo mCurrentPromo = null;

    /**
     * @param sdkType  广告事件前缀 ("interstitial_", "reward_", "banner_")
     * @param jsonData 推广广告 json (DfpCustomPromo 的数组)
     * @param mediaKey 广告位 id
     */
    public void initDataFromJson(String sdkType, String jsonData, String mediaKey) {
        mSdkType = sdkType;
        mMediaKey = mediaKey;
        DfpCustomPromo[] promos = null;
        try {
            // If the JSON is malformed, promos stays null and the list ends up empty.
            promos = new Gson().fromJson(jsonData, DfpCustomPromo[].class);
        } catch (Exception e) {
            TLog.e(TAG, "initDataFromJson: " + e.getMessage());
        }
        // Cleared even after a parse failure, so old promos never survive a new init.
        mPromoList.clear();
        if (promos != null) {
            List<DfpCustomPromo> list = new ArrayList<>();
            for (DfpCustomPromo promo : promos) {
                if (promo != null && isTypeForThisAd(promo.getType())) {
                    list.add(promo);
                }
            }
            // Sorts ascending by rank. For example, ranks 3, 1, 2 become 1, 2, 3, which is the
            // order pickPromo scans.
            Collections.sort(list, (a, b) -> a.getRank() - b.getRank());
            // Show counts are restored before the list is published and before the pick, so the
            // pick sees them.
            restoreShowedCounter(list);
            mPromoList.addAll(list);
        }
        // mCurrentPromo still holds the previous pick here. That object is not one of the freshly
        // parsed promos, so this call only sets the installed flags.
        updateAppInstalledState();
        // The pick is not announced through onPromoAdChanged. Listeners learn about it from the
        // asset callback.
        mCurrentPromo = pickPromo();
        TLog.i(TAG, "initDataFromJson: " + mPromoList.size() + " promos, current = " + (mCurrentPromo == null ? "null" : mCurrentPromo.getAppName()));
        updatePreloadAds();
    }

    public void addPromoAdStateListener(PromoAdStateListener listener) {
        // A listener added twice is kept only once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            // assets found on disk were reported before this listener was added
            DfpCustomPromo promo = mCurrentPromo;
            if (promo != null && promo.isAssetsLoaded()) {
                listener.onPromoAdAssetDownloaded(promo, mMediaKey, promo.checkAdFilesAvailable());
            }
        }
    }

    /**
     * 当前推广的素材是否已可展示
     */
    public boolean isAdAssetsAvailable() {
        // Local copy, because another thread can swap mCurrentPromo between the null check and the
        // call.
        DfpCustomPromo promo = mCurrentPromo;
        return promo != null && promo.isAvailableForShow();
    }

    /**
     * 检查推广的应用是否已安装, 当前推广已安装时换一个
     */
    public void updateAppInstalledState() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // With no application context, the installed flags stay as they were.
        if (context == null) {
            return;
        }
        boolean currentInstalled = false;
        for (DfpCustomPromo promo : mPromoList) {
            promo.setAppInstalled(isAppInstalled(context, promo.getBundleId()));
            // Compared by identity against the current pick.
            if (promo == mCurrentPromo && promo.isAppInstalled()) {
                currentInstalled = true;
            }
        }
        // A new pick is made only when the current promo turned out to be installed.
        if (currentInstalled) {
            checkCurrentPromoAdIsChanged(mSdkType);
        }
    }

    /**
     * 重新选出当前推广 (展示次数用完、已安装、下载失败过多时换下一个), 变化时通知
     *
     * @param marker 发起检查的广告类型前缀 (日志用)
     */
    public void checkCurrentPromoAdIsChanged(String marker) {
        DfpCustomPromo promo = pickPromo();
        // Compared by identity. A change to null is also reported, so a listener can get
        // onPromoAdChanged(null, key) when no promo is left.
        if (promo != mCurrentPromo) {
            TLog.i(TAG, "current promo changed by " + marker + ", key = " + mMediaKey);
            mCurrentPromo = promo;
            for (PromoAdStateListener l : mListeners) {
                l.onPromoAdChanged(promo, mMediaKey);
            }
            updatePreloadAds();
        } else if (promo != null && !promo.isAssetsLoaded()) {
            // same promo, its assets still missing: download them again
            updatePreloadAds();
        }
    }

    /**
     * 下载当前推广缺少的素材, 已有时直接通知
     */
    public void updatePreloadAds() {
        DfpCustomPromo promo = mCurrentPromo;
        // With no current promo or no files directory, nothing is downloaded and no listener is
        // told anything.
        if (promo == null || BaseInternalManager.APP_FILES_DIR == null) {
            return;
        }
        List<String> urls = new ArrayList<>();
        for (String url : getAssetUrls(promo)) {
            // URLs that are null or empty are skipped. The exists check uses the same MD5-based
            // name that the download writes.
            if (!TextUtils.isEmpty(url) && !getAssetFile(url).exists()) {
                urls.add(url);
            }
        }
        // Every asset is already on disk, so the promo is marked loaded and listeners get the
        // result of checkAdFilesAvailable.
        if (urls.isEmpty()) {
            promo.setAssetsLoaded(true);
            notifyAssetDownloaded(promo, promo.checkAdFilesAvailable());
            return;
        }
        // a url already downloading is left to the call that started it: that call checks the current promo when done
        urls.removeIf(url -> !mDownloading.addIfAbsent(url));
        // One-element arrays let every anonymous listener share and change the same counters. left
        // counts only the URLs this call started. For example, with two missing URLs of which one
        // is already downloading, left starts at {1}. If every URL is already downloading, no
        // listener is created and this call reports nothing.
        final int[] left = {urls.size()};
        final boolean[] ok = {true};
        for (String url : urls) {
            TLog.d(TAG, "download promo asset: " + url);
            // The target name comes from getAssetFile, so later exists checks and the activity
            // find the same file.
            PRDownloader.download(url, BaseInternalManager.APP_FILES_DIR.getAbsolutePath(), getAssetFile(url).getName())
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The URL is removed before onAssetDone, so a re-entering
                            // updatePreloadAds can start it again if it is still missing.
                            mDownloading.remove(url);
                            onAssetDone(promo, left, ok, true);
                        }

                        @Override
                        public void onError(Error error) {
                            TLog.e(TAG, "download failed: " + url + ", code = " + error.getResponseCode());
                            mDownloading.remove(url);
                            onAssetDone(promo, left, ok, false);
                        }
                    });
        }
    }

    private void onAssetDone(DfpCustomPromo promo, int[] left, boolean[] ok, boolean downloaded) {
        // A single failure keeps ok false for the rest of the batch.
        ok[0] &= downloaded;
        // Only the last callback of the batch goes on. With left at 2, the first callback makes it
        // 1 and returns, and the second makes it 0 and continues.
        if (--left[0] > 0) {
            return;
        }
        if (ok[0]) {
            // marks the current promo loaded once all its files are here (it may have changed meanwhile)
            updatePreloadAds();
        } else {
            // The failure is counted, listeners get false, and then the pick is redone off the
            // download callback, on the shared thread pool.
            promo.updateDownloadFailedCounter();
            notifyAssetDownloaded(promo, false);
            BaseInternalManager.getInstance().getThreadPool().execute(() -> checkCurrentPromoAdIsChanged(mSdkType));
        }
    }

    private void notifyAssetDownloaded(DfpCustomPromo promo, boolean downloaded) {
        for (PromoAdStateListener l : mListeners) {
            l.onPromoAdAssetDownloaded(promo, mMediaKey, downloaded);
        }
    }

    /**
     * 展示后保存展示次数, 并告诉监听者
     */
    public void updateCachedList(DfpCustomPromo dfpCustomPromo) {
        // Saves every promo in the list, with its counters, under the slot's cache key.
        // restoreShowedCounter reads this back at the next init.
        CachedCreativeData data = new CachedCreativeData();
        data.cachedDfpCustomPromoList.addAll(mPromoList);
        BaseInternalManager.saveLocalValueToFile(getCacheKey(), new Gson().toJson(data));
        for (PromoAdStateListener l : mListeners) {
            l.onPromoAdUpdated(dfpCustomPromo, mMediaKey);
        }
    }

    public DfpCustomPromo getCurrentDfpCustomPromo() {
        return mCurrentPromo;
    }

    public void release() {
        // Only the in-memory state is dropped. The saved cache file stays.
        mListeners.clear();
        mPromoList.clear();
        mCurrentPromo = null;
    }

    private DfpCustomPromo pickPromo() {
        for (DfpCustomPromo promo : mPromoList) {
            if (promo.isAvailableForPick()) {
                return promo;
            }
        }
        return null;
    }

    private boolean isTypeForThisAd(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        // Lowercased, so the type matches the flags whatever its case.
        type = type.toLowerCase();
        // Only "banner_" accepts two types. Every other prefix, including "interstitial_" and
        // "reward_", accepts only FLAG_VITIAL.
        if ("banner_".equals(mSdkType)) {
            return type.equals(DfpCustomPromo.FLAG_BANNER) || type.equals(DfpCustomPromo.FLAG_SCROLLING_BANNER);
        }
        return type.equals(DfpCustomPromo.FLAG_VITIAL);
    }

    private List<String> getAssetUrls(DfpCustomPromo promo) {
        // Vitial promos need a video and an image, scrolling banners need a gif and an icon, and
        // every other type needs only a gif. Null entries are allowed here and filtered out by the
        // caller.
        String type = promo.getType().toLowerCase();
        if (type.equals(DfpCustomPromo.FLAG_VITIAL)) {
            return Arrays.asList(promo.getVideoDownloadUrl(), promo.getImageDownloadUrl());
        } else if (type.equals(DfpCustomPromo.FLAG_SCROLLING_BANNER)) {
            return Arrays.asList(promo.getGifDownloadUrl(), promo.getIconDownloadUrl());
        }
        return Collections.singletonList(promo.getGifDownloadUrl());
    }

    /** 素材的本地文件, 与 DfpCustomPromo 检查的文件名相同: MD5(url) + 扩展名 **/
    public static File getAssetFile(String url) {
        // The same URL always maps to the same file, so downloaded files are reused across promos
        // and across runs.
        return new File(BaseInternalManager.APP_FILES_DIR, MD5Util.encodeByMD5(url) + AppUtils.getFileExtFromUrl(url));
    }

    private String getCacheKey() {
        // Each prefix and slot pair gets its own key. For example, "banner_" with a given slot id
        // gives "promo_" followed by the MD5 of the two joined.
        return "promo_" + MD5Util.encodeByMD5(mSdkType + mMediaKey);
    }

    /** 恢复上次保存的展示次数 **/
    private void restoreShowedCounter(List<DfpCustomPromo> list) {
        // Without a files directory the restore is skipped, and counters keep their parsed values.
        String json = BaseInternalManager.APP_FILES_DIR == null ? null : BaseInternalManager.getLocalValueFromFile(getCacheKey());
        CachedCreativeData data = TextUtils.isEmpty(json) ? null : AppUtils.fromJson(json, CachedCreativeData.class);
        if (data == null) {
            return;
        }
        for (DfpCustomPromo promo : list) {
            for (DfpCustomPromo cached : data.cachedDfpCustomPromoList) {
                // Promos are matched by their computed unique key. The count is restored by
                // calling updateShowedCounter once per saved show, so a saved 3 means three calls.
                // A key that appears twice in the cache adds both counts.
                if (promo.getCalculatedUniqueKey().equals(cached.getCalculatedUniqueKey())) {
                    for (int i = 0; i < cached.getShowedCounter(); i++) {
                        promo.updateShowedCounter();
                    }
                }
            }
        }
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "PromoAdCreative{type=" + mSdkType + ", key=" + mMediaKey + ", promos=" + mPromoList.size()
                + ", current=" + (mCurrentPromo == null ? "null" : mCurrentPromo.getAppName()) + "}";
    }
}
