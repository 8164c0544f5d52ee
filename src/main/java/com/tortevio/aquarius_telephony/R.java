package com.tortevio.aquarius_telephony;

public final class R {

    public static final class string {
        /**
         * Default app_name
         */
        public static final int app_name = 0x7f0d0021;
    }

}
