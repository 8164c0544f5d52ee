/*
 * Holds the settings a search screen is launched with; it is Serializable so it can travel as an
 * Intent extra.
 */
package com.talrimex.mbedriftsnett.activity.search;

import com.talrimex.mbedriftsnett.activity.lookup.LookupType;

import java.io.Serializable;

/**
 * SearchConfig to store configuration data for search activity.
 */
public class SearchConfig implements Serializable {

    public String title;
    public boolean isT9Search;
    public String inputHint;
    public String inputQuery;
    public SearchSource source;
    public LookupType lookupType;
}
