/*
 * Draws a bitmap repeated along one axis and, while scrolling, shifts it a few pixels each frame.
 * The bitmap comes either from a resource id, decoded on first draw, or from a caller's bitmap
 * scaled to the measured width. Both startScroll variants set the source and then call start,
 * which sets the scrolling flag and requests a frame. Each onDraw lays tiles from the current
 * offset to the end of the clip bounds, lowers the offset and posts the next frame, so the loop
 * runs until stop clears the flag. A negative speed mirrors tile positions so the image moves the
 * other way.
 */
package com.common.android.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.common.android.utils.TLog;

/**
 * 滚动图像（水平或垂直）
 *
 */

public class ScrollingImageView extends View {
    private final String TAG = "ScrollingImageView";
    public final float SPEED_SLOW = 1f;
    public final float SPEED_NORMAL = 2f;
    public final float SPEED_FAST = 10f;

    public final int DIRECTION_V = 1;
    public final int DIRECTION_H = 2;

    private int mResourceID = 0;
    private float mSpeed = SPEED_NORMAL;// 像素
    private Bitmap mBitmap;
    private boolean mIsScrolling;
    private Rect clipBounds = new Rect();
    private float offset = 0f;
    /**
     * Only DIRECTION_H selects horizontal tiling in onDraw; any other value draws vertically.
     */
    private int mDirection = DIRECTION_V;// 水平2，其他为垂直
    private Paint mPaint = null;

    public ScrollingImageView(Context context) {
        this(context, null);
    }

    public ScrollingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setFilterBitmap(true); // 对位图进行滤波处理
        mPaint.setDither(true); // 设置防抖动
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == canvas) {
            return;
        }

        Bitmap bitmap = getBitmap();
        if (null == bitmap || bitmap.isRecycled()) {
            return;
        }

        long startTime = System.currentTimeMillis();
        canvas.getClipBounds(clipBounds);
        float tileOffset;
        if (mDirection == DIRECTION_H) {
            // 水平滚动
            final int width = bitmap.getWidth();
            // Wraps offset into (-width, 0] so the first tile starts at or before the left edge;
            // e.g. width 100 and offset -250 becomes -50, then tiles land at -50, 50, 150 and so
            // on until past the clip width.
            while (this.offset <= -width) {
                this.offset += width;
            }

            for (tileOffset = this.offset; tileOffset < clipBounds.width(); tileOffset += width) {
                canvas.drawBitmap(bitmap, getBitmapLeft(width, tileOffset), 0, mPaint);
            }
        } else {
            TLog.e(TAG, "end1 = " + (System.currentTimeMillis() - startTime) + " ms");
            // 垂直滚动
            final int height = bitmap.getHeight();
            while (this.offset <= -height) {
                this.offset += height;
            }

            // Same tiling vertically: clip height 300, bitmap height 120 and offset -30 give tops
            // -30, 90 and 210, and 330 ends the loop.
            for (tileOffset = this.offset; tileOffset < clipBounds.height(); tileOffset += height) {
                canvas.drawBitmap(bitmap, 0, getBitmapTop(height, tileOffset), mPaint);
            }

            TLog.e(TAG, "end2 = " + (System.currentTimeMillis() - startTime) + " ms");

        }

        // The offset always drops by the speed's magnitude, since the sign only picks the mirrored
        // layout; a zero speed or a stopped view posts no further frame.
        if (mIsScrolling && mSpeed != 0) {
            offset -= Math.abs(mSpeed);
            postInvalidateOnAnimation();
        }
    }

    private Bitmap getBitmap() {
        if (null == mBitmap) {
            // Decoded only once per resource; startScroll(int) clears mBitmap so the next draw
            // decodes the new id.
            mBitmap = BitmapFactory.decodeResource(getResources(), mResourceID);
        }
        return mBitmap;
    }

    private float getBitmapLeft(float width, float original_left) {
        if (mSpeed < 0) {
            // For a negative speed the tile is placed from the right edge instead: clip width 300,
            // tile 100 and left -50 give 250.
            return clipBounds.width() - width - original_left;
        }
        return original_left;
    }

    private float getBitmapTop(float height, float original_top) {
        if (mSpeed < 0) {
            return clipBounds.height() - height - original_top;
        }
        return original_top;
    }

    /**
     * 开始滚动，根据资源文件id
     *
     * @param resourceID
     */
    public void startScroll(int resourceID) {
        if (resourceID <= 0) {
            return;
        }
        mResourceID = resourceID;
        mBitmap = null;
        start();
    }

    /**
     * 开始滚动，根据bitmap对象
     *
     * @param bitmap
     */
    public void startScroll(Bitmap bitmap) {

        if (null == bitmap || bitmap.isRecycled()) {
            return;
        }

        // Needs a measured width, so a call before the first layout pass does nothing.
        if (getMeasuredWidth() <= 0) {
            return;
        }

        try {
            // 按控件宽度等比缩放
            float scale = (float) bitmap.getWidth() / getMeasuredWidth();
            int scaledHeight = (int) (bitmap.getHeight() / scale);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, getMeasuredWidth(), scaledHeight, true);
            // Frees the bitmap held before, unless the scaled result is that same object.
            if (mBitmap != null && mBitmap != scaledBitmap) {
                mBitmap.recycle();
            }

            mBitmap = scaledBitmap;
            mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The guard keeps repeated starts from posting extra frames; after this first request onDraw
     * keeps the loop going.
     */
    private void start() {
        if (!mIsScrolling) {
            mIsScrolling = true;
            postInvalidateOnAnimation();
        }
    }

    /**
     * With the flag cleared onDraw posts no next frame, and invalidate draws one last frame at the
     * current offset.
     */
    public void stop() {
        if (mIsScrolling) {
            mIsScrolling = false;
            invalidate();
        }
    }

    /**
     * Takes effect on the next frame; a negative value flips the tile layout.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mIsScrolling) {
            postInvalidateOnAnimation();
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    public boolean getIsScrolling() {
        return mIsScrolling;
    }

}
