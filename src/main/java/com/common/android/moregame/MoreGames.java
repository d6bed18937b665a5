/*
 * Loads the remote more_games configuration on the shared thread pool, downloads the button image
 * and each filtered app's icon, and fills mResultBean with their file paths. Images are saved
 * under the app files directory with a name hashed from the URL, so a valid file already there is
 * reused without a download. The listener is told once the number of downloaded icons matches the
 * app list.
 */
package com.common.android.moregame;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.ads.AdsManager;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.application.BaseApplication;
import com.common.android.beans.AliYunRemoteConfig;
import com.common.android.utils.AppUtils;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 更多游戏: 读取远程配置 more_games, 下载按钮图片和各 app 图标, 下载完成后通知 MoreGameListener
 */
public class MoreGames {
    private static final String TAG = "MoreGames";

    // typeOfImage of ImageLoadListener: the button image, otherwise the app's index
    private static final int TYPE_BUTTON = -1;

    /**
     * Static: the value set by the last two-argument constructor is shared by all instances.
     */
    protected static int mPlatform;

    protected static MoreGames instance;

    protected MoreGameListener mListener;

    protected MoreGamesReultBean mResultBean = new MoreGamesReultBean();

    /**
     * The context is not used; construction itself starts the background load.
     */
    public MoreGames(Context context) {
        loadMoreGames();
    }

    public MoreGames(Context context, int platform) {
        mPlatform = platform;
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
                // With no config or no more_games entry nothing is downloaded and the listener is
                // never called.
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
                        // Keys are app indexes, so a repeat success for the same index replaces
                        // the path without raising the count.
                        mResultBean.DownloadedIconsPath.put(typeOfImage, file.getAbsolutePath());
                        if (typeOfImage == 0) {
                            mResultBean.firstAppIconPath = file.getAbsolutePath();
                        }
                        // Example: with three apps the listener fires when the third distinct
                        // index arrives; if any icon fails, the count never reaches three and it
                        // is not called. The button image never counts.
                        if (mResultBean.DownloadedIconsPath.size() == apps.size() && mListener != null) {
                            mListener.onMoreGameIconDowloaded();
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
                    // The expected path is recorded before the download starts, so IconsPath holds
                    // every app even when its icon fails.
                    mResultBean.IconsPath.put(i, getImageFile(apps.get(i).icon).getAbsolutePath());
                    loadImage(apps.get(i).icon, i, imageLoadListener);
                }
            }
        });
    }

    private File getImageFile(String url) {
        // Example: an icon URL ending in /icon.png becomes the MD5 of the full URL plus .png; a
        // URL with no extension gives the bare hash.
        return new File(BaseInternalManager.APP_FILES_DIR, MD5Util.encodeByMD5(url) + AppUtils.getFileExtFromUrl(url));
    }

    /**
     * 下载图片 (已下载的有效图片直接使用), 结果在主线程回调
     */
    private void loadImage(final String url, final int typeOfImage, final ImageLoadListener listener) {
        final File file = getImageFile(url);
        // A cached file that is missing or not a decodable bitmap is downloaded again to the same
        // path.
        if (file.exists() && Utils.isValidBitmap(file.getAbsolutePath())) {
            BaseApplication.runOnUiThread(() -> listener.onSuccess(String.valueOf(file.length()), typeOfImage, file));
            return;
        }
        PRDownloader.download(url, file.getParent(), file.getName()).build().start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // A download that finishes but does not decode as a bitmap is reported as a
                // failure, not a success.
                if (Utils.isValidBitmap(file.getAbsolutePath())) {
                    listener.onSuccess(String.valueOf(file.length()), typeOfImage, file);
                } else {
                    listener.onFail(new IOException("not a valid image: " + url));
                }
            }

            @Override
            public void onError(Error error) {
                listener.onFail(new IOException("HTTP " + error.getResponseCode() + " for " + url));
            }
        });
    }
}
