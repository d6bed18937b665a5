/*
 * View holder for one icon in the icon banner; it finds the ImageView and sets its height from a
 * device-dependent size of 80 dp on tablets and 40 dp otherwise.
 */
package com.common.android.ads.platform.multiple.iconbanner;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.R;
import com.common.android.utils.AppUtils;

public class IconBannerViewHolder extends RecyclerView.ViewHolder {

    ImageView icon;
    int nativeHeight = 0;
    int nativeWidth = 0;


    public IconBannerViewHolder(View itemView) {
        super(itemView);
        // Must run before the layout params are set, since it fills nativeHeight and nativeWidth.
        initIconSize(itemView.getContext());           // Icon尺寸
        icon = itemView.findViewById(R.id.icon);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        layoutParams.weight = nativeWidth;
        layoutParams.height = nativeHeight;
    }

    /**
     * 根据屏幕分辨率，设定显示的Icon大小
     */
    private void initIconSize(Context context) {
        // applyDimension turns dp into pixels, e.g. 40 dp at a density of 2.0 gives 80 px.
        if (AppUtils.isTablet(context)) {
            nativeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        } else {
            nativeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        }
        // Width equals height, so the icon size is square.
        nativeWidth = nativeHeight;
    }


}
