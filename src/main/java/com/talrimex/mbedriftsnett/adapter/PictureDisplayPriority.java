/*
 * Enum whose only constant is CORPORATE.
 */
package com.talrimex.mbedriftsnett.adapter;

public enum PictureDisplayPriority {
    CORPORATE;
}
