package com.talrimex.mbedriftsnett.domain;

import android.net.Uri;

/**
 * A phone number with the photo of the phone contact that has it.
 */
public class ImageUriContact {

    private final String phoneNumber;
    private final Uri imageUri;

    public ImageUriContact(String phoneNumber, Uri imageUri) {
        this.phoneNumber = phoneNumber;
        this.imageUri = imageUri;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
