/*
 * Keeps one process-wide registry of PromoAdCreative objects keyed by media key, together with the
 * raw JSON last supplied for each key. handlePromoAdCreativeJson registers a creative the first
 * time a key is seen and reuses it afterwards. The notify, update and getter methods look the
 * creative up by key and delegate to it, ignoring unknown keys. Construction schedules a refresh
 * of every creative's installed state on the shared scheduled pool. releasePromoAdCreative removes
 * one key and, once the registry is empty, cancels that task and drops the singleton so the next
 * getInstance builds a fresh one.
 */
package com.common.android.ads.platform.multiple.promoad;

import android.text.TextUtils;

import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PromoAdCreativeManager {

    private static String TAG = "PromoAdCreativeManager";
    /**
     * getInstance uses double-checked locking, and volatile makes a thread that sees a non-null
     * reference also see the fully constructed manager, including the task started in init.
     */
    private static volatile PromoAdCreativeManager instance = null;

    /**
     * Concurrent because the scheduled refresh iterates it on a pool thread while callers register
     * and release keys.
     */
    private ConcurrentHashMap<String, PromoAdCreative> mPromoAdCreativeMap = null;
    private ConcurrentHashMap<String, String> mCachedPromoAdJson = new ConcurrentHashMap<>();
    private boolean mLoopRunning = false;
    private List<String> mCachedAdUnitIDs = new ArrayList<>();
    /**
     * Per-key flags for lock, unLock and isLocked; an absent key and an unlocked key both read as
     * false.
     */
    private ConcurrentHashMap<String, Boolean> mSamePromoAdLock = new ConcurrentHashMap<>();
    private int mCheckCounter = 0;
    private String adRequestReason = "";

    public static PromoAdCreativeManager getInstance() {
        if (instance == null) {
            synchronized (PromoAdCreativeManager.class) {
                if (instance == null) {
                    instance = new PromoAdCreativeManager();
                }
            }
        }
        return instance;
    }

    private PromoAdCreativeManager() {
        init();
    }


    /**
     * An initial delay of 0 runs the first installed-state refresh at once and then every 10000
     * ms; the future is kept so releaseAll can cancel it.
     */
    private void init() {
        mPromoAdCreativeMap = new ConcurrentHashMap<>();
        mLoopRunning = true;
        // periodically refresh the installed state of every cached creative
        this.mScheduledFuture = BaseInternalManager.getInstance()
                .getScheduledThreadPool()
                .scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        updateAppInstalledState();
                    }
                }, 0, 10000, TimeUnit.MILLISECONDS);
    }

    public String getAdRequestReason() {
        return adRequestReason;
    }

    public void setAdRequestReason(String adRequestReason) {
        this.adRequestReason = adRequestReason;
    }

    public void lock(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mSamePromoAdLock.put(key,true);
    }

    /**
     * Stores false instead of removing the key, so the flag map keeps an entry for each key ever
     * locked.
     */
    public void unLock(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mSamePromoAdLock.put(key,false);
    }

    public boolean isLocked(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (mSamePromoAdLock.containsKey(key)) {
            return mSamePromoAdLock.get(key);
        }
        return false;
    }

    /**
     * True only when a creative is registered for the key and reports its assets available; an
     * unknown key gives false.
     */
    public boolean canCancelNewRequestById(String key) {
        boolean bRet = false;
        PromoAdCreative promoAdCreative = getPromoAdCreativeByKey(key);
        if (promoAdCreative != null) {
            bRet = promoAdCreative.isAdAssetsAvailable();
        }

        return bRet;
    }

    /**
     * The weakly consistent key-set iterator tolerates concurrent removal, and a key removed
     * between iteration and get yields null, hence the null check.
     */
    private void updateAppInstalledState() {
        if (mPromoAdCreativeMap != null) {
            for (String key : mPromoAdCreativeMap.keySet()) {
                PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(key);
                if (promoAdCreative != null) {
                    promoAdCreative.updateAppInstalledState();
                }
            }
        }
    }

    /**
     * Synchronized so two calls for one key cannot each create a creative; an empty JSON or key is
     * logged and dropped. Example: a first call for "A" parses json1, and a second call for "A"
     * with json2 keeps the creative built from json1 and adds a second listener, while
     * getPromoAdJson("A") then returns json2.
     */
    public synchronized void handlePromoAdCreativeJson(final String sdkType, String jsonData, String mediaKey,final PromoAdStateListener listener) {
        if (TextUtils.isEmpty(jsonData) || TextUtils.isEmpty(mediaKey)) {
            TLog.e(TAG, "handlePromoAdCreativeJson: parameters contains null object");
            return;
        }

        PromoAdCreative promoAdCreative = getPromoAdCreativeByKey(mediaKey);
        if (promoAdCreative == null) {
            promoAdCreative = new PromoAdCreative();
            promoAdCreative.initDataFromJson(sdkType,jsonData,mediaKey);
        }
        promoAdCreative.addPromoAdStateListener(listener);
        TLog.i(TAG,"handlePromoAdCreativeJson,PromoAdCreative OBJ:"+ promoAdCreative.toString() +"\n,key = " + mediaKey);
        mPromoAdCreativeMap.put(mediaKey,promoAdCreative);

        mCachedPromoAdJson.put(mediaKey,jsonData);
    }

    public String getPromoAdJson(String mediaKey) {
        return mCachedPromoAdJson.get(mediaKey);
    }

    /**
     * The marker is handed to the creative's change check; unknown keys are ignored.
     */
    public void notifyUpdatePromoAdCreativeByKey(final String key, final String marker) {

        if (mPromoAdCreativeMap != null) {
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(key);
            if (promoAdCreative != null) {
                TLog.i(TAG, "mTrigger :notifyUpdatePromoAdCreativeByKey,PromoAdCreative OBJ:" + promoAdCreative + "\n,key = " + key);
                promoAdCreative.checkCurrentPromoAdIsChanged(marker);
            }
        }
    }

    public void notifyUpdatePromoAdCreativeToPreload(final String key, final String jsonData) {

        if (mPromoAdCreativeMap != null) {
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(key);
            if (promoAdCreative != null) {
                promoAdCreative.updatePreloadAds();
            }
        }
    }

    /**
     * The ad unit ID is looked up in the same map as media keys, so it must equal the key used at
     * registration.
     */
    public void updateCachedData(final String adUnitId, DfpCustomPromo dfpCustomPromo) {
        if (mPromoAdCreativeMap != null) {
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(adUnitId);
            if (promoAdCreative != null) {
                promoAdCreative.updateCachedList(dfpCustomPromo);
            }
        }
    }


    public PromoAdCreative getPromoAdCreativeByKey(String mediaKey) {
        if (mPromoAdCreativeMap != null) {
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(mediaKey);
            if (promoAdCreative != null) {
                TLog.i(TAG, "getPromoAdCreativeByKey,PromoAdCreative OBJ:" + promoAdCreative.toString() + "\n,key = " + mediaKey);
                return promoAdCreative;
            }
        }

        return null;
    }

    public DfpCustomPromo getCurrentDfpCustomPromoByKey(String mediaKey){
        DfpCustomPromo ret = null;
        if (mPromoAdCreativeMap != null) {
            PromoAdCreative promoAdCreative = mPromoAdCreativeMap.get(mediaKey);
            if (promoAdCreative != null) {
                ret = promoAdCreative.getCurrentDfpCustomPromo();
            }
        }

        return ret;
    }


    /**
     * Static so a release works without creating the manager. The two-argument remove deletes the
     * entry only if it still maps to the creative just released, and the emptiness check runs even
     * when the key was absent.
     */
    public static void releasePromoAdCreative(String key) {
        if (instance != null) {
            if (instance.mPromoAdCreativeMap != null) {
                PromoAdCreative promoAdCreative = instance.mPromoAdCreativeMap.get(key);
                if(promoAdCreative != null){
                    promoAdCreative.release();
                    instance.mPromoAdCreativeMap.remove(key, promoAdCreative);
                }

                if(instance.mPromoAdCreativeMap.isEmpty()){
                    instance.releaseAll();
                    instance = null;
                }
            }
        }
    }

    ScheduledFuture<?> mScheduledFuture = null;

    /**
     * cancel(false) lets a refresh that is already running finish. Called on its own, this keeps
     * the singleton, so getInstance goes on returning a manager with no scheduled refresh.
     */
    public void releaseAll(){

        if (mPromoAdCreativeMap != null) {
            mPromoAdCreativeMap.clear();
        }

        mLoopRunning = false;

        if(mScheduledFuture != null){
            mScheduledFuture.cancel(false);
        }

    }
}
