/*
 * Downloads an image over HTTP and decodes it into a Bitmap. getBitmapFromUrlResponse opens the
 * connection through createHttpConntection, which adds width and height query parameters and the
 * stored token header. It then reads and decodes the response stream, and in every case closes the
 * stream and disconnects.
 */
package com.talrimex.mbedriftsnett.service.userprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

public class UserProfileRequestUtils {

    private static final String MS_TOKEN_KEY = "MS-Token";
    private static final String REQUEST_METHOD = "GET";

    public static final String PARAM_WIDTH = "width";
    public static final String PARAM_HEIGHT = "height";

    /**
     * Returns null when the URL cannot be parsed, the request or read throws, or the stream cannot
     * be decoded as an image; errors are only printed, never rethrown.
     */
    public static Bitmap getBitmapFromUrlResponse(final Context context, final String url, final int width,
            final int height) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream is = null;

        try {
            connection = createHttpConntection(context, new URL(url), width, height);
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        } finally {
            // Both are null-checked because the exception may come before either one is assigned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

    @NonNull
    private static HttpURLConnection createHttpConntection(final Context context, final URL url, final int width,
            final int height) throws IOException, URISyntaxException
    {

        // Reparsed as an Android Uri so query parameters can be appended; for example, width 64
        // and height 64 turn a URL without a query into one ending in ?width=64&height=64.
        Uri uri = Uri.parse(url.toString());

        // The requested image size is passed as query parameters
        uri = uri.buildUpon().appendQueryParameter(PARAM_WIDTH, String.valueOf(width))
                .appendQueryParameter(PARAM_HEIGHT, String.valueOf(height)).build();

        URL newUrl = new URL(uri.toString());

        HttpURLConnection httpUrlConnection = (HttpURLConnection) newUrl.openConnection();

        httpUrlConnection.setRequestMethod(REQUEST_METHOD);
        // The header value is read from AndroidSettings each time a connection is opened.
        httpUrlConnection.addRequestProperty(MS_TOKEN_KEY, AndroidSettings.getInstance(context).getToken());
        httpUrlConnection.connect();

        return httpUrlConnection;
    }
}
