/*
 * The contract a tracking backend implements. UsageTracking forwards view and action events to
 * whichever implementation is installed.
 */
package com.talrimex.mbedriftsnett.analytics;

import com.talrimex.mbedriftsnett.analytics.data.UsageAction;
import com.talrimex.mbedriftsnett.analytics.data.UsageView;

/**
 * Tracking view and user action
 */
public interface UsageTracker {
    void startTracking();

    void stopTracking();

    void trackView(UsageView view);

    void action(UsageAction action);
}
