/*
 * Plain holder that ConferenceActivity fills and ConferenceSMSComposer reads. The context supplies
 * strings and starts the messaging activity.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import android.content.Context;

import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;

import java.util.Calendar;
import java.util.List;

public class ConferenceSMSInput {
    public List<FavoriteEntry> entries;
    public String ownNumber;
    public String code;
    public String name;
    public Calendar date;
    public String duration;
    public Context context;
}
