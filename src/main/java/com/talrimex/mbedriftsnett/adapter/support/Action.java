/*
 * Pairs a Command with an optional icon drawable; both are fixed at construction.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import android.graphics.drawable.Drawable;

public class Action {

    /**
     * Shared instance that is compared by identity; ConferenceParticipantInflater hides its button
     * only for this object. It carries no icon.
     */
    public static final Action NULL_ACTION = new Action(NoopCommand.INSTANCE);

    private final Command command;
    private final Drawable imageDrawable;

    public Action(Command command, Drawable imageDrawable) {
        this.command = command;
        this.imageDrawable = imageDrawable;
    }

    public Action(Command command) {
        this.command = command;
        this.imageDrawable = null;
    }

    public Command getCommand() {
        return command;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }
}
