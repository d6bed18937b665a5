/*
 * Holds the analytics event names and parameter keys used by the ad code, and builds and sends ad
 * events through AnalyticsCenter. Every sender first checks the static bAdsEvent switch, which
 * starts false, so nothing is sent until enableAdsEvent is called. The senders that carry a bundle
 * also drop the event, logging it instead, in a debug build when Utils reports ad event toasts
 * disabled. The request, loaded and load-failed helpers keep per-ad-id counters in three static
 * maps, number each event with its running count, and stamp it with the milliseconds since the
 * application started.
 */
package com.common.android.ads.platform;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;

public class AdsMsg {
	//Firebase
	//事件
	public final static String AD_EVENT_REQUEST = "ads_request";
	public final static String AD_EVENT_LOADED = "ads_loaded";
	public final static String AD_EVENT_LOAD_FAILED = "ads_loaded_failed";
	public final static String AD_EVENT_SHOWED = "ads_showed";
	public final static String AD_EVENT_SHOW_FAILED = "ads_show_failed";
	public final static String AD_EVENT_CLICKED = "ads_clicked";
	public final static String AD_EVENT_CLOSED = "ads_closed";
	public final static String AD_EVENT_PLACEMENT = "ads_placement";
	//Overtime
	public final static String AD_EVENT_SHOW_TIMEOUT = "ads_show_timeout";
	
	public final static String AD_EVENT_MK_VITIAL_CREATIVE_NAME = "creative_name";
	public final static String AD_EVENT_MK_VITIAL_IMAGE_REQUEST = "moki_vitial_image_request";
	public final static String AD_EVENT_MK_VITIAL_VIDEO_LOAD_FAILED = "moki_vitial_video_load_failed";
	public final static String AD_EVENT_MK_VITIAL_IMAGE_LOAD_FAILED = "moki_vitial_image_load_failed";
	public final static String AD_EVENT_MK_BANNER_IMG_REQUEST = "moki_banner_image_request";
	public final static String AD_EVENT_MK_BANNER_GIF_REQUEST = "moki_banner_gif_request";
	public final static String AD_EVENT_MK_VITIAL_VIDEO_REQUEST = "moki_vitial_video_request";
	
	public final static String AD_EVENT_MK_VITIAL_VIDEO_DOWNLOAD_START = "moki_vitial_video_download_start";
	public final static String AD_EVENT_MK_VITIAL_IMAGE_DOWNLOAD_START = "moki_vitial_image_download_start";
	public final static String AD_EVENT_MK_BANNER_IMG_DOWNLOAD_START = "moki_banner_image_download_start";
	public final static String AD_EVENT_MK_BANNER_GIF_DOWNLOAD_START = "moki_banner_gif_download_start";
	
	public final static String AD_EVENT_MK_VITIAL_VIDEO_DOWNLOAD_SUCCESS = "moki_vitial_video_download_success";
	public final static String AD_EVENT_MK_VITIAL_IMAGE_DOWNLOAD_SUCCESS = "moki_vitial_image_download_success";
	public final static String AD_EVENT_MK_BANNER_IMG_DOWNLOAD_SUCCESS = "moki_banner_image_download_success";
	public final static String AD_EVENT_MK_BANNER_GIF_DOWNLOAD_SUCCESS = "moki_banner_gif_download_success";
	
	public final static String AD_EVENT_MK_VITIAL_VIDEO_LOADED = "moki_vitial_video_loaded";
	public final static String AD_EVENT_MK_VITIAL_IMAGE_LOADED = "moki_vitial_image_loaded";
	public final static String AD_EVENT_MK_BANNER_IMG_LOADED = "moki_banner_image_loaded";
	public final static String AD_EVENT_MK_BANNER_GIF_LOADED = "moki_banner_gif_loaded";
	
	public final static String AD_EVENT_MK_VITIAL_VIDEO_SHOWED = "moki_vitial_video_showed";
	public final static String AD_EVENT_MK_VITIAL_IMAGE_SHOWED = "moki_vitial_image_showed";
	public final static String AD_EVENT_MK_BANNER_IMG_SHOWED = "moki_banner_image_showed";
	public final static String AD_EVENT_MK_BANNER_GIF_SHOWED = "moki_banner_gif_showed";
	public final static String AD_EVENT_MK_VITIAL_SHOWED = "vitial_show";
	
	public final static String AD_EVENT_MK_VITIAL_VIDEO_CLICKED = "moki_vitial_video_clicked";
	public final static String AD_EVENT_MK_VITIAL_IMAGE_CLICKED = "moki_vitial_image_clicked";
	public final static String AD_EVENT_MK_BANNER_IMG_CLICKED = "moki_banner_image_clicked";
	public final static String AD_EVENT_MK_BANNER_GIF_CLICKED = "moki_banner_gif_clicked";
	
	public final static String AD_EVENT_MK_VITIAL_VIDEO_CLOSED = "moki_vitial_video_closed";
	public final static String AD_EVENT_MK_VITIAL_IMAGE_CLOSED = "moki_vitial_image_closed";
	
	public final static String AD_EVENT_IMAGE_REQUEST = "image_request";
	public final static String AD_EVENT_IMAGE_DOWNLOAD_START = "image_download_start";
	public final static String IS_NEW_CREATIVE_KEY = "is_new_creative";
	public final static String AD_EVENT_IMAGE_DOWNLOAD_SUCCESS = "image_download_success";
	public final static String AD_EVENT_IMAGE_LOADED = "image_loaded";
	public final static String AD_EVENT_IMAGE_LOAD_FAILED = "image_load_failed";
	public final static String AD_EVENT_IMAGE_SHOWED = "image_showed";
	public final static String AD_EVENT_IMAGE_CLOSED = "image_closed";
	public final static String AD_EVENT_IMAGE_CLICKED = "image_clicked";
	
	//参数
	public final static String AD_ID_KEY = "ads_id";
	/**
	 * Key for the running count or caller-given index that each helper below puts into its bundle.
	 */
	public final static String ADS_NUMBER = "ads_number";
    public final static String SUB_APP_ID_KEY = "subapp_id";
    
    /**
     * Key for the milliseconds since application start, taken from getTimeIntervalFromAppStart.
     */
    public final static String TIME_INTERVAL = "time_interval";
    
    //图片视频通用参数
    public final static String KEY_VIEW_TIME = "view_time";
    /**
     * Key under which sendAdsShowStatusEvent and sendAdsShowStatusEventWithId store a failure
     * reason, and only when that reason is non-empty.
     */
    public final static String KEY_FAILD_REASON = "failed_reason";
    public final static String FAILD_REASON_1 = "download_failed";
    public final static String FAILD_REASON_2 = "request_failed";
    
    public final static String KEY_DOWNLOAD_TIME = "download_time";
    public final static String KEY_IMAGE_NAME = "image_name";
    
    //视频独有的参数
    public final static String VIDEO_FAILD_REASON_3 = "others";
    public final static String KEY_VIDEO_NAME = "video_name";
	
	//子类型
	public final static String AD_LOG_TAG_BANNER = "BannerLog";
	public final static String AD_LOG_TAG_HOUSE_INTERSTITIAL = "HouseLog";
	public final static String AD_LOG_TAG_INTERSTITIAL = "InterstitialLog";
	public final static String AD_LOG_TAG_REWARDED = "RewardedLog";
	public final static String AD_LOG_TAG_RECT = "RectLog";
	
	
	public static final String AD_SHOW_FAILED_REASON_LOAD_FAILED = "loaded_failed";
	public static final String AD_SHOW_FAILED_REASON_MULTIPLE_CALL = "multiple_call_in_short_time";
	public static final String AD_SHOW_FAILED_REASON_EXIST = "show_exist";
	public static final String AD_SHOW_FAILED_REASON_SHOW_ERR = "render_error";
	
	public final static String AD_LOG_FROM_CLOSE = "ads_closed";
	public final static String AD_LOG_FROM_INIT = "initiate";
	public final static String AD_LOG_FROM_CLICKED = "ads_clicked";
	public final static String AD_LOG_FROM_RECOVERY = "recovery";
	public final static String AD_LOG_FROM_RESUME = "resume";
	/**
	 * Ends in an underscore, so further text can be appended to it directly.
	 */
	public final static String AD_LOG_FROM_QUEUE="queue_";
	public final static String AD_LOG_FROM_OPEN = "ads_opened";
	public final static String AD_LOG_FROM_SHOW15 = "ads_showed_15s";
	/**
	 * Format pattern with a %d for a count of seconds; for example, String.format with 12 gives
	 * ads_showed_12s.
	 */
	public final static String AD_LOG_FROM_SHOW12 = "ads_showed_%ds";
    
	//RC
	//事件
	public final static String RC_EVENT_TIMEOUT = "rc_timeout";
	public final static String RC_EVENT_COMPLETE = "rc_complete";
	//参数
	public final static String RC_PARAM_START_TIME = "start_time";
	public final static String RC_PARAM_END_TIME = "end_time";


	public static int CALL_SHOW_INTERSTITIAL_COUNT = 0;
	public static int CALL_SHOW_REWARD_COUNT = 0;
	
    /**
     * Per-ad-id running counts for sendAdLoadedEvent; the two maps below serve
     * sendAdLoadFailedEvent and sendAdRequestEvent. No method in this class resets them.
     */
    public static ConcurrentHashMap<String, Integer> LOADED_EVENT_COUNT_MAP = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<String, Integer> LOAD_FAILED_EVENT_COUNT_MAP = new ConcurrentHashMap<String, Integer>();
	public static ConcurrentHashMap<String, Integer> REQUEST_EVENT_COUNT_MAP = new ConcurrentHashMap<String, Integer>();

    
	/**
	 * Master switch checked by every sender below: false until enableAdsEvent, and disableAdsEvent
	 * turns it off again.
	 */
	private static boolean bAdsEvent = false;
	
	public static void disableAdsEvent() {
		bAdsEvent = false;
	}
	
	public static void enableAdsEvent() {
		bAdsEvent = true;
	}
	
	/**
	 * 发送广告相关的打点
	 * @param tagName
	 * @param strValue
	 */
	public static void sendAdsEvent(String tagName, String strValue) {
        // This sender has no debug-mode suppression and passes the value string straight to
        // AnalyticsCenter.
        if (!bAdsEvent) {
            return;
        }
        AnalyticsCenter.getInstace().sendAdsEvents(tagName, strValue);
	}
	
	public static void sendAdsEventWithIdAndExtra(String tagName, String strValue, Bundle extra) {
	    if (!bAdsEvent) {
            return;
        }
        // In a debug build with ad event toasts disabled by Utils, the event is only logged under
        // the tag TAG, with the bundle or the text null, and is not sent.
        if (AppUtils.isDebug() && Utils.isDisableAdsEventToastInDebugMode()) {
             TLog.i("TAG", "AdsEventToast Disabled: eventName = " + tagName + ", data:" + (extra == null ? "null" :  extra));
             return;
        }
	    AnalyticsCenter.getInstace().sendAdsEventsWithExtra(tagName, strValue, extra);
	}
	
	public static void sendAdsEventWithExtra(String tagName, Bundle extra) {
        if (!bAdsEvent) {
            return;
        }
        if (AppUtils.isDebug() && Utils.isDisableAdsEventToastInDebugMode()) {
            TLog.i("TAG", "AdsEventToast Disabled: eventName = " + tagName + ", data:" + (extra == null ? "null" :  extra));
            return;
        }
        // Goes to sendEvent2Firebase with only the name and bundle, whereas
        // sendAdsEventWithIdAndExtra also passes a value string.
        AnalyticsCenter.getInstace()
                .sendEvent2Firebase(tagName, extra);
    }
	
	/**
	 * Builds the bundle for a show status event named by showType. It holds the failure reason
	 * only when that reason is non-null and non-empty, the caller's index under ADS_NUMBER, and
	 * the elapsed time. For example, a null reason and index 3 yield only ads_number 3 and
	 * time_interval.
	 */
	public static void sendAdsShowStatusEvent(String showType, String failReason, int index) {
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(failReason)) {
			bundle.putString(KEY_FAILD_REASON, failReason);
		}
		bundle.putInt(AdsMsg.ADS_NUMBER, index);
		bundle.putLong(TIME_INTERVAL, getTimeIntervalFromAppStart());
		AdsMsg.sendAdsEventWithExtra(showType, bundle);
	}

	/**
	 * Same as sendAdsShowStatusEvent, but also puts adid under AD_ID_KEY, even when adid is null.
	 */
	public static void sendAdsShowStatusEventWithId(String showType, String failReason, int index, String adid) {
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(failReason)) {
			bundle.putString(KEY_FAILD_REASON, failReason);
		}
		bundle.putInt(AdsMsg.ADS_NUMBER, index);
		bundle.putString(AD_ID_KEY, adid);
		bundle.putLong(TIME_INTERVAL, getTimeIntervalFromAppStart());
		AdsMsg.sendAdsEventWithExtra(showType, bundle);
	}

	/**
	 * The event name joins adType and ads_placement with an underscore, so banner gives
	 * banner_ads_placement. placementCount is sent as given, with no counter kept here.
	 */
	public static void sendAdPlacementEvent(String adType, int placementCount) {
		Bundle bundle = new Bundle();
		bundle.putInt(AdsMsg.ADS_NUMBER, placementCount);
		bundle.putLong(TIME_INTERVAL, getTimeIntervalFromAppStart());
		AdsMsg.sendAdsEventWithExtra(adType+"_"+AD_EVENT_PLACEMENT, bundle);
	}

	/**
	 * Counts successful loads per adId and sends the event numbered with the new count: the first
	 * load of an id sends ads_number 1, the second sends 2. The count rises even while events are
	 * switched off, because the switch is checked only inside the sender. adId must not be null,
	 * because ConcurrentHashMap rejects null keys.
	 */
	public static void sendAdLoadedEvent(String adType, String adId) {
		Bundle bundle = new Bundle();
		int loadedIndex;
		if(LOADED_EVENT_COUNT_MAP.get(adId) == null) {
			loadedIndex = 0;
		}else{
			loadedIndex = LOADED_EVENT_COUNT_MAP.get(adId);
		}
		
		loadedIndex++;
		LOADED_EVENT_COUNT_MAP.put(adId, loadedIndex);
		
		bundle.putInt(AdsMsg.ADS_NUMBER, loadedIndex);
		bundle.putString(AD_ID_KEY, adId);
		bundle.putLong(TIME_INTERVAL, getTimeIntervalFromAppStart());

		// No separator is added, so adType must carry its own; an adType of banner_ yields
		// banner_ads_loaded.
		AdsMsg.sendAdsEventWithExtra(adType+AdsMsg.AD_EVENT_LOADED, bundle);
	}

	/**
	 * Writes into the caller's bundle rather than a new one, so bundle must not be null. The
	 * caller supplies any other keys, including the ad id, which this method does not add. Its
	 * count is kept apart from the loaded count, so an id with two loads and one failure sends
	 * ads_number 1 here.
	 */
	public static void sendAdLoadFailedEvent(String adType, String adId, Bundle bundle) {
		int loadedIndex;
		if(LOAD_FAILED_EVENT_COUNT_MAP.get(adId) == null) {
			loadedIndex = 0;
		}else{
			loadedIndex = LOAD_FAILED_EVENT_COUNT_MAP.get(adId);
		}
		
		loadedIndex++;
		LOAD_FAILED_EVENT_COUNT_MAP.put(adId, loadedIndex);
		
		bundle.putInt(AdsMsg.ADS_NUMBER, loadedIndex);
		bundle.putLong(TIME_INTERVAL, getTimeIntervalFromAppStart());
		AdsMsg.sendAdsEventWithExtra(adType+AdsMsg.AD_EVENT_LOAD_FAILED, bundle);
	}

	/**
	 * Same counting as sendAdLoadedEvent but in REQUEST_EVENT_COUNT_MAP, so the nth request for an
	 * id is sent with ads_number n.
	 */
	public static void sendAdRequestEvent(String adType, String adId) {
        Bundle bundle = new Bundle();
        int requestIndex;
        if(REQUEST_EVENT_COUNT_MAP.get(adId) == null) {
        	requestIndex = 0;
        }else{
        	requestIndex = REQUEST_EVENT_COUNT_MAP.get(adId);
        }
        
        requestIndex++;
        REQUEST_EVENT_COUNT_MAP.put(adId, requestIndex);
        
        bundle.putInt(AdsMsg.ADS_NUMBER, requestIndex);
        bundle.putString(AD_ID_KEY, adId);
        bundle.putLong(TIME_INTERVAL, getTimeIntervalFromAppStart());
		AdsMsg.sendAdsEventWithExtra(adType+AdsMsg.AD_EVENT_REQUEST, bundle);
	}

	/**
	 * Milliseconds since BaseApplication.appStartTime; with a start of 1000000 and a current time
	 * of 1004500 it returns 4500.
	 */
	public static long getTimeIntervalFromAppStart() {
		return System.currentTimeMillis() - BaseApplication.appStartTime;
	}
}
