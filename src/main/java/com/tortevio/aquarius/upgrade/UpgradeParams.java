/*
 * Serializable carrier for everything UpgradeActivity needs, so it can travel as an intent extra.
 * The APK URL and app name are fixed at construction; the waiting, downloading and error texts are
 * optional and fall back to built-in Norwegian defaults.
 */
package com.tortevio.aquarius.upgrade;

import com.tortevio.aquarius.utils.StringUtils;

import java.io.Serializable;

public class UpgradeParams implements Serializable {
    private final String apkUrl;
    private final String appName;

    private String waitingMessage;
    private String downloadingMessage;
    private String errorMessage;

    public UpgradeParams(String apkUrl, String appName) {
        this.apkUrl = apkUrl;
        this.appName = appName;
    }

    /**
     * The file saved under Downloads, e.g. MyApp gives MyApp.apk; a null name gives null.apk.
     */
    public String getFileName() {
        return appName + ".apk";
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setWaitingMessage(String waitingMessage) {
        this.waitingMessage = waitingMessage;
    }

    public String getWaitingMessage() {
        String message = this.waitingMessage;
        // An empty string set by the caller falls back to the default just as null does; the other
        // two message getters work the same way.
        if (StringUtils.isEmpty(message)) message = "Venter...";
        return message;
    }

    public void setDownloadingMessage(String downloadingMessage) {
        this.downloadingMessage = downloadingMessage;
    }

    public String getDownloadingMessage() {
        String message = this.downloadingMessage;
        if (StringUtils.isEmpty(message)) message = "Laster ned...";
        return message;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        String message = this.errorMessage;
        if (StringUtils.isEmpty(message)) message = "Det oppsto en feil under oppdatering.";
        return message;
    }

    public String getAppName() {
        return appName;
    }
}
