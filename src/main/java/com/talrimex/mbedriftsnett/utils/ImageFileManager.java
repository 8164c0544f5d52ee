/*
 * Sets up a profile picture folder under the app's private files directory and hands out unique
 * file URIs inside it.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.UUID;

public class ImageFileManager {
    private static final String USER_FOLDER_ROOT = "user_profile";
    private static final String IMAGES_DIR = "images";
    private static final String IMAGE_NAME = "profile_picture";
    private static final String IMAGE_FILE_EXTENSION = ".jpg";

    private File operationalRootDir;
    private File appDirectory;

    public ImageFileManager(Context context) {
        appDirectory = context.getFilesDir();
        // The folder is created in the constructor, before any URI is handed out.
        init();
    }

    private void init() {
        // Resolves to filesDir/user_profile/profile_picture/images, and mkdirs also creates any
        // missing parent folders.
        this.operationalRootDir = new File(getAppDirectory(), userFolder() + File.separator + IMAGES_DIR);
        createDirectoryIfNecessary(operationalRootDir);
    }

    private static String userFolder() {
        return USER_FOLDER_ROOT + File.separator + IMAGE_NAME;
    }

    private void createDirectoryIfNecessary(final File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private File getAppDirectory() {
        return this.appDirectory;
    }

    public Uri getNewImageUri(String userId) {
        // A random UUID keeps each name unique even for the same user, giving names like
        // 42_<uuid>.jpg. Only the URI is built; no file is created.
        String uuid = UUID.randomUUID().toString();
        String fileName = userId + "_" + uuid + IMAGE_FILE_EXTENSION;
        File image = new File(operationalRootDir+File.separator+fileName);

        return Uri.fromFile(image);
    }
}
