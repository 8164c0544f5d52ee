/*
 * Holds one view and the shared transition name createOptionsBundle registers it under.
 */
package com.talrimex.mbedriftsnett.activity.search.transition;

import android.view.View;

public class TransitionPair {
    public final View view;
    public final String name;

    public TransitionPair(View view, String name) {
        this.view = view;
        this.name = name;
    }
}
