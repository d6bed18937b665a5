// Stand-in for PRDownloader: why a download failed.
package com.downloader;

public class Error {

    private final boolean isServerError;
    private final boolean isConnectionError;
    private final int responseCode;
    private final String message;

    public Error(boolean isServerError, boolean isConnectionError, int responseCode, String message) {
        this.isServerError = isServerError;
        this.isConnectionError = isConnectionError;
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isServerError() {
        return isServerError;
    }

    public boolean isConnectionError() {
        return isConnectionError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return message;
    }
}
