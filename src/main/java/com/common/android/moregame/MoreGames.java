package com.common.android.moregame;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.ads.AdsManager;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.beans.AliYunRemoteConfig;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 更多游戏: 读取远程配置 more_games, 下载按钮图片和各 app 图标, 下载完成后通知 MoreGameListener
 */
public class MoreGames {
    private static final String TAG = "MoreGames";

    private static final String DIR_NAME = "MoreGames";

    // typeOfImage of ImageLoadListener: the button image, otherwise the app's index
    private static final int TYPE_BUTTON = -1;

    protected static int mPlatform;

    protected static MoreGames instance;

    protected Context mContext;

    protected MoreGameListener mListener;

    protected MoreGamesReultBean mResultBean = new MoreGamesReultBean();

    public MoreGames(Context context) {
        mContext = context;
        loadMoreGames();
    }

    public MoreGames(Context context, int platform) {
        mPlatform = platform;
        mContext = context;
        loadMoreGames();
    }

    public void setListener(MoreGameListener listener) {
        mListener = listener;
    }

    public MoreGamesReultBean getResultBean() {
        return mResultBean;
    }

    /**
     * 后台读取 more_games 配置并下载图片
     */
    private void loadMoreGames() {
        BaseInternalManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                AliYunRemoteConfig config = AdsManager.getInstance().getAliYunRemoteConfig();
                if (config == null || config.moreGames == null) {
                    TLog.w(TAG, "no more_games config");
                    return;
                }
                final List<AppsBean> apps = config.moreGames.getFilterApps();
                ImageLoadListener imageLoadListener = new ImageLoadListener() {
                    @Override
                    public void onSuccess(String sizeOfImage, int typeOfImage, File file) {
                        TLog.d(TAG, "image " + typeOfImage + " downloaded, size = " + sizeOfImage);
                        if (typeOfImage == TYPE_BUTTON) {
                            mResultBean.buttonImagePath = file.getAbsolutePath();
                            return;
                        }
                        mResultBean.DownloadedIconsPath.put(typeOfImage, file.getAbsolutePath());
                        if (typeOfImage == 0) {
                            mResultBean.firstAppIconPath = file.getAbsolutePath();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        TLog.e(TAG, "image download failed: " + e);
                    }
                };
                if (!TextUtils.isEmpty(config.moreGames.btn_img)) {
                    loadImage(config.moreGames.btn_img, TYPE_BUTTON, imageLoadListener);
                }
                for (int i = 0; i < apps.size(); i++) {
                    mResultBean.IconsPath.put(i, getImageFile(apps.get(i).icon).getAbsolutePath());
                    loadImage(apps.get(i).icon, i, imageLoadListener);
                }
                if (!apps.isEmpty() && mResultBean.DownloadedIconsPath.size() == apps.size()) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onMoreGameIconDowloaded();
                            }
                        }
                    });
                }
            }
        });
    }

    private File getImageFile(String url) {
        String ext = url.lastIndexOf('.') > url.lastIndexOf('/') ? url.substring(url.lastIndexOf('.')) : "";
        return new File(new File(mContext.getFilesDir(), DIR_NAME), MD5Util.encodeByMD5(url) + ext);
    }

    /**
     * 下载图片 (已下载的有效图片直接使用)
     */
    private void loadImage(String url, int typeOfImage, ImageLoadListener listener) {
        File file = getImageFile(url);
        if (!file.exists() || !Utils.isValidBitmap(file.getAbsolutePath())) {
            File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
                connection.disconnect();
                if (!Utils.isValidBitmap(tmp.getAbsolutePath()) || !tmp.renameTo(file)) {
                    throw new IOException("not a valid image: " + url);
                }
            } catch (Exception e) {
                tmp.delete();
                listener.onFail(e);
                return;
            }
        }
        listener.onSuccess(String.valueOf(file.length()), typeOfImage, file);
    }
}
