/*
 * Search text paired with a page number; the one-argument constructor starts at page 1.
 */
package com.talrimex.mbedriftsnett.fragment.search;

public class SearchQuery {
    public String query;
    public Integer page;

    public SearchQuery(String query) {
        this.query = query;
        this.page = 1;
    }

    public SearchQuery(String query, Integer page) {
        this.query = query;
        this.page = page;
    }
}
