/*
 * Holds one static, non-final action string for closing the click-to-call dialog.
 */
package com.talrimex.mbedriftsnett.service.clicktocall;

public class C2CDialogIntent {
    public static String ACTION = "com.talrimex.mbedriftsnettc2c.dialog.close";
}
