/*
 * Produces the log file for the debug e-mail and records why it failed. build checks that external
 * storage is mounted, asks LogToFile for a logcat dump, and accepts the file only if it exists and
 * is readable. Callers read getTarget and getErrorMessage after build returns.
 */
package com.talrimex.mbedriftsnett.debug;

import android.os.Environment;

import java.io.File;

class LogFileBuilder {
    private File target;
    private String errorMessage;

    public boolean build() {
        if (!isExternalStorageAvailable()) {
            return returnWithError("Finner ikke eksternt lagringsområde.");
        }

        String logFilePath = LogToFile.dumpLogCatToFile();
        target = logFilePath != null ? new File(logFilePath) : null;
        if (target == null || !target.exists() || !target.canRead()) {
            return returnWithError("Klarte ikke å opprette loggfil.");
        }

        return true;
    }

    private boolean returnWithError(String errorMessage) {
        this.errorMessage = errorMessage;
        return false;
    }

    private boolean isExternalStorageAvailable(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public File getTarget() {
        return target;
    }
}
