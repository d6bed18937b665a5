/*
 * Singleton rect ad holder that extends BaseRect and registers itself as BaseRect's view lifecycle
 * callback. A java.util.Timer posts MSG_REFRESH to mReloadHandler once after a given delay, and a
 * background thread posts MSG_CHECK_VISIABLE to the same handler about once a second while
 * bChecking is true. The ad lists mContainer, mShowingRects and mPreviousItemShowedRects are
 * compared by size and membership.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseRect;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MkMultipleRects extends BaseRect implements BaseRect.RectViewLifecycleCallback {
    /**
     * Message code posted to mReloadHandler by the refresh timer task.
     */
    private static final int MSG_REFRESH = 0x00020001;
    private static String TAG = "MkMultipleRects";

    /**
     * Volatile so the double-checked locking in getInstance() sees a fully constructed instance.
     */
    private static volatile MkMultipleRects instance = null;

    private List<MkRectAd> mContainer = new ArrayList<>();
    private long mTimeCounter = 0L;
    private Handler mHandler;
    private int mTurnInterval = 15;// second
    
    private final int MSG_CHECK_VISIABLE = 0x00020000;
    private Timer mCheckTurnTimer;
    
    
    /**
     * Registering itself means BaseRect delivers view resume, pause and destroy to the onRectView
     * methods below.
     */
    protected MkMultipleRects() {
        super();
        setRectViewLifecycleCallback(this);
    }

    @Deprecated
    protected MkMultipleRects(Context context) {
        super(context);
        context.getApplicationContext();
        setRectViewLifecycleCallback(this);
    }

    @Deprecated
    public static synchronized MkMultipleRects getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleRects(context);
        }
        return instance;
    }

    public static MkMultipleRects getInstance() {
        if (instance == null) {
            synchronized (MkMultipleRects.class) {
                if (instance == null) {
                    instance = new MkMultipleRects();
                }
            }
        }
        return (instance);
    }
    
    private boolean needAutoShow = false;

    private boolean bInited = false;
    private List<View> mAdViews = new ArrayList<View>();
    private List<MkRectAd> mShowingRects = new ArrayList<MkRectAd>();
    private List<MkRectAd> mPreviousItemShowedRects = new ArrayList<MkRectAd>();
    
    private int getAdsCount() {
        return mContainer.size();
    }

    @Override
    public void setAdsListener(AdsListener listener) {
        super.setAdsListener(listener);
    }

    private void initReloadHandler() {
    }
    
    private void releaseHandler() {
        if (mReloadHandler != null) {
        	mReloadHandler.removeCallbacksAndMessages(null);
        	mReloadHandler = null;
        }
    }

    @Override
    public void destory(){
        instance = null;
    }
    
    private boolean isContainerListAviable() {
        return (mContainer != null && !mContainer.isEmpty());
    }

    /**
     * Compares counts only: the result is true whenever the showing list is as long as the
     * container, including when both are empty.
     */
    private boolean isAllAdsHasShowed() {
        return (mShowingRects.size() == mContainer.size());
    }

    private boolean isContainedInList(List<MkRectAd> arrayList, MkRectAd ad) {
        return (arrayList.contains(ad));
    }

    private int getInitIndex() {
        return -1;
    }

    @Override
    public synchronized void showAdIn(int x, int y, ViewGroup parent){
    }

    @Override
    public List<View> getAdViews(int adCount) {
        return mAdViews;
    }
    
    @Deprecated
    @Override
    public View getAdView(){
        // A negative saved index is replaced by getInitIndex() before the lookup.
        if(mLastBannerIndex < 0) {
            mLastBannerIndex = getInitIndex();
        }

        return getNextRect(mLastBannerIndex);
    }
    
    /**
    * 保存上一次banner广告COACH_MARKS应该展示的索引
    */
    private int mLastBannerIndex = -1;
    
    @Deprecated
    private MkRectAd getNextRect(int index) {
        return null;
    }

    private List<MkRectAd> getAvailableList() {
        return null;
    }

    private List<View> getAviableAdViews(int adCount) {
        return null;
    }

    private int getAvailableAdsCount() {
        return 0;
    }

    @Override
    public boolean isLoad() {
        return super.isLoad();
    }

    
    @Override
    public void remove() {
    }
    
    @Override
    protected void initBanner() {
    }

    private void initBannerIds() {
    }

    private void addToPreviousItemShowedList(MkRectAd item){
    }
    
    private void addToShowingList(MkRectAd item){
    }

    /**
     * The timer is purged and cancelled, then nulled so that resetRefreshTimer always creates a
     * new one.
     */
    protected synchronized void cancelRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * Default refresh delay in milliseconds.
     */
    protected int mRefreshInterval = 10000;
    private Timer mRefreshTimer = null;
    /**
     * Cancelling first leaves at most one pending refresh. The task runs once, on the Timer's
     * thread, and hands the work to mReloadHandler. The log shows whole seconds, e.g. 10000 gives
     * "10 s" and 1500 gives "1 s".
     */
    protected synchronized void resetRefreshTimer(int timeInMS) {
        cancelRefreshTimer();

        TLog.d(TAG,"will try to refresh all ads after "+ timeInMS /1000+" s");
        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mReloadHandler.sendEmptyMessage(MSG_REFRESH);
            }
        },timeInMS);
    }
    private Thread mCheckVisiableThread = null;
    private boolean bChecking = true;
    /**
     * The thread is created only once; it keeps posting while bChecking is true, sleeping 1000 ms
     * after each post.
     */
    private void initCheckVisiableThread() {
    	if(mCheckVisiableThread == null) {
    		mCheckVisiableThread = new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				while(bChecking) {
    					if(mReloadHandler != null) {
    						mReloadHandler.sendEmptyMessage(MSG_CHECK_VISIABLE);
	    					try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
    					}
    				}
    			}
    		});
    		mCheckVisiableThread.start();
    	}
    }

	ViewGroup mCurrentParent = null;

    @Override
    public void handleRecycle(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void interruptRequests() {
    }

    @Override
    public void recoveryRequests() {
    }

    @Override
    public void onRectViewResume(Activity activity) {
    }

    @Override
    public void onRectViewPause(Activity activity) {
    }

    @Override
    public void onRectViewDestory(Activity activity) {
    }
    
    @Override
    public void setLayout(FrameLayout.LayoutParams params) {
    }
    
    @Override
    public void preload() {
    }
}
