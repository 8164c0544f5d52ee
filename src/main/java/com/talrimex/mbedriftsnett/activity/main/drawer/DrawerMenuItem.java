/*
 * An immutable drawer entry holding a string id and two Android resource ids. It can only be built
 * through the nested Builder because the constructor is private. Being Serializable lets it be
 * stored in a Bundle or Intent extra.
 */
package com.talrimex.mbedriftsnett.activity.main.drawer;

import java.io.Serializable;

public class DrawerMenuItem implements Serializable {
    public final String itemId;
    public final int titleResource;
    public final int iconResource;

    private DrawerMenuItem(String itemId, int titleResource, int iconResource) {
        this.itemId = itemId;
        this.titleResource = titleResource;
        this.iconResource = iconResource;
    }

    public static class Builder {
        private String id;
        private int titleRes;
        private int iconRes;

        public Builder(String id) {
            this.id = id;
        }

        public Builder titleResource(int titleResource) {
            this.titleRes = titleResource;
            return this;
        }

        public Builder iconResource(int iconResource) {
            this.iconRes = iconResource;
            return this;
        }

        /**
         * A title or icon that was never set stays zero. The id is not checked for null.
         */
        public DrawerMenuItem build() {
            return new DrawerMenuItem(this.id, this.titleRes, this.iconRes);
        }
    }

}
