/*
 * Presents several house interstitial ad units as a single interstitial: it reads a
 * comma-separated list of unit ids, builds one MkInterstitial per distinct id and preloads them
 * one second apart on the main looper. The preload order is DFP first, then DFP custom promo, then
 * other vendors, and the house queue timer in AdsManager starts once every staggered preload has
 * run. show() displays the first unit in list order that is loaded and not expired. The units
 * report back through the MkInnerInterstitialListener callbacks, which keep the shared full-screen
 * flag in BaseApplication and trigger reloads. Activity lifecycle callbacks pause all units when
 * the app goes to background and resume them when it comes back.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CheckDoubleClickOrCall;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class MkMultipleHouseInterstitials extends BaseInterstitial implements
		MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {

	private static String TAG = "HouseLog";

	/**
	 * Shared singleton; onDestroy sets it back to null so the next getInstance call builds a fresh
	 * object with empty lists.
	 */
	private static MkMultipleHouseInterstitials instance;

	/**
	 * Filled only in initIds, in step with mInterstitialAds, so entry i describes ad i.
	 */
	private List<AdUnitEntry> mAdUnitIDs = new ArrayList<AdUnitEntry>();

	private List<MkInterstitial> mInterstitialAds = new ArrayList<MkInterstitial>();

	private boolean bInited = false;

	/**
	 * Counts handled staggered preload messages and is never reset here, so the queue timer starts
	 * when it first equals the number of units.
	 */
	private int mInitPreloadFinishedCounter = 0;

	@Deprecated
	public static MkMultipleHouseInterstitials getInstance(Context context) {
		if (instance == null) {
			instance = new MkMultipleHouseInterstitials(context);
		}
		return instance;
	}

	/**
	 * Double-checked locking, unlike the deprecated overload above, which creates the instance
	 * without a lock.
	 */
	public static MkMultipleHouseInterstitials getInstance() {
		if (instance == null) {
			synchronized (MkMultipleHouseInterstitials.class) {
				if (instance == null) {
					instance = new MkMultipleHouseInterstitials();
				}
			}
		}
		return instance;
	}

	private MkMultipleHouseInterstitials() {
		// Without an Application the lifecycle callbacks are never registered, so the pause and
		// resume handling below never runs.
		if (MkSDK.getInstance().getApplication() != null) {
			MkSDK.getInstance().getApplication()
					.registerActivityLifecycleCallbacks(this);
		}
	}

	private MkMultipleHouseInterstitials(Context context) {
		super(context);
		if (MkSDK.getInstance().getApplication() != null) {
			MkSDK.getInstance().getApplication()
					.registerActivityLifecycleCallbacks(this);
		}
	}

	@Override
	public void setAdsListener(AdsListener adsListener) {
		super.setAdsListener(adsListener);
		// Only units that already exist get the new listener; units built later in initIds receive
		// adsListener through their builder.
		if (isInterstitialArrayAviable()) {
			for (MkInterstitial interstitial : mInterstitialAds) {
				interstitial.setAdsListener(adsListener);
			}
		}
	}

	private int getAdsCount() {
		return mAdUnitIDs.size();
	}

	/**
	 * Returns the list position of the first ready unit; 0 is returned both when unit 0 is ready
	 * and when no unit is ready.
	 */
	private int getPriorityIndex() {
		if (isInterstitialArrayAviable()) {
			for (int i = 0; i < mInterstitialAds.size(); i++) {
				MkInterstitial ads = mInterstitialAds.get(i);
				if (ads.isLoaded() && !ads.isAdExpired()) {
					return i;
				}
			}
		}
		return 0;
	}

	private void initIds() {
		Context context = CustomActivityManager.getInstance()
				.getApplicationContext();
		// Stays null in test-ads mode, so no units are built and every later array check fails.
		String houseIds = null;
		if (!AppUtils.isTestAds(context)) {
			getAdsCount();
			String metaKey = "Phone House Interstitial";
			if (AppUtils.isTablet(context)) {
				metaKey = "Pad House Interstitial";
			}
			AdsRemoteConfig remoteConfig = AdsManager.getInstance()
					.getRemoteConfig();
			// The manifest metadata value is only a fallback: whenever a remote config object
			// exists, its pad or phone id string replaces it.
			houseIds = AppUtils.getMetaData(context, metaKey);
			if (remoteConfig != null) {
				if (AppUtils.isTablet(context)) {
					houseIds = remoteConfig.getPadHouseInterstitialIds();
				} else {
					houseIds = remoteConfig.getPhoneHouseInterstitialIds();
				}
			}
		}

		if (houseIds != null) {
			// Example: "a,a,b" builds a with index 0, skips the second a as a duplicate, and
			// builds b with index 2; the renumbering below then sets them to 0 and 1.
			String[] split = houseIds.split(",");
			if (split != null) {
				for (int i = 0; i < split.length; i++) {
					String adUint = split[i].trim();
					TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + adUint);
					if (!TextUtils.isEmpty(adUint)) {
						// isAdUnitContained also reports empty ids as contained, which is a second
						// guard against blank entries.
						if (mAdUnitIDs != null && !isAdUnitContained(adUint)) {
							AdUnitEntry entry = AdUnitEntry.createAdUnitEntry(adUint);
							mAdUnitIDs.add(entry);
							MkInterstitial ads = new MkInterstitial.Builder(context)
									.setAdListener(adsListener)
									.setMkCustomInterstitialListener(this)
									.setAdVendor(entry.getVendor())
									.setAdID(entry.getAdUnitId())
									.setIndex(i)
									.setContainer(mInterstitialAds)
									.setExtra(entry.getExtra())
									.setAdPrefix(entry.getPrefix())
									.setAdType(AdType.AdTypeHouseInterstitialAds)
									.build();
							mInterstitialAds.add(ads);
						}
					}
				}
				// Renumbering keeps each unit's index equal to its list position, which
				// getNextAdToLoad relies on when it excludes the failed unit; the log messages
				// print index plus one.
				if (mInterstitialAds.size() != split.length) {
					for (int i = 0; i < mInterstitialAds.size(); i++) {
						MkInterstitial ads = mInterstitialAds.get(i);
						if (ads != null) {
							ads.setIndex(i);
						}
					}
				}
			}
		}
	}

	private boolean isAdUnitContained(String adUint) {
		if (TextUtils.isEmpty(adUint)) {
			return true;
		}
		if (mAdUnitIDs != null) {
			int size = mAdUnitIDs.size();
			for (int i = 0; i < size; i++) {
				AdUnitEntry entry = mAdUnitIDs.get(i);
				if (entry != null) {
					if(adUint.equals(entry.getAdUnitId())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void initInterstitial() {
		// The bInited guard keeps repeated preload calls from building duplicate units. The
		// handler is created lazily and only once, until onDestroy clears it.
		if (!bInited) {
			initIds();
			bInited = true;
		}
		if (mReloadHandler == null) {
			// Bound to the main looper, so every staggered preload runs on the main thread.
			mReloadHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// Each 60102 message carries one unit to preload, as queued by preload().
					case 60102:
						if (msg.obj instanceof MkInterstitial) {
							MkInterstitial ads = (MkInterstitial) msg.obj;
							ads.preload("initiate");
							// Example: with three units, the third message brings the counter to 3
							// and starts the house queue timer.
							mInitPreloadFinishedCounter++;
							if (mInterstitialAds != null
									&& mInitPreloadFinishedCounter == mInterstitialAds
											.size()) {
								TLog.d(TAG, "Start House Interstitial queue timer");
								AdsManager.getInstance().startQueueTimer(AdsManager.QUEUE_HOUSE);
							}
						}
						break;
					}
				}

			};
		}
	}

	@Override
	public void preload() {
		initInterstitial();
		if(isInterstitialArrayAviable()) {
			List<MkInterstitial> dfpList = new ArrayList<MkInterstitial>();
			List<MkInterstitial> dfpPromoList = new ArrayList<MkInterstitial>();
			List<MkInterstitial> otherList = new ArrayList<MkInterstitial>();
			
			for (int i = 0; i < mInterstitialAds.size(); i++) {
				MkInterstitial ads = mInterstitialAds.get(i);
				// Splits units into buckets by vendor, keeping list order within each bucket.
				if(ads.getVendor() == AdVendor.DFP) {
					dfpList.add(ads);
				} else if (ads.getVendor() == AdVendor.DFP_CUSTOM_PROMO) {
					dfpPromoList.add(ads);
				} else {
					otherList.add(ads);
				}
			}
			
			//promo DFP ads after plain DFP ads
			if(!dfpPromoList.isEmpty()) {
				dfpList.addAll(dfpPromoList);
			}
			//other vendors last
			if(!otherList.isEmpty()) {
				dfpList.addAll(otherList);
			}
			
			int size = dfpList.size();
			// Delays are i times 1000 ms, so with three units the preloads start at 0 s, 1 s and 2
			// s.
			for (int i = 0; i < size; i++) {
				Message msg = mReloadHandler.obtainMessage();
				msg.obj = dfpList.get(i);
				msg.what = 60102;
				mReloadHandler.sendMessageDelayed(msg, i * 1000);
			}
		}
	}

	/**
	 * Returns the first unit, in list order, that is not loaded or has expired and whose position
	 * differs from index; returns null when no other unit needs loading.
	 */
	private MkInterstitial getNextAdToLoad(int index) {
		for (int i = 0; i < mInterstitialAds.size(); i++) {
			MkInterstitial ads = mInterstitialAds.get(i);
			if (!ads.isLoaded() || ads.isAdExpired()) {
				if (i != index) {
					return ads;
				}
			}
		}
		return null;
	}

	@Override
	public boolean isPreloaded() {
		return isLoad();
	}

	@Override
	public boolean isLoad() {
		if (isInterstitialArrayAviable()) {
			for (int i = 0; i < mInterstitialAds.size(); i++) {
				MkInterstitial ads = mInterstitialAds.get(i);
				if (ads.isLoaded() && !ads.isAdExpired()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false for a repeated call within 2000 ms or when nothing is ready. Returns true
	 * without showing anything when a full-screen ad is already up. Each call bumps the shared
	 * placement counter first, even when it is rejected.
	 */
	@Override
	public boolean show() {
		AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT++;
		TLog.w(TAG, "Multiple call show()......." + AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
		AdsMsg.sendAdPlacementEvent("interstitial", AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
		
		final String adShowStatus = "interstitial" + 
				"_" + "ads_show_failed";
		
		if(CheckDoubleClickOrCall.isFastDoubleClickOrCall(2000L)) {
			TLog.w(TAG, "Multiple call show(), fucking skip!!!");
			AdsMsg.sendAdsShowStatusEvent(adShowStatus, 
					"multiple_call_in_short_time", AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
			return false;
		}
		
		if (BaseApplication.isFullScreenAdShowing) {
			AdsMsg.sendAdsShowStatusEvent(adShowStatus, 
					"show_exist", AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
			return true;
		}

		if (!isLoad()) {
			AdsMsg.sendAdsShowStatusEvent(adShowStatus, 
					"loaded_failed", AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
			return false;
		}

		boolean showResut = false;
		if (isInterstitialArrayAviable()) {
			// Walks the units in list order, not preload order. Loaded but expired units passed
			// before the first ready one are sent to reload on the way.
			for (int i = 0; i < mInterstitialAds.size(); i++) {
				MkInterstitial ads = mInterstitialAds.get(i);
				if (ads != null && ads.isLoaded() && !ads.isAdExpired()) {
					//inner set AdsNum for AdEvent
					ads.setAdsNumForEvent(AdsMsg.CALL_SHOW_INTERSTITIAL_COUNT);
					showResut = ads.show();
					// Promo units keep their loaded status so they can be shown again. Other units
					// are marked not loaded and get reloaded when their close callback arrives.
					if(ads.getVendor() != AdVendor.DFP_CUSTOM_PROMO) {
						ads.resetLoadedStatus();
					}
					break;
				} else if (ads.isLoaded() && ads.isAdExpired()) {
					ads.preload("Expired");
				}
			}
		}

		return showResut;
	}

	@Override
	public void setAutoShow(boolean autoShow) {
		this.isAutoShow = autoShow;
	}

	@Override
	public boolean isAutoShow() {
		return this.isAutoShow;
	}

	@Override
	public void onDestroy() {
		// Pending staggered preload messages are dropped, so units not yet preloaded never start
		// loading.
		if (mReloadHandler != null) {
			mReloadHandler.removeCallbacksAndMessages(null);
			mReloadHandler = null;
		}
		if (mInterstitialAds != null) {
			for (MkInterstitial ads : mInterstitialAds) {
				ads.destroy();
			}
			mInterstitialAds.clear();
			mInterstitialAds = null;
		}
		if (MkSDK.getInstance().getApplication() != null) {
			MkSDK.getInstance().getApplication()
					.unregisterActivityLifecycleCallbacks(this);
		}
		// bInited lives on the discarded object, so a new instance reads the ids again.
		instance = null;
	}

	@Override
	public void recoveryRequests() {
		for (MkInterstitial ads : mInterstitialAds) {
			ads.recoveryRequests();
		}
	}

	@Override
	public void interruptRequests() {
		for (MkInterstitial ads : mInterstitialAds) {
			ads.interruptRequests();
		}
	}

	@Override
	public void onInterstitialAdOpened(MkInterstitial ads) {
		// A static flag that show() checks to avoid stacking a second full-screen ad.
		BaseApplication.isFullScreenAdShowing = true;
	}

	@Override
	public void onInterstitialAdOpenedFailed(MkInterstitial ads) {
		BaseApplication.isFullScreenAdShowing = false;
		adFailedEventTriggerNextPriorityLogic(ads);
	}

	@Override
	public void onInterstitialAdClosed(MkInterstitial ads) {
		BaseApplication.isFullScreenAdShowing = false;
		adCloseEventTriggerNextPriorityLogic(ads);
	}

	@Override
	public void onInterstitialAdLoaded(MkInterstitial ads) {
	}

	@Override
	public synchronized void onInterstitialAdFailedToLoad(MkInterstitial ads,
			String adError) {
	}

	@Override
	public void onInterstitialAdLeftApplication(MkInterstitial ads) {
	}

	/**
	 * A closed unit reloads itself at once. A promo unit that still reports loaded after that call
	 * is told to refresh its promo content.
	 */
	private void adCloseEventTriggerNextPriorityLogic(
			MkInterstitial excludeAdsClosed) {
		if (isInterstitialArrayAviable() && excludeAdsClosed != null) {
			TLog.i(TAG,
					"Ad_"+ (excludeAdsClosed.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
			excludeAdsClosed.preload("ads_closed");
			if(excludeAdsClosed.getVendor() == AdVendor.DFP_CUSTOM_PROMO && excludeAdsClosed.isLoaded()) {
				excludeAdsClosed.notifyUpdatePromoAd();
			}
		}
	}

	/**
	 * When a unit fails to open, the next unit that is not ready, other than the failed one,
	 * starts loading. The condition amounts to ads being non-null and either not loaded or
	 * expired.
	 */
	private void adFailedEventTriggerNextPriorityLogic(
			MkInterstitial failedAds) {
		if (isInterstitialArrayAviable() && failedAds != null) {
			MkInterstitial ads = getNextAdToLoad(failedAds.getIndex());
			if (ads != null && !ads.isLoaded() || ads != null && ads.isAdExpired()) {
				TLog.d(TAG, "Ad_" + (failedAds.getIndex() + 1)
						+ " *Failed*,trigger to request Ad_" + (ads.getIndex() + 1));
				ads.preload("show time out, request next ad_" + (ads.getIndex() + 1));
			}
		}
	}

	private MkInterstitial getNextSingleInterstitialByVendor(MkInterstitial failedAds, int excludeIndex) {
		return null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Resumes units only when the app returns from outside, not when switching between in-app
		// activities, and skips any unit that is currently showing.
		if(!CustomActivityManager.getInstance().resumeFromInAppActivity(activity)) {
			if(bInited) {
				TLog.d(TAG, "Native App Resumed,resume all interstitial ads");
				for (MkInterstitial interstitial : mInterstitialAds) {
					if(interstitial != null && !interstitial.isShowing()) {
						interstitial.resume();
					}
				}
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Pauses units only once the whole app is in the background, not on every activity stop.
		if(CustomActivityManager.getInstance().isAppBackground()) {
			TLog.d(TAG, "App Paused,pause all interstitial ads");
			for (MkInterstitial interstitial : mInterstitialAds) {
				if(interstitial != null) {
					interstitial.pause();
				}
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
	
	/**
	 * False when no ids were configured or after onDestroy has set the list to null.
	 */
	private boolean isInterstitialArrayAviable() {
		return mInterstitialAds != null && !mInterstitialAds.isEmpty();
	}

}
