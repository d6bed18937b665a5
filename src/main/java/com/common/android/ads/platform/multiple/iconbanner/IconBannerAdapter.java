/*
 * Adapter for an endlessly looping strip of icon images loaded from file paths. It reports
 * Integer.MAX_VALUE items and maps each adapter position back into the path list with a modulo, so
 * the list wraps around. Each item is sized to a fixed fraction of the parent width, 6 on phones
 * and 8 on tablets, and clicks report the real data index to OnItemClickListener.
 */
package com.common.android.ads.platform.multiple.iconbanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.common.android.R;
import com.common.android.utils.AppUtils;

import java.io.File;

public class IconBannerAdapter extends RecyclerView.Adapter<IconBannerViewHolder> {

    private Context context;
    private OnItemClickListener onItemClickListener = null;
    private IconsReultBean data;


    public IconBannerAdapter(Context ctx, IconsReultBean data) {
        this.context = ctx;
        this.data = data;
    }

    /**
     * 根据屏幕分辨率，设定条目数
     */
    public int getPageSize() {
        if (AppUtils.isTablet(context))
            return 8;
        return 6;
    }


    @Override
    public IconBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.img_list_item, parent, false);
        IconBannerViewHolder iconBannerViewHolder = new IconBannerViewHolder(view);

        // Example: a 720 px wide parent on a phone gives each item 720 / 6 = 120 px.
        int widthpixels = parent.getWidth();
        iconBannerViewHolder.itemView.getLayoutParams().width = widthpixels / getPageSize();

        return iconBannerViewHolder;
    }


    @Override
    public void onBindViewHolder(IconBannerViewHolder holder, int position) {
        ImageView view = holder.icon;
        if (null == view) {
            return;
        }
        final int realDataPosition;
        // With no data or no paths the holder is left unbound, which also avoids a modulo by zero.
        if (data == null || data.IconsPath.size() <= 0) {
            return;
        } else {
            // Example: with 5 paths, adapter position 12 maps to 12 % 5 = 2.
            realDataPosition = position % data.IconsPath.size();
        }

        String path = data.IconsPath.get(realDataPosition); // 取模取得在数据size范围内的位置
        // Each path is read as a local file and drawn with corners rounded by 15 px.
        Glide.with(context).load(new File(path)).apply(new RequestOptions().transform(new RoundedCorners(15))).into(view); // 使用Glide加载图片，并设置圆角

        // The listener is replaced on each bind, so a recycled holder reports its current data
        // index, not an older one.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, realDataPosition); // 点击回调设置取模后的位置，使调用者能获取到真实位置
                }
            }
        });

    }

    /**
     * 这里设置为无限大
     */
    @Override
    public int getItemCount() {
        // Paired with the modulo in onBindViewHolder, this lets the strip keep scrolling without
        // reaching an end.
        return Integer.MAX_VALUE; // 使用Integer最大值
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
