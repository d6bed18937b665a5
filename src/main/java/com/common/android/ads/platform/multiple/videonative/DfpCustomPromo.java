/*
 * Represents one promo entry parsed by Gson from keys such as "rank", "frequency", "store_id", the
 * asset download and click URLs and "type", plus runtime state kept on the object: a show counter,
 * a download-failure counter, installed and assets-loaded flags and a random UUID. Asset presence
 * is checked on disk, where each file is named by the MD5 of its download URL plus the URL's
 * extension under BaseInternalManager.APP_FILES_DIR. checkAdFilesAvailable chooses which files a
 * type needs, and isAvailableForShow, isAvailableForPick and isConsumed combine that with
 * frequency, installed state and the retry limit.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.UUID;

public class DfpCustomPromo {

    /**
     * Type is lower-cased before it is compared with these values, so "BANNER" in the JSON also
     * matches.
     */
    public static String FLAG_BANNER = "banner";
    public static String FLAG_SCROLLING_BANNER = "banner2";
    public static String FLAG_VITIAL = "vitial";

    /**
     * canRetryDownload stays true while failures are at most 3: after failures 1, 2 and 3 it is
     * true, and after the fourth the counter is 4 and it turns false.
     */
    private static int RETRY_TIMES = 3;

    @SerializedName("rank")
    private int Rank = 0;
    /**
     * Any value other than 9999 caps how many shows isAvailableForShow and isAvailableForPick
     * allow.
     */
    @SerializedName("frequency")
    private int Frequency = 0;
    @SerializedName("store_id")
    private String bundleId = "";

    @SerializedName("app_name")
    private String appName = "";
    @SerializedName("icon_download_url")
    private String iconDownloadUrl = "";
    @SerializedName("video_download_url")
    private String videoDownloadUrl = "";
    @SerializedName("image_download_url")
    private String imageDownloadUrl = "";
    @SerializedName("gif_download_url")
    private String gifDownloadUrl = "";

    @SerializedName("video_click_url")
    private String videoClickUrl = "";
    @SerializedName("image_click_url")
    private String imageClickUrl = "";
    @SerializedName("gif_click_url")
    private String gifClickUrl = "";

    @SerializedName("type")
    private String Type = "";
    /**
     * These runtime fields carry no SerializedName, so Gson maps them under their field names when
     * the object is written to or read from JSON.
     */
    private int mShowedCounter = 0;
    private int downloadFailedCounter = 0;
    private boolean bAppInstalled = false;
    private boolean bAssetsLoaded = false;
    /**
     * A new random value for each constructed object; isEquals and getCalculatedUniqueKey ignore
     * it, so two promos with identical content still differ here.
     */
    private String uuid = UUID.randomUUID().toString();

    public String getUuid(){
        return uuid;
    }

    public int getRank() {
        return Rank;
    }

    public void setRank(int rank) {
        Rank = rank;
    }

    public int getFrequency() {
        return Frequency;
    }

    public void setFrequency(int frequency) {
        Frequency = frequency;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }


    public String getVideoDownloadUrl() {
        return videoDownloadUrl;
    }

    public void setVideoDownloadUrl(String videoDownloadUrl) {
        this.videoDownloadUrl = videoDownloadUrl;
    }

    public String getImageDownloadUrl() {
        return imageDownloadUrl;
    }

    public void setImageDownloadUrl(String imageDownloadUrl) {
        this.imageDownloadUrl = imageDownloadUrl;
    }

    public String getGifDownloadUrl() {
        return gifDownloadUrl;
    }

    public void setGifDownloadUrl(String gifDownloadUrl) {
        this.gifDownloadUrl = gifDownloadUrl;
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public void setVideoClickUrl(String videoClickUrl) {
        this.videoClickUrl = videoClickUrl;
    }

    public String getImageClickUrl() {
        return imageClickUrl;
    }

    public void setImageClickUrl(String imageClickUrl) {
        this.imageClickUrl = imageClickUrl;
    }

    public String getGifClickUrl() {
        return gifClickUrl;
    }

    public void setGifClickUrl(String gifClickUrl) {
        this.gifClickUrl = gifClickUrl;
    }


    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconDownloadUrl() {
        return iconDownloadUrl;
    }

    public void setIconDownloadUrl(String iconDownloadUrl) {
        this.iconDownloadUrl = iconDownloadUrl;
    }

    public int getShowedCounter() {
        return mShowedCounter;
    }

    /**
     * No upper bound; the frequency checks compare against it with a strict less-than.
     */
    public void updateShowedCounter() {
        mShowedCounter++;
    }

    /**
     * True if the promo has been shown and can no longer be shown, or its app is installed, or
     * downloads ran out of retries. Example: with frequency 2, two shows and the files present,
     * isAvailableForShow is false, so it is consumed; with zero shows, missing files alone do not
     * make it consumed.
     */
    public boolean isConsumed() {
        return (mShowedCounter > 0 && !isAvailableForShow()) || isAppInstalled() || !canRetryDownload();
    }

    public int getDownloadFailedCounter() {
        return downloadFailedCounter;
    }

    public void updateDownloadFailedCounter() {
        downloadFailedCounter++;
    }

    public boolean canRetryDownload() {
        return getDownloadFailedCounter() <= RETRY_TIMES;
    }

    public boolean isAppInstalled() {
        return bAppInstalled;
    }

    public void setAppInstalled(boolean appInstalled) {
        bAppInstalled = appInstalled;
    }

    public boolean isAssetsLoaded() {
        return bAssetsLoaded;
    }

    public void setAssetsLoaded(boolean assetsLoaded) {
        bAssetsLoaded = assetsLoaded;
    }

    // a frequency of 9999 means the promo may be shown without limit
    private boolean isUnLimitedFrequency() {
        return getFrequency() == 9999;
    }

    /**
     * With a limited frequency of 3, shows are allowed at counts 0, 1 and 2, and a frequency of 0
     * never allows a show; in both cases the files must exist and the app must not be installed.
     */
    public boolean isAvailableForShow() {
        boolean bRet = false;

        if (isUnLimitedFrequency()) {
            bRet = checkAdFilesAvailable() && !isAppInstalled();
        } else {
            bRet = checkAdFilesAvailable() && (mShowedCounter < getFrequency()) && !isAppInstalled();
        }


        return bRet;
    }

    /**
     * Same rule as isAvailableForShow except that the on-disk file check is replaced by the retry
     * limit, so a promo whose assets are not yet downloaded can still be picked.
     */
    public boolean isAvailableForPick() {
        boolean bRet = false;
        if (isUnLimitedFrequency()) {
            bRet = !isAppInstalled() && canRetryDownload();
        } else {
            bRet = !isAppInstalled()&& (mShowedCounter < getFrequency()) && canRetryDownload();
        }

        return bRet;
    }

    /**
     * For banners the image asset is the GIF, so this returns the GIF check.
     */
    public boolean isBannerImageAvailable(){
        return isBannerGifAvailable();
    }

    public boolean isBannerIconAvailable(){
        // Each disk check returns false while no application context is registered, before
        // touching the file system.
        if (CustomActivityManager.getInstance().getApplicationContext() == null) {
            return false;
        }

        // Only the scrolling banner type has an icon requirement; other types report false.
        if (!TextUtils.isEmpty(Type) && Type.toLowerCase().equals(FLAG_SCROLLING_BANNER)) {
            // The path must match the name the asset was stored under: the MD5 of the URL followed
            // by the extension taken from the URL.
            String fileName = MD5Util.encodeByMD5(getIconDownloadUrl()) + AppUtils.getFileExtFromUrl(getIconDownloadUrl());
            String filePath = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
            File file = new File(filePath);
            return file.exists();
        }else {
            return false;
        }
    }

    public boolean isBannerGifAvailable(){
        if (CustomActivityManager.getInstance().getApplicationContext() == null) {
            return false;
        }

        // Banner and scrolling banner both use the GIF URL.
        if (!TextUtils.isEmpty(Type)&& (Type.toLowerCase().equals(FLAG_BANNER) || Type.toLowerCase().equals(FLAG_SCROLLING_BANNER))) {
            String fileName = MD5Util.encodeByMD5(getGifDownloadUrl()) + AppUtils.getFileExtFromUrl(getGifDownloadUrl());
            String filePath = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
            File file = new File(filePath);
            return file.exists();
        }else {
            return false;
        }
    }

    /**
     * The image and video checks both apply only to the vitial type, and checkAdFilesAvailable
     * needs just one of them.
     */
    public boolean isVitialImageAvailable(){
        if (CustomActivityManager.getInstance().getApplicationContext() == null) {
            return false;
        }

        if (!TextUtils.isEmpty(Type) && Type.toLowerCase().equals(FLAG_VITIAL)) {
            String fileName = MD5Util.encodeByMD5(getImageDownloadUrl()) + AppUtils.getFileExtFromUrl(getImageDownloadUrl());
            String filePath = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
            File file = new File(filePath);
            return file.exists();
        }else {
            return false;
        }
    }

    public boolean isVitialVideoAvailable(){
        if (CustomActivityManager.getInstance().getApplicationContext() == null) {
            return false;
        }

        if (!TextUtils.isEmpty(Type) && Type.toLowerCase().equals(FLAG_VITIAL)) {
            String fileName = MD5Util.encodeByMD5(getVideoDownloadUrl()) + AppUtils.getFileExtFromUrl(getVideoDownloadUrl());
            String filePath = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
            File file = new File(filePath);
            return file.exists();
        }else {
            return false;
        }
    }

    /**
     * Banner needs the GIF, vitial needs the image or the video, and scrolling banner needs both
     * icon and GIF; any other type or an empty type gives false.
     */
    public boolean checkAdFilesAvailable(){
        boolean bRet = false;

        if(!TextUtils.isEmpty(Type)){

            if (CustomActivityManager.getInstance().getApplicationContext() == null) {
                return false;
            }

            if (Type.toLowerCase().equals(FLAG_BANNER)){
                bRet = isBannerGifAvailable();
            }else if (Type.toLowerCase().equals(FLAG_VITIAL)) {
                bRet = isVitialImageAvailable() || isVitialVideoAvailable();
            }else if(Type.toLowerCase().equals(FLAG_SCROLLING_BANNER)){
                bRet = isBannerIconAvailable() && isBannerImageAvailable();
            }
        }

        return bRet;

    }

    /**
     * Compares rank, frequency, the three download and three click URLs and the installed and
     * loaded flags; bundle ID, app name, icon URL, type and counters are not compared. This
     * object's URL fields must be non-null; they default to empty strings.
     */
    public boolean isEquals(DfpCustomPromo data){
        if(data == null){
            return false;
        }

        return
                   Rank == data.getRank() &&
                           Frequency == data.getFrequency() &&
                           videoDownloadUrl.equals(data.getVideoDownloadUrl()) &&
                           videoClickUrl.equals(data.getVideoClickUrl()) &&

                           imageDownloadUrl.equals(data.getImageDownloadUrl()) &&
                           imageClickUrl.equals(data.getImageClickUrl()) &&

                           gifDownloadUrl.equals(data.getGifDownloadUrl()) &&
                           gifClickUrl.equals(data.getGifClickUrl()) &&

                           bAppInstalled == data.isAppInstalled() &&
                           bAssetsLoaded == data.isAssetsLoaded()
                   ;
    }

    /**
     * MD5 of a text built from bundle ID, rank, frequency and the six download and click URLs.
     * Unlike isEquals it includes the bundle ID and leaves out the runtime flags, so two promos
     * that differ only in installed state share a key while isEquals returns false.
     */
    public String getCalculatedUniqueKey(){
        StringBuilder builder = new StringBuilder();
        builder.append("bundleId='").append(bundleId).append('\'')
                .append("\n, Rank=").append(Rank)
                .append("\n, Frequency=").append(Frequency)

                .append("\n, videoDownloadUrl='").append(videoDownloadUrl).append('\'')
                .append("\n, imageDownloadUrl='").append(imageDownloadUrl).append('\'')
                .append("\n, gifDownloadUrl='").append(gifDownloadUrl).append('\'')

                .append("\n, videoClickUrl='").append(videoClickUrl).append('\'')
                .append("\n, imageClickUrl='").append(imageClickUrl).append('\'')
                .append("\n, gifClickUrl='").append(gifClickUrl).append('\'')
        ;

        return MD5Util.encodeByMD5(builder.toString());
    }
}
