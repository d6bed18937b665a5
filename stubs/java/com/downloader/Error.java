// Stand-in for PRDownloader: why a download failed.
package com.downloader;

public class Error {

    private final int responseCode;

    public Error(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
