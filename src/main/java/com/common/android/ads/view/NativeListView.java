package com.common.android.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that swallows move events and clears the pressed state when a touch
 * ends on a different item than the one it started on.
 */
public class NativeListView extends ListView {

    private float mPosition;

    /**
     * Public constructor.
     *
     * @param context The current context
     */
    public NativeListView(Context context) {
        super(context);
    }

    /**
     * Public constructor.
     *
     * @param context The current context
     * @param attrs   The attributes of the XML tag that is inflating the view.(Can be null)
     */
    public NativeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Public constructor.
     *
     * @param context  The current context
     * @param attrs    The attributes of the XML tag that is inflating the view.(Can be null)
     * @param defStyle An attribute in the current theme that contains a reference to a style resource
     *                 that supplies default values for the view. Can be 0 to not look for defaults.
     */
    public NativeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked() & MotionEvent.ACTION_MASK;

        if(action == MotionEvent.ACTION_DOWN){
            mPosition = pointToPosition((int) event.getX(), (int) event.getY());
            return super.dispatchTouchEvent(event);
        }else if(action == MotionEvent.ACTION_MOVE){
            // Every move is consumed here and never reaches the list or its children, so the list
            // cannot be scrolled by dragging.
            return true;
        }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // pointToPosition gives INVALID_POSITION when the point is on no item, so a touch that
            // starts or ends off the items also counts as a mismatch.
            if (position != mPosition){
                setPressed(false);
                invalidate();
                // Up or cancel is consumed without reaching super, so no item click fires when the
                // finger lifts over a different row.
                return true;
            } else {
                return super.dispatchTouchEvent(event);
            }
        }

        return super.dispatchTouchEvent(event);

}

}
