package com.tortevio.aquarius.utils;

import android.content.Intent;
import android.net.Uri;

public final class StructuredPostalUtils {

    private StructuredPostalUtils() {
    }

    /**
     * An intent that shows the address in a map application.
     */
    public static Intent getViewPostalAddressIntent(String address) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
    }
}
