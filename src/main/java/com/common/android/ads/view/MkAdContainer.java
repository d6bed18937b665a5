/*
 * A FrameLayout that only adds a removed flag, which callers set and read through its accessors;
 * nothing in the view itself acts on the flag.
 */
package com.common.android.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MkAdContainer extends FrameLayout {
    /**
     * Starts false for every new container and changes only through setRemoved.
     */
    private boolean bRemoved = false;

	public MkAdContainer(Context context) {
		super(context);
	}
	
	public MkAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MkAdContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MkAdContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


    public boolean isRemoved() {
        return bRemoved;
    }

    public void setRemoved(boolean removed) {
        bRemoved = removed;
    }


}
