/*
 * Persists queue-related state for the self-status screen in two ways. A lazily created singleton
 * wraps a private SharedPreferences file that holds two booleans: the saved queue switch state and
 * whether that state has been initiated. Both read false until they are written. Static helpers
 * write a SelfStatus to an app-private file with Java object serialization and read it back. On
 * the way out they swap the profile picture Uri for its string form, and on the way in they parse
 * it back. deleteQueueStatusChacedInfo ties both halves together by deleting the cached file and
 * resetting both flags to false.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.domain.UserProfile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class SelfStatusStore {

    /**
     * Default cache file name; deleteQueueStatusChacedInfo removes only this file, so anything
     * saved under SELF_STATUS_ON_WORK_FILE survives it.
     */
    public static final String SELF_STATUS_FILE = "SELF_STATUS_FILE";

    private final SharedPreferences sharedPreference;

    private static final String STORAGE_FILE_PREFERENCE = "STORAGE_FILE_PREFERENCE";
    private static final String KEY_SWITCH_STATE = "KEY_SWITCH_STATE";
    private static final String KEY_SWITCH_INITIATED = "KEY_SWITCH_INITIATED";

    /**
     * Created on the first getInstance call and reused afterwards; the synchronized getter keeps
     * two threads from each creating an instance.
     */
    private static SelfStatusStore INSTANCE;
    public static final String SELF_STATUS_ON_WORK_FILE = "SELF_STATUS_ON_WORK_FILE";

    public static synchronized SelfStatusStore getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SelfStatusStore(context);
        }
        return INSTANCE;
    }

    /**
     * Only the SharedPreferences handle is kept, not the context passed in.
     */
    private SelfStatusStore(Context context) {
        sharedPreference = context.getSharedPreferences(STORAGE_FILE_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * This method stores queue state on preferences.
     */
    public void saveQueueSwitchState(boolean state) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so an
        // immediate loadQueueSwitchState already sees the new state.
        sharedPreference.edit().putBoolean(KEY_SWITCH_STATE, state).apply();
    }

    /**
     * @return saved queue status if no queue state is saved false will be returned
     */
    public boolean loadQueueSwitchState() {
        return sharedPreference.getBoolean(KEY_SWITCH_STATE, false);
    }

    /**
     * used for update initial queue switch state when fetching self status for first time,
     */
    public void setQueueSwitchStateInitiated(boolean switchState) {
        sharedPreference.edit().putBoolean(KEY_SWITCH_INITIATED, switchState).apply();
    }

    /**
     * used  to check if queue switch state is initiated
     *
     * @return default return value is false.. true otherwise
     */
    public boolean getQueueSwitchInitialized() {
        return sharedPreference.getBoolean(KEY_SWITCH_INITIATED, false);
    }

    /**
     * The caller's SelfStatus is changed while it is written: profilePictureString is set and
     * stays set, and profilePictureUrl is null until the write finishes. A null selfStatus writes
     * nothing, so any earlier file stays as it was.
     */
    public static void saveCurrentSelfStatus(Context context,SelfStatus selfStatus, String selfStatusFileName) {
        if (selfStatus == null) return;
        Uri url = null;
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream outputStream = null;
        try {
            if (selfStatus.getUserProfile() != null && selfStatus.getUserProfile().profilePictureUrl != null) {
                url = selfStatus.getUserProfile().profilePictureUrl;
                //convert url to the string
                selfStatus.getUserProfile().profilePictureString = selfStatus.getUserProfile().profilePictureUrl.toString();
                // make profilePictureUrl null to avoid serialization of the Uri .. Uri is not serializable
                selfStatus.getUserProfile().profilePictureUrl = null;
            }

            // MODE_PRIVATE replaces any earlier contents of the file with this single object.
            fileOutputStream = context.openFileOutput(selfStatusFileName, Context.MODE_PRIVATE);
            outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(selfStatus);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeOutputStreams(fileOutputStream, outputStream);

            // now return profile uri back to selfStatus object
            if (selfStatus.getUserProfile() != null) {
                // Puts back the Uri held above; for a profile that had no picture url this writes
                // null back, which leaves it unchanged.
                selfStatus.getUserProfile().profilePictureUrl = url;
            }
        }
    }

    /**
     * Returns null for a missing file, a corrupt or incompatible stream, or an unknown class, so
     * callers must treat null as no cached status. The specific IOException subtypes must be
     * caught before IOException itself, and all of them give the same result.
     */
    public static SelfStatus retrieveSelfStatus(Context contex, String selfStatusFileName) {
        FileInputStream fileInputStream = null;
        ObjectInputStream ois = null;
        try {
            fileInputStream = contex.openFileInput(selfStatusFileName);
            ois = new ObjectInputStream(fileInputStream);
            SelfStatus selfStatus = (SelfStatus) ois.readObject();
            // restore the profile picture Uri from its stored string form
            getUserProfieUrlFromSelfStatus(selfStatus);

            return selfStatus;
        } catch (FileNotFoundException e) {
            return null;
        } catch (OptionalDataException e) {
            return null;
        } catch (StreamCorruptedException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } finally {
            if (ois != null) {
                closeInputStreams(fileInputStream, ois);
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the Uri only when a string was saved. With profilePictureString null, the profile
     * keeps its deserialized url, which is null because saveCurrentSelfStatus cleared it before
     * writing.
     */
    private static void getUserProfieUrlFromSelfStatus(SelfStatus status) {
        if (status == null) return;
        if (status.getUserProfile() != null) {
            UserProfile userProfile = status.getUserProfile();
            if (userProfile.profilePictureString != null) {
                // this may have been already null but we better make sure
                userProfile.profilePictureUrl = null;
                //now convert string back to the url
                userProfile.profilePictureUrl = Uri.parse(userProfile.profilePictureString);
            }
        }
    }

    /**
     * Calling this when no file exists does no harm, since Context.deleteFile then just returns
     * false.
     */
    public static void deleteQueueStatusChacedInfo(Context context) {
        context.deleteFile(SELF_STATUS_FILE);
        SelfStatusStore selfStatusStore = SelfStatusStore.getInstance(context);
        // save queue switch state initialized to false ..
        // if we have selfStatus cached it would do animation from previous state to fresh fetched self status state
        //otherwise it would not allow animation if there is no cached selfStatus to prevent unrealistic stuff to happen
        selfStatusStore.setQueueSwitchStateInitiated(false);
        selfStatusStore.saveQueueSwitchState(false);
    }

    /**
     * Skips closing entirely if either stream is null.
     */
    private static void closeInputStreams(FileInputStream fileInputStream, ObjectInputStream ois) {
        if (fileInputStream == null || ois == null) return;

        try {
            fileInputStream.close();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static void closeOutputStreams(FileOutputStream fileOutputStream, ObjectOutputStream ois) {
        if (fileOutputStream == null || ois == null) return;

        try {
            fileOutputStream.close();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
