/*
 * Builds shared-element transition options for launching an activity and times the entering
 * activity's transition until its views are laid out. createOptionsBundle turns TransitionPair
 * view and name pairs into an options Bundle, also sharing the status bar background, using
 * platform classes from Lollipop and support classes on Jelly Bean through KitKat.
 * handleEnterTransition postpones the enter transition and resumes it on the first pre-draw of the
 * window's decor view.
 */
package com.talrimex.mbedriftsnett.activity.search.transition;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class ActivityTransitionHelper {

    public static Bundle createOptionsBundle(Activity activity, List<TransitionPair> viewsToAnimate) {
        // Lollipop and later use the platform ActivityOptions and Pair classes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View statusBarBackground = activity.findViewById(android.R.id.statusBarBackground);
            List<Pair<View, String>> transitionPairs = new ArrayList<>();

            if (viewsToAnimate != null) {
                for (TransitionPair pair : viewsToAnimate) {
                    transitionPairs.add(Pair.create(pair.view, pair.name));
                }
            }

            // The status bar background is shared under the platform name
            // "android:status:background" only when the window has one.
            if (statusBarBackground != null) {
                transitionPairs.add(Pair.create(statusBarBackground, "android:status:background"));
            }

            Pair<View, String>[] transitionPairArray = transitionPairs
                    .toArray(new Pair[transitionPairs.size()]);

            // Any failure building the options yields null, the same result as an unsupported API
            // level.
            try {
                return ActivityOptions.makeSceneTransitionAnimation(activity, transitionPairArray).toBundle();
            } catch (Exception e) {
                return null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View statusBarBackground = activity.findViewById(android.R.id.statusBarBackground);
            List<android.support.v4.util.Pair<View, String>> transitionPairs = new ArrayList<>();
            if (viewsToAnimate != null) {
                for (TransitionPair pair : viewsToAnimate) {
                    transitionPairs.add(android.support.v4.util.Pair.create(pair.view, pair.name));
                }
            }
            transitionPairs.add(android.support.v4.util.Pair
                                        .create(statusBarBackground, "android:status:background"));
            android.support.v4.util.Pair<View, String>[] transitionPairArray = transitionPairs
                    .toArray(new android.support.v4.util.Pair[transitionPairs.size()]);
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, transitionPairArray);

            return options.toBundle();
        }

        // Below Jelly Bean no options are produced.
        return null;
    }

    public static void handleEnterTransition(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition is postponed until the decor view is about to draw; the listener
            // removes itself so it starts the transition only once, and returning true lets that
            // frame draw. Below Lollipop nothing is done.
            activity.postponeEnterTransition();
            final View decor = activity.getWindow().getDecorView();
            ViewTreeObserver onPreDrawListener = decor.getViewTreeObserver();
            onPreDrawListener.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public boolean onPreDraw() {
                    decor.getViewTreeObserver().removeOnPreDrawListener(this);
                    activity.startPostponedEnterTransition();
                    return true;
                }
            });
        }
    }

}
