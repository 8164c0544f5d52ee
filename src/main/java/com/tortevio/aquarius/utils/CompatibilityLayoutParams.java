package com.tortevio.aquarius.utils;

import android.os.Build;
import android.view.ViewGroup;

/**
 * Helper for layout param constants that require compatibility support (such as Froyo and earlier).
 */
public class CompatibilityLayoutParams {

    /**
     * @see android.view.ViewGroup.LayoutParams.MATCH_PARENT
     *      in Froyo and earlier, the name of this constant was FILL_PARENT
     */
    public static int matchParent() {
        return getInstance().matchParent();
    }

    private static Constants getInstance() {
        if (Build.VERSION.SDK_INT < 8) {
            return new CompatibilityLayoutParamsPreFroyo();
        }
        else {
            return new CompatibilityLayoutParamsPostFroyo();
        }
    }

    private interface Constants {
        public int matchParent();
    }

    private static class CompatibilityLayoutParamsPreFroyo implements Constants {
        @Override
        public int matchParent() {
            return ViewGroup.LayoutParams.FILL_PARENT;
        }
    }

    private static class CompatibilityLayoutParamsPostFroyo implements Constants {
        @Override
        public int matchParent() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
