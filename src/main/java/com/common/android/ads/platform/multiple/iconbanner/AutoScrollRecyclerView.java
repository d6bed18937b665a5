/*
 * RecyclerView that scrolls itself in small steps and blocks user drags while it is moving. start
 * posts an AutoPollTask that scrolls 2 px along each axis and reposts itself every 16 ms while the
 * running and canRun flags hold. stop clears running and removes the pending task, so the loop
 * ends at once. A scroll listener records the latest scroll state in mState, which the touch
 * handlers read to decide whether to take or ignore touches.
 */
package com.common.android.ads.platform.multiple.iconbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.utils.TLog;

import java.lang.ref.WeakReference;

public class AutoScrollRecyclerView extends RecyclerView {

    private static final long TIME_AUTO_POLL = 16;

    private boolean running;
    private boolean canRun;
    private boolean bActived = true;
    /**
     * Last state reported by mScrollListener; starts at 0, which equals SCROLL_STATE_IDLE.
     */
    private int mState;

    /**
     * One shared task object, so removeCallbacks in stop can find and cancel the pending post.
     */
    AutoPollTask autoPollTask = new AutoPollTask(this);


    public AutoScrollRecyclerView(Context context) {
        this(context, null);
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(mScrollListener);
    }

    private OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            mState = newState;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //如果列表不是静止状态，则拦截事件；
        return mState != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Down and up are consumed only while idle; move and pointer-up return false, so a finger
     * cannot drag the list; any other action is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                return mState == RecyclerView.SCROLL_STATE_IDLE;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_MOVE:
                return false;
        }
        return true;
    }

    /**
     * 开始轮播
     */
    public void start() {
        // Stopping first removes any pending post, so calling start twice does not run two scroll
        // loops at double speed.
        if (running)
            stop();
        canRun = true;
        running = true;
        postDelayed(autoPollTask, TIME_AUTO_POLL);
    }

    /**
     * 停止轮播
     */
    public void stop() {
        running = false;
        removeCallbacks(autoPollTask);
    }

    /**
     * 重开轮播
     */
    public void resume() {
        start();
    }

    /**
     * 暂停
     */
    public void pause() {
        stop();
    }


    /**
     * Holds the view weakly so a queued task does not keep a detached view in memory.
     */
    static class AutoPollTask implements Runnable {
        private final WeakReference<AutoScrollRecyclerView> mReference;

        public AutoPollTask(AutoScrollRecyclerView reference) {
            this.mReference = new WeakReference<>(reference);
        }

        @Override
        public void run() {
            TLog.e("AutoScrollRecyclerView", System.currentTimeMillis() + "");
            AutoScrollRecyclerView recyclerView = mReference.get();
            // A pause between posts ends the loop here, since run only reposts while both flags
            // are set.
            if (recyclerView != null && recyclerView.running && recyclerView.canRun) {
                // At 2 px per 16 ms tick the list moves about 125 px per second.
                recyclerView.scrollBy(2, 2);
                recyclerView.postDelayed(recyclerView.autoPollTask, TIME_AUTO_POLL);
            }
        }
    }


}
