/*
 * Builds authenticated image requests for Glide: the image URI gets equal width and height query
 * parameters sized from dimension resources, and the request carries an MS-Token header read from
 * AndroidSettings.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.talrimex.mbedriftsnett.R;

public class GlideLoaderHelper {
    public enum ImageSize {
        SMALL,
        LARGE
    }

    public static GlideUrl getGlideUrl(Context context, Uri uri, ImageSize size) {
        String url = uri.buildUpon()
                .appendQueryParameter("width", getImageSizeForType(context, size))
                .appendQueryParameter("height", getImageSizeForType(context, size))
                .build().toString();

        // The token is read again on every call, so a newly stored token is used for the next URL
        // built.
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("MS-Token", AndroidSettings.getInstance(context).getToken())
                .build());
    }

    private static String getImageSizeForType(Context context, ImageSize size) {
        switch (size) {
            case SMALL:
                return String.valueOf(getProfileDimen(context, R.dimen.list_item_circle_image_size));
            case LARGE:
                return String.valueOf(getProfileDimen(context, R.dimen.profile_image_height));
            default:
                return "100";
        }
    }

    /**
     * getDimension returns a float in pixels scaled for the screen density, and the int cast drops
     * the fraction, so 40.5 becomes 40.
     */
    private static int getProfileDimen(Context context, int dimenResource) {
        return (int)context.getResources().getDimension(dimenResource);
    }
}
