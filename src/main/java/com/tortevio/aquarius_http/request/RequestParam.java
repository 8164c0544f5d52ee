/*
 * Holds an immutable key and value, either of which may be null, and compares by both: two params
 * are equal when key and value each match or are both null.
 */
package com.tortevio.aquarius_http.request;

/**
 * One key/value parameter of a request.
 */
public class RequestParam {

    private final String key;
    private final String value;

    public RequestParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RequestParam)) return false;
        RequestParam that = (RequestParam) o;
        return (key == null ? that.key == null : key.equals(that.key))
                && (value == null ? that.value == null : value.equals(that.value));
    }

    @Override
    public int hashCode() {
        // Equal params hash alike. A null part counts as 0, so a param whose key and value are
        // both null hashes to 0.
        return 31 * (key == null ? 0 : key.hashCode()) + (value == null ? 0 : value.hashCode());
    }
}
