/*
 * Pairs the definition a conference was built from with the conference created from it, so both
 * travel together.
 */
package com.talrimex.mbedriftsnett.activity.conference;

public class ConferenceBundle {
    public final ConferenceDefinition definition;
    public final Conference createdConference;

    public ConferenceBundle(ConferenceDefinition definition, Conference createdConference) {
        this.definition = definition;
        this.createdConference = createdConference;
    }
}
