/*
 * One banner ad unit inside a banner list. The Builder fills vendor, id, prefix and extra, then
 * build() tries to create a plugin for the prefix. preload(reason) applies the cancel checks and,
 * on the UI thread, dispatches by vendor: a DFP or AdMob view, an icon carousel from the remote
 * config's icons, a DFP custom-format promo whose assets PromoAdCreativeManager fetches, or the
 * plugin. Each path ends in processAdLoaded or processAdFailed, which set bLoaded, lower the
 * loading count and notify listeners; a failure also files the unit in the AdsManager retry queue,
 * whose pick calls pickFromQueue. showAtTop puts the current view into the container, and destory
 * releases views and drops listeners.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.iconbanner.AutoScrollRecyclerView;
import com.common.android.ads.platform.multiple.iconbanner.IconBannerAdapter;
import com.common.android.ads.platform.multiple.iconbanner.IconsBean;
import com.common.android.ads.platform.multiple.iconbanner.IconsReultBean;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreative;
import com.common.android.ads.platform.multiple.promoad.PromoAdCreativeManager;
import com.common.android.ads.platform.multiple.promoad.PromoAdStateListener;
import com.common.android.ads.platform.multiple.videonative.DfpCustomPromo;
import com.common.android.ads.view.MkAdContainer;
import com.common.android.ads.view.ScrollingImageView;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdBasePlugin;
import com.common.android.base.adunit.AdCloseType;
import com.common.android.base.adunit.AdUnitConfig;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.MkAdPluginListener;
import com.common.android.beans.AliYunRemoteConfig;
import com.common.android.moregame.AppsBean;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One banner ad unit: loads and shows the banner of its vendor in the banners' container
 */
public class MkBanner implements AppEventListener {
    /**
     * Tag for every log line of this unit.
     */
    private String TAG = "BannerLog";

    private Context mContext;
    /**
     * Receives handleAutoShow after each successful load; cleared by destory, so later loads
     * trigger no auto-show.
     */
    private MkMultipleBanners mManager;
    private MkInnerBannerListener mkInnerBannerListener;
    private AdsListener mAdsListener;
    private AdVendor mAdVendor = null;
    private String mAdID = null;
    private String extra = null;
    private String mAdPrefix = null;
    /**
     * Only its size is used, as the retry queue's cap; the default empty list gives a cap of 0,
     * which leaves the queue unbounded.
     */
    private List<MkBanner> mBannerContainer = new ArrayList<>();
    private MkAdContainer mAdViewParent;
    /**
     * -1 until setIndex; logs print index + 1, so an unindexed unit appears as Ad_0.
     */
    private int index = -1;

    private boolean bLoaded = false;
    /**
     * Starts true; pause clears it and resume sets it, and while false every preload is cancelled.
     */
    private boolean bActive = true;
    private boolean bInterrupted = false;
    /**
     * Raised when a request is sent (or when a plugin announces its own load) and lowered, never
     * below 0, on load or failure; any positive value cancels new requests.
     */
    private int mLoadingCount = 0;
    /**
     * Counts resume calls so only resumes after the first one request an ad: the first goes 0 to 1
     * without loading.
     */
    private int resumeCounter = 0;
    /**
     * Reason of the last accepted request, repeated in the loaded and failed logs.
     */
    private String mRequestCase = "";

    private View mAdView;   // 当前展示用的视图
    private AdManagerAdView dfpAdView;
    private AdView admobAdView;
    /**
     * Stays null for vendors with no plugin name, or when the plugin class cannot be loaded.
     */
    private MkAdBasePlugin mMkAdBasePlugin = null;
    private AutoScrollRecyclerView mIconRecyclerView;
    private DfpCustomPromo mCurrentDfpCustomPromo;
    private PromoAdStateListener mPromoAdStateListener = null;

    public MkBanner(Context context) {
        // Keeps only the application context, so views and requests do not hold the caller's
        // Activity.
        mContext = context.getApplicationContext();
    }

    public void setManager(MkMultipleBanners manager) {
        mManager = manager;
    }

    public void setMkInnerBannerListener(MkInnerBannerListener listener) {
        mkInnerBannerListener = listener;
    }

    public void setAdsListener(AdsListener listener) {
        mAdsListener = listener;
    }

    public void setAdVendor(AdVendor vendor) {
        mAdVendor = vendor;
    }

    public AdVendor getAdVendor() {
        return mAdVendor;
    }

    public void setAdUnitId(String id) {
        mAdID = id;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setAdPrefix(String prefix) {
        mAdPrefix = prefix;
    }

    public String getAdPrefix() {
        return mAdPrefix;
    }

    public void setBannerContainer(List<MkBanner> list) {
        mBannerContainer = list;
    }

    public void setAdViewParent(MkAdContainer parent) {
        mAdViewParent = parent;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAdEventPrefix() {
        return "banner_";
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * True from a successful load until a failure, resetLoadedStatus, a plugin's before-load, or a
     * removed promo.
     */
    public synchronized boolean isLoad() {
        return bLoaded;
    }

    /**
     * Banner 视图自行刷新, 不会过期
     */
    public boolean isAdExpired() {
        return false;
    }

    /** 重置广告的加载状态 **/
    public void resetLoadedStatus() {
        // Clears only the flag; the view stays attached, which is why removeFromParentAndReload
        // detaches it first.
        bLoaded = false;
    }

    /**
     * Pausing stops the icon carousel but leaves the view in place.
     */
    public void pause() {
        bActive = false;
        if (mIconRecyclerView != null) {
            mIconRecyclerView.pause();
        }
    }

    public synchronized void resume() {
        bActive = true;
        // After creation the first resume only marks the unit active; later resumes call
        // preload("resume"), which is still cancelled if the unit is loaded or loading.
        if (resumeCounter > 0) {
            preload("resume");
        }
        resumeCounter++;
        // The carousel resumes only while attached to a parent.
        if (mIconRecyclerView != null && mIconRecyclerView.getParent() != null) {
            mIconRecyclerView.resume();
        }
    }

    /**
     * 恢复广告请求
     */
    public void recoveryRequests() {
        // Clears only this unit's interrupt; preload is still cancelled while AdsManager reports
        // ads as interrupted.
        bInterrupted = false;
        preload("recovery");
    }

    /**
     * 中断广告请求
     */
    public void interruptRequests() {
        // Blocks only future preloads; a request already in flight still reports its result.
        bInterrupted = true;
    }

    /**
     * 从备份中拉取一个备胎
     */
    public boolean pickFromQueue(int index) {
        // The index only labels the reason (index 2 gives "queue_2"); the request itself is an
        // ordinary preload with the usual cancel checks.
        return preload("queue_" + index);
    }

    /**
     * 发起广告请求
     *
     * @return 请求被取消时返回 false
     */
    public boolean preload(String reason) {
        // Returns false without touching mRequestCase when there is no context or a cancel reason
        // applies; true means work was posted, not that an ad will load.
        if (null == mContext || newRequestWillCanceled()) {
            return false;
        }
        mRequestCase = reason;
        TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". ==> Case: [request reason: " + reason + "]. Ad Unit id =" + getAdUnitId());
        // The request event is sent on the caller's thread before the vendor work, which runs on
        // the UI thread because it creates views.
        AdsMsg.sendAdRequestEvent(getAdEventPrefix(), getAdUnitId());
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (getAdVendor()) {
                    case DFP:
                        dfpBannerPreload();
                        break;
                    case ADMOB:
                        admobBannerPreload();
                        break;
                    case CUSTOM_ICON_BANNER:
                        customIconBannerPreload();
                        break;
                    case DFP_CUSTOM_PROMO:
                        dfpCustomPromoPreload();
                        break;
                    // Vendors without a case here need a plugin; with none the request fails at
                    // once, which also files the unit in the retry queue.
                    default:
                        if (mMkAdBasePlugin != null) {
                            mMkAdBasePlugin.requestBannerAd();
                        } else {
                            processAdFailed("no adapter for " + getAdVendor());
                        }
                        break;
                }
            }
        });
        return true;
    }

    /**
     * Checks in a fixed order and logs only the first reason that applies, so a paused unit is
     * reported as paused even when already loaded.
     */
    private boolean newRequestWillCanceled() {
        String reason = null;
        if (!isActive()) {
            reason = "is paused";
        } else if (isLoad()) {
            reason = "is loaded";
        } else if (mLoadingCount > 0) {
            reason = "is loading/re-loading";
        } else if (bInterrupted || AdsManager.getInstance().isAdsInterrupted()) {
            reason = "is interrupted";
        }
        if (reason != null) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ": new request is Canceled, Reason: [" + reason + "]. Ad id = " + getAdUnitId());
        }
        return reason != null;
    }

    /**
     * Tablets use a size computed by AppUtils from its two-element array (width, height); phones
     * use the standard 320x50 BANNER.
     */
    private AdSize getAdSize() {
        if (AppUtils.isTablet(mContext)) {
            int[] size = AppUtils.getAdjustBannerSize4Tablet(mContext);
            return new AdSize(size[0], size[1]);
        }
        return AdSize.BANNER;
    }

    /**
     * Shared by the DFP and AdMob views; opened and closed go only to the inner banner listener,
     * not to the public AdsListener.
     */
    private AdListener getGoogleAdsListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                processAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                processAdFailed(loadAdError.toString());
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                processAdClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mkInnerBannerListener != null) {
                    mkInnerBannerListener.onBannerAdOpened(MkBanner.this);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (mkInnerBannerListener != null) {
                    mkInnerBannerListener.onBannerAdClosed(MkBanner.this);
                }
            }
        };
    }

    private void dfpBannerPreload() {
        // The view is created once per unit and reused, so later preloads only load a new request
        // into the same view and mAdView stays the same.
        if (dfpAdView == null) {
            dfpAdView = new AdManagerAdView(mContext);
            dfpAdView.setAdSize(getAdSize());
            dfpAdView.setAdUnitId(getAdUnitId());
            dfpAdView.setAppEventListener(this);
            dfpAdView.setAdListener(getGoogleAdsListener());
            mAdView = dfpAdView;
        }
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        builder.addCustomTargeting("openInStore", "_yes");// DFP特有
        // Raised right before loadAd so the load or failure callback's decrement pairs with it.
        mLoadingCount++;
        dfpAdView.loadAd(builder.build());
    }

    private void admobBannerPreload() {
        if (admobAdView == null) {
            admobAdView = new AdView(mContext);
            admobAdView.setAdSize(getAdSize());
            admobAdView.setAdUnitId(getAdUnitId());
            admobAdView.setAdListener(getGoogleAdsListener());
            mAdView = admobAdView;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // Adds each registered network's extras bundle under its adapter class; null entries are
        // skipped.
        Map<Class, Bundle> bundleMap = (Map) BaseApplication.getAdNetworkExtraBundles();
        for (Map.Entry<Class, Bundle> entry : bundleMap.entrySet()) {
            if (entry != null) {
                builder.addNetworkExtrasBundle(entry.getKey(), entry.getValue());
            }
        }
        mLoadingCount++;
        admobAdView.loadAd(builder.build());
    }

    /**
     * 图标轮播 banner: 下载配置 custom_icon_banner 中的图标后展示
     */
    private void customIconBannerPreload() {
        AliYunRemoteConfig config = AdsManager.getInstance().getAliYunRemoteConfig();
        IconsBean iconsBean = config != null ? config.customIconBanner : null;
        // Raised before the checks so that the immediate processAdFailed below lowers it back.
        mLoadingCount++;
        // Fails with no cached config, no icons, or the shared files directory still unset.
        if (iconsBean == null || iconsBean.apps.isEmpty() || BaseInternalManager.APP_FILES_DIR == null) {
            processAdFailed("Internal ERROR: no custom_icon_banner icons");
            return;
        }
        // Works on a copy so the count below matches the list being iterated.
        final List<AppsBean> apps = new ArrayList<>(iconsBean.apps);
        // Counts down once per icon, whether it was already stored, downloaded or failed; the call
        // that reaches 0 builds the carousel. Three icons with one failure go 3, 2, 1, 0 and show
        // the two that exist.
        final AtomicInteger pending = new AtomicInteger(apps.size());
        for (final AppsBean app : apps) {
            final File file = PromoAdCreative.getAssetFile(app.icon);
            OnDownloadListener listener = new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    if (pending.decrementAndGet() == 0) {
                        onIconsDownloaded(apps);
                    }
                }

                @Override
                public void onError(com.downloader.Error error) {
                    // A failed download counts as finished so one error does not stall the
                    // carousel; the missing file is filtered out afterwards.
                    onDownloadComplete();
                }
            };
            // An existing non-empty file counts at once without downloading again.
            if (file.exists() && file.length() > 0) {
                listener.onDownloadComplete();
            } else {
                PRDownloader.download(app.icon, file.getParent(), file.getName()).build().start(listener);
            }
        }
    }

    private void onIconsDownloaded(List<AppsBean> apps) {
        final IconsReultBean iconsResult = new IconsReultBean();
        final List<String> storeIds = new ArrayList<>();
        for (AppsBean app : apps) {
            File file = PromoAdCreative.getAssetFile(app.icon);
            if (file.exists() && file.length() > 0) {
                // Keys are consecutive positions among the icons actually present, so adapter
                // position p matches storeIds.get(p): with icons A, B, C and B missing, the paths
                // are {0: A, 1: C} and the ids follow A, C.
                iconsResult.IconsPath.put(storeIds.size(), file.getAbsolutePath());
                storeIds.add(app.bundle_id);
            }
        }
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no icon file present the unit fails and is queued for retry.
                if (iconsResult.IconsPath.isEmpty()) {
                    processAdFailed("icons download failed");
                    return;
                }
                // The old carousel is detached before being replaced by a new one.
                if (mIconRecyclerView != null) {
                    removeFromParent();
                }
                mIconRecyclerView = new AutoScrollRecyclerView(mContext);
                mIconRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                IconBannerAdapter adapter = new IconBannerAdapter(mContext, iconsResult);
                adapter.setOnItemClickListener(new IconBannerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        AppUtils.openAppStore(mContext, storeIds.get(position));
                        processAdClicked();
                    }
                });
                mIconRecyclerView.setAdapter(adapter);
                mAdView = mIconRecyclerView;
                processAdLoaded();
            }
        });
    }

    /**
     * Created once and reused by later promo requests, so the same object can be registered on a
     * creative more than once.
     */
    private void initPromoAdStateListener() {
        if (mPromoAdStateListener == null) {
            mPromoAdStateListener = new PromoAdStateListener() {
                @Override
                public String getAdMarker() {
                    return getAdEventPrefix();
                }

                @Override
                public void onPromoAdUpdated(DfpCustomPromo obj, String key) {
                }

                @Override
                public void onPromoAdAssetDownloaded(DfpCustomPromo obj, String key, final boolean downloaded) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPromoAssetsReady(downloaded);
                        }
                    });
                }

                @Override
                public void onPromoAdChanged(DfpCustomPromo obj, String key) {
                    // A null promo means the current one was removed, so the unit no longer counts
                    // as loaded.
                    if (obj == null) {
                        bLoaded = false;
                    }
                }
            };
        }
    }

    /**
     * 推广 banner: 从 DFP 自定义格式广告的 target_txt 取得推广列表, 素材下载完成后展示
     */
    private void dfpCustomPromoPreload() {
        initPromoAdStateListener();
        // Another unit with the same id holds the lock; this one subscribes to that creative's
        // notifications and returns without raising the loading count, so onPromoAssetsReady still
        // runs here when assets are ready.
        if (PromoAdCreativeManager.getInstance().isLocked(getAdUnitId())) {
            TLog.w(TAG, "Custom Promo Preload is canceled, because the same ad unit is already doing jobs by other object. ID = " + getAdUnitId());
            PromoAdCreative promoAdCreative = PromoAdCreativeManager.getInstance().getPromoAdCreativeByKey(getAdUnitId());
            if (promoAdCreative != null) {
                promoAdCreative.addPromoAdStateListener(mPromoAdStateListener);
            }
            return;
        }
        // Raised before the template check so that its failure balances it.
        mLoadingCount++;
        String templateId = getExtra();
        // The extra value carries the custom format's template id; without it the unit fails
        // before taking the lock.
        if (templateId == null) {
            processAdFailed("Internal ERROR: no template id");
            return;
        }
        // The lock is released in both the loaded and the failed callbacks below.
        PromoAdCreativeManager.getInstance().lock(getAdUnitId());
        AdLoader.Builder builder = new AdLoader.Builder(mContext, getAdUnitId());
        builder.forCustomFormatAd(templateId,
                new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                    @Override
                    public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                        PromoAdCreativeManager.getInstance().unLock(getAdUnitId());
                        // The promo list comes as JSON in the "target_txt" field; an empty value
                        // fails the unit.
                        CharSequence text = ad.getText("target_txt");
                        final String promoAdJson = text == null ? null : text.toString();
                        if (TextUtils.isEmpty(promoAdJson)) {
                            processAdFailed("Internal ERROR: empty promo json");
                            return;
                        }
                        // Parsing the JSON and checking the cache run on the background pool, off
                        // the UI thread.
                        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                PromoAdCreativeManager.getInstance().handlePromoAdCreativeJson(getAdEventPrefix(), promoAdJson, getAdUnitId(), mPromoAdStateListener);
                                PromoAdCreativeManager.getInstance().notifyUpdatePromoAdCreativeByKey(getAdUnitId(), getAdEventPrefix());
                                // 素材已在本地时不会再收到下载通知
                                if (PromoAdCreativeManager.getInstance().canCancelNewRequestById(getAdUnitId())) {
                                    mPromoAdStateListener.onPromoAdAssetDownloaded(null, getAdUnitId(), true);
                                }
                            }
                        });
                    }
                },
                new NativeCustomFormatAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomFormatAd ad, String s) {
                    }
                });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Released on failure too, so later requests for this id are not turned away.
                PromoAdCreativeManager.getInstance().unLock(getAdUnitId());
                processAdFailed("" + loadAdError);
            }
        }).build();
        adLoader.loadAd(new AdManagerAdRequest.Builder().build());
    }

    private void onPromoAssetsReady(boolean downloaded) {
        DfpCustomPromo promo = PromoAdCreativeManager.getInstance().getCurrentDfpCustomPromoByKey(getAdUnitId());
        // Fails when the download failed, there is no current promo, or it is not available for
        // show.
        if (!downloaded || promo == null || !promo.isAvailableForShow()) {
            processAdFailed("promo assets not available");
            return;
        }
        // The same promo (same uuid) already loaded leaves everything as is, so the view is not
        // rebuilt and no second load event is sent.
        if (isLoad() && mCurrentDfpCustomPromo != null && mCurrentDfpCustomPromo.getUuid().equals(promo.getUuid())) {
            return;
        }
        // The previous view is detached before mAdView is replaced.
        removeFromParent();
        mCurrentDfpCustomPromo = promo;
        mAdView = createPromoView(promo);
        processAdLoaded();
    }

    /**
     * "banner": 整张图片; "banner2": 左侧图标 + 滚动图片
     */
    private View createPromoView(final DfpCustomPromo promo) {
        View view;
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A type equal to FLAG_SCROLLING_BANNER, ignoring case, gets an icon plus a scrolling
        // strip; any other type shows the gif asset as one image.
        if (DfpCustomPromo.FLAG_SCROLLING_BANNER.equalsIgnoreCase(promo.getType())) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            Glide.with(mContext).load(PromoAdCreative.getAssetFile(promo.getIconDownloadUrl())).into(imageView);
            layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final ScrollingImageView scrollingImageView = new ScrollingImageView(mContext);
            final Bitmap bitmap = BitmapFactory.decodeFile(PromoAdCreative.getAssetFile(promo.getGifDownloadUrl()).getAbsolutePath());
            scrollingImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // Layout changes can fire many times; scrolling starts only once the view has
                    // a positive width and is not scrolling yet.
                    if (!scrollingImageView.getIsScrolling() && r > l) {
                        scrollingImageView.startScroll(bitmap);
                    }
                }
            });
            // Width 0 with weight 1 lets the scrolling strip fill the space left after the icon.
            layout.addView(scrollingImageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view = layout;
        } else {
            Glide.with(mContext).load(PromoAdCreative.getAssetFile(promo.getGifDownloadUrl())).into(imageView);
            view = imageView;
        }
        // A tap opens the store page for the promo's bundle id and reports a click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppStore(mContext, promo.getBundleId());
                processAdClicked();
            }
        });
        return view;
    }

    public void initMkAdAdapter() {
        String adapterClassName = AdsManager.getInstance().getAdPluginName(getAdPrefix());
        // Runs only while no plugin exists and the prefix maps to a class name.
        if (!TextUtils.isEmpty(adapterClassName) && mMkAdBasePlugin == null) {
            TLog.i(TAG, "adapterClassName : " + adapterClassName);
            try {
                Class<?> clz = Class.forName(adapterClassName);
                // The plugin class is loaded by reflection and needs a public no-argument
                // constructor; on failure the stack trace is printed, no plugin exists, and
                // preloads for plugin vendors fail with "no adapter".
                mMkAdBasePlugin = (MkAdBasePlugin) clz.newInstance();

                // Banner settings: not full screen and not rewarded, extra as the ad slot, plus
                // the APS flag and this prefix's app id from AdsManager.
                AdUnitConfig.Builder builder = new AdUnitConfig.Builder()
                        .setAdUnit(getAdUnitId())
                        .setAdVendorName(getAdVendor().getVendorName())
                        .setIsFullScreenAd(false)
                        .setAdSlot(getExtra())
                        .setIsRewardAd(false)
                        .setSupportAmazonAps(AdsManager.getInstance().isSupportAmazonAps())
                        .setAppId(AdsManager.getInstance().parseAppIDFromConfig(getAdPrefix()));

                mMkAdBasePlugin.setup(builder.build(), new MkAdPluginListener() {
                    @Override
                    public void onAdPluginBeforeToLoad() {
                        // Loads the plugin starts on its own also raise the count, so a preload
                        // arriving meanwhile is cancelled as loading.
                        bLoaded = false;
                        mLoadingCount++;
                    }

                    @Override
                    public void onAdPluginLoaded() {
                        // posted: some plugins (Vungle, Fyber) make their view just after reporting loaded
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The view is fetched when the posted task runs, after the plugin
                                // has had the chance to create it.
                                mAdView = mMkAdBasePlugin.getAdView();
                                processAdLoaded();
                            }
                        });
                    }

                    @Override
                    public void onAdPluginFailedToLoad(String msg) {
                        processAdFailed(msg);
                    }

                    @Override
                    public void onAdPluginClicked() {
                        processAdClicked();
                    }

                    @Override
                    public void onAdPluginOpened() {
                        if (mkInnerBannerListener != null) {
                            mkInnerBannerListener.onBannerAdOpened(MkBanner.this);
                        }
                    }

                    @Override
                    public void onAdPluginOpenFailed(String msg) {
                    }

                    @Override
                    public void onAdPluginClosed(AdCloseType adCloseType, String... args) {
                        if (mkInnerBannerListener != null) {
                            mkInnerBannerListener.onBannerAdClosed(MkBanner.this);
                        }
                    }
                });
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示到容器的最上层
     */
    public void showAtTop(final String reason) {
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing until both a container and a view exist.
                if (mAdViewParent == null || mAdView == null) {
                    return;
                }
                // Attaches only when not already in this container, so the showed event fires once
                // per attach and repeated calls only bring the view to the front.
                if (mAdView.getParent() != mAdViewParent) {
                    if (mAdView.getParent() != null) {
                        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                    }
                    // the icon and promo banners take the banner's size, as the networks' banner views do
                    boolean own = getAdVendor() == AdVendor.CUSTOM_ICON_BANNER || getAdVendor() == AdVendor.DFP_CUSTOM_PROMO;
                    // The icon and promo views get the banner size in pixels (320x50 dp on
                    // phones); network views wrap their content. Both are centred in the
                    // container.
                    int width = own ? getAdSize().getWidthInPixels(mContext) : FrameLayout.LayoutParams.WRAP_CONTENT;
                    int height = own ? getAdSize().getHeightInPixels(mContext) : FrameLayout.LayoutParams.WRAP_CONTENT;
                    mAdViewParent.addView(mAdView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
                    processAdShowed(reason);
                }
                mAdView.bringToFront();
                // The carousel starts only while the unit is active.
                if (mIconRecyclerView != null && isActive()) {
                    mIconRecyclerView.start();
                }
            }
        });
    }

    public void removeFromParent() {
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The carousel is stopped before its view is detached.
                if (mIconRecyclerView != null) {
                    mIconRecyclerView.stop();
                }
                if (mAdView != null && mAdView.getParent() != null) {
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                }
            }
        });
    }

    /**
     * Order matters: detach, clear the loaded flag, then preload, which would otherwise be
     * cancelled as "is loaded".
     */
    public void removeFromParentAndReload(String reason) {
        removeFromParent();
        resetLoadedStatus();
        preload(reason);
    }

    /**
     * Destroys the Google views and the plugin and releases a promo creative; clearing the
     * listeners and manager means later callbacks notify no one and trigger no auto-show.
     */
    public void destory() {
        removeFromParent();
        if (dfpAdView != null) {
            dfpAdView.destroy();
            dfpAdView = null;
        }
        if (admobAdView != null) {
            admobAdView.destroy();
            admobAdView = null;
        }
        if (mMkAdBasePlugin != null) {
            mMkAdBasePlugin.onDestroy();
        }
        if (getAdVendor() == AdVendor.DFP_CUSTOM_PROMO) {
            PromoAdCreativeManager.releasePromoAdCreative(getAdUnitId());
        }
        mkInnerBannerListener = null;
        mAdsListener = null;
        mManager = null;
    }

    @Override
    public void onAppEvent(String name, String extra) {
        // A "click" app event from a DFP creative opens the store page named by extra and logs a
        // click; other event names are ignored.
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            AppUtils.openAppStore(mContext, extra);
            AdsMsg.sendAdsEvent(getAdEventPrefix() + "ads_clicked", getAdUnitId());
        }
    }

    private void processAdLoaded() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Loaded. ==> Case: [loaded reason:  " + mRequestCase + "], Ad Unit id = " + getAdUnitId());
        bLoaded = true;
        // Floored at 0 so a result without a matching raise cannot make the count negative.
        if (mLoadingCount > 0) {
            mLoadingCount--;
        }
        if (null != mAdsListener) {
            mAdsListener.onAdsLoaded(AdType.AdTypeBannerAds);
        }
        AdsMsg.sendAdLoadedEvent(getAdEventPrefix(), getAdUnitId());
        if (null != mkInnerBannerListener) {
            mkInnerBannerListener.onBannerAdLoaded(MkBanner.this);
        }
        // After each load the manager decides whether to auto-show.
        if (null != mManager) {
            mManager.handleAutoShow();
        }
    }

    private void processAdFailed(final String errorMsg) {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Failed ==> Case: [failed, request reason: " + mRequestCase + "], Ad Unit id = " + getAdUnitId() + "\nerror = " + errorMsg);
        bLoaded = false;
        if (mLoadingCount > 0) {
            mLoadingCount--;
        }
        if (null != mAdsListener) {
            mAdsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        if (null != mkInnerBannerListener) {
            mkInnerBannerListener.onBannerAdFailedToLoad(MkBanner.this, errorMsg);
        }
        // The list's size caps the retry queue; the unit is filed even when failure came from a
        // plugin's own reload.
        AdsManager.getInstance().cacheToQueue(mBannerContainer.size(), this); // 请求失败，缓存自己

        Bundle extra = new Bundle();
        extra.putString("ads_id", getAdUnitId());
        // Messages starting with "Internal ERROR:", such as a missing template id, are reported as
        // internal_error; every other message as no_fill_or_other_err.
        extra.putString("failed_reason", errorMsg.startsWith("Internal ERROR:") ? "internal_error" : "no_fill_or_other_err");
        AdsMsg.sendAdLoadFailedEvent(getAdEventPrefix(), getAdUnitId(), extra);
    }

    private void processAdClicked() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Clicked. Ad Unit id = " + getAdUnitId());
        if (null != mAdsListener) {
            mAdsListener.onAdsClicked(AdType.AdTypeBannerAds);
        }
        AdsMsg.sendAdsEvent(getAdEventPrefix() + "ads_clicked", getAdUnitId());
        if (null != mkInnerBannerListener) {
            mkInnerBannerListener.onBannerAdClicked(MkBanner.this);
        }
    }

    private void processAdShowed(String reason) {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " showed at top, case: " + reason + ", Ad Unit id = " + getAdUnitId());
        // For promos the showed counter is raised and written back to the creative cache.
        if (mCurrentDfpCustomPromo != null) {
            mCurrentDfpCustomPromo.updateShowedCounter();
            PromoAdCreativeManager.getInstance().updateCachedData(getAdUnitId(), mCurrentDfpCustomPromo);
        }
        Bundle extra = new Bundle();
        extra.putString("is_new_creative", "1");
        extra.putLong("time_interval", AdsMsg.getTimeIntervalFromAppStart());
        AdsMsg.sendAdsEventWithIdAndExtra(getAdEventPrefix() + "ads_showed", getAdUnitId(), extra);
    }

    /**
     * Collects settings on a new unit; each setter returns the builder for chaining.
     */
    public static class Builder {
        private MkBanner P;

        public Builder(Context context) {
            P = new MkBanner(context);
        }

        public Builder setManager(MkMultipleBanners manager) {
            P.setManager(manager);
            return this;
        }

        public Builder setMkInnerBannerListener(MkInnerBannerListener listener) {
            P.setMkInnerBannerListener(listener);
            return this;
        }

        public Builder setAdListener(AdsListener listener) {
            P.setAdsListener(listener);
            return this;
        }

        public Builder setAdVendor(AdVendor vendor) {
            P.setAdVendor(vendor);
            return this;
        }

        public Builder setAdUnitId(String id) {
            P.setAdUnitId(id);
            return this;
        }

        public Builder setExtra(String extra) {
            P.setExtra(extra);
            return this;
        }

        public Builder setAdPrefix(String prefix) {
            P.setAdPrefix(prefix);
            return this;
        }

        public Builder setContainer(List<MkBanner> list) {
            P.setBannerContainer(list);
            return this;
        }

        public Builder setAdViewParent(MkAdContainer parent) {
            P.setAdViewParent(parent);
            return this;
        }

        // 轮换由 MkMultipleBanners 的计时器负责
        public Builder setReloadInterval(int interval) {
            // Accepts the value and ignores it.
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        /**
         * Creates the plugin last, because initMkAdAdapter reads the prefix, vendor, id and extra
         * set earlier; call it after those setters.
         */
        public MkBanner build() {
            P.initMkAdAdapter();
            return P;
        }
    }
}
