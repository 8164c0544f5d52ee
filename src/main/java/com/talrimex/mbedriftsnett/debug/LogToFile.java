/*
 * Dumps the current logcat buffer into a dated file in an MBLogs folder at the root of external
 * storage and returns its path. It returns null when storage is unmounted, when the folder cannot
 * be made, or when an I/O error occurs.
 */
package com.talrimex.mbedriftsnett.debug;

import android.os.Environment;

import com.talrimex.mbedriftsnett.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class LogToFile {

    private static final String FOLDER_NAME = "MBLogs";
    public static String dumpLogCatToFile(){
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            // The -d flag dumps the buffer and exits, so the read loop ends; the filter keeps
            // debug and above for the app's log tag and only errors from other tags.
            process = runtime.exec("logcat -d " + new Log().getLogTag() + ":D *:E");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            if (!createMbFolderIfNecessary()) {
                return null;
            }

            File downloadFolder = new File(
                    Environment.getExternalStorageDirectory(),
                    FOLDER_NAME
            );
            File output = new File(downloadFolder, getLogFileName());
            // FileOutputStream truncates the file, and the name holds only the day, so a second
            // dump on the same day replaces the first.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(output), "UTF-8");

            int character;
            while ((character = bufferedReader.read()) != -1){
                out.write(character);
            }
            out.close();

            return output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return null;
    }

    private static boolean createMbFolderIfNecessary(){
        File distDirectory = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);

        // mkdir creates only the last path level, so this depends on the storage root already
        // existing.
        return distDirectory.isDirectory() || distDirectory.mkdir();
    }

    private static String getLogFileName(){
        SimpleDateFormat executionDate = new SimpleDateFormat("yyyy-MM-dd");

        return
                new Log().getLogTag() + "-android-" + executionDate.format(new Date()) + ".log";
    }
}
