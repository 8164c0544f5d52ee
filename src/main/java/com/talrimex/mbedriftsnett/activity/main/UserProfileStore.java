/*
 * Persists the user's own profile. The profile text and picture URI go into a private preferences
 * file through a process-wide singleton. Static methods store a JPEG copy of the picture under the
 * public Pictures directory. deleteCachedProfile clears the text, the URI and that file, plus the
 * status message. getProfilePictureUri gives a file-provider content URI for a file in the app's
 * internal storage.
 */
package com.talrimex.mbedriftsnett.activity.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.talrimex.mbedriftsnett.activity.status.StatusMessageStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserProfileStore {

    private final SharedPreferences userProfileTextPreferences;
    private static UserProfileStore INSTANCE;
    private static final String KEY_PROFILE_TEXT = "KEY_PROFILE_TEXT";
    private static final String KEY_PROFILE_PICTURE_URL = "KEY_PROFILE_PICTURE_URL";
    private static final String PROFILE_TEXT_FILE_NAME = "profileTextPrefs";

    private static final String PROFILE_PICTURE_FILE_NAME = "profile_picture.jpg";
    private static final String PROFILE_PICTURE_FILE_DIRECTORY = "/MobiltBedriftsnett";
    private static final String PROFILE_PICTURE_TEMP_DIRECTORY = "TelenorMB_MyProfileImage/";
    private static final String PICTURE_FILE_PROVIDER = "com.talrimex.mbedriftsnett.fileprovider";

    /**
     * Synchronized lazy creation. Only the first caller's context opens the preferences, and later
     * contexts are ignored.
     */
    public static synchronized UserProfileStore getInstance(Context context){
        if(INSTANCE == null){
            INSTANCE = new UserProfileStore(context);
        }
        return INSTANCE;
    }

    private UserProfileStore(Context context) {
        this.userProfileTextPreferences = context.getSharedPreferences(PROFILE_TEXT_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveUserProfileText(String text){
        // apply writes asynchronously. Putting null removes the key, so getUserProfileText then
        // returns null.
        userProfileTextPreferences.edit().putString(KEY_PROFILE_TEXT, text).apply();
    }

    public String getUserProfileText(){
        return userProfileTextPreferences.getString(KEY_PROFILE_TEXT, null);
    }

    public void saveUserProfilePictureUrl(Uri url) {
        // commit writes synchronously. The null branch removes the key, so
        // getUserProfilePictureUrl returns null afterwards.
        if(url != null) {
            userProfileTextPreferences.edit().putString(KEY_PROFILE_PICTURE_URL, url.toString()).commit();
        }else{
            userProfileTextPreferences.edit().putString(KEY_PROFILE_PICTURE_URL, null).commit();
        }
    }

    public Uri getUserProfilePictureUrl() {
        String urlString = userProfileTextPreferences.getString(KEY_PROFILE_PICTURE_URL, null);
        if (urlString != null) {
            return Uri.parse(urlString);
        }else{
            return null;
        }
    }

    public static void saveProfilePictureBitmap(Bitmap bitmap){

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 into an in-memory buffer; the file itself is written at quality 90 below.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File fileDirectory = new File(root + UserProfileStore.PROFILE_PICTURE_FILE_DIRECTORY);
        // Creates Pictures/MobiltBedriftsnett and any missing parents if absent.
        fileDirectory.mkdirs();
        File file = new File(fileDirectory, UserProfileStore.PROFILE_PICTURE_FILE_NAME);
        // Any earlier picture is deleted first, so the stream writes a fresh file.
        if (file.exists ())
            file.delete ();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static Bitmap loadProfilePictureBitmap(){

        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File fileDirectory = new File(root + PROFILE_PICTURE_FILE_DIRECTORY);
        File file = new File(fileDirectory, PROFILE_PICTURE_FILE_NAME);

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // decodeStream returns null if the file cannot be decoded, and a missing file also
            // yields null.
            return BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean deleteBitmapProfilePicture(){

        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File fileDirectory = new File(root + PROFILE_PICTURE_FILE_DIRECTORY);
        File file = new File(fileDirectory, PROFILE_PICTURE_FILE_NAME);

        // Returns true only when the file existed and was deleted.
        if(file.exists()){
            if(file.delete()){
                return true;
            }
        }

        return false;
    }

    //deletes the saved profile text, picture url and the picture file in /Pictures/MobiltBedriftsnett
    public static void deleteCachedProfile(Context context){
        UserProfileStore userProfileStore = UserProfileStore.getInstance(context);
        userProfileStore.saveUserProfileText(null);
        userProfileStore.saveUserProfilePictureUrl(null);
        UserProfileStore.deleteBitmapProfilePicture();

        //the status message is cleared as well
        StatusMessageStore.getInstance(context).setStatusMessage(null);
    }

    public static Uri getProfilePictureUri(Context context){
        // The directory lives under internal storage and is created if missing; the picture file
        // itself is not created. getUriForFile throws IllegalArgumentException if the path is
        // outside the provider's configured paths.
        File file = new File(context.getFilesDir(), PROFILE_PICTURE_TEMP_DIRECTORY);
        if(!file.exists()){
            file.mkdirs();
        }
        return FileProvider.getUriForFile(context, PICTURE_FILE_PROVIDER, new File(file, UserProfileStore.PROFILE_PICTURE_FILE_NAME));
    }
}
