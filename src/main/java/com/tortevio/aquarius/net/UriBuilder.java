/*
 * Fluent builder whose setters each overwrite one part and whose toString joins the host, a
 * '/'-prefixed path and a '?'-prefixed query. The charset is checked once in the constructor, so
 * later encoding never fails for it.
 */
package com.tortevio.aquarius.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

/**
 * Builds a URL string from host, URL-encoded path segments and query parameters.
 */
public class UriBuilder {

    private final String encoding;
    private String host;
    /**
     * An empty path or params string is left out of toString, so a builder given only a host
     * yields just the host.
     */
    private String path = "";
    private String params = "";

    public UriBuilder(String encoding) {
        // Charset.forName throws for an unknown or illegal charset name.
        Charset.forName(encoding); // throws if unknown charset
        this.encoding = encoding;
    }

    public UriBuilder host(String host) {
        this.host = host;
        return this;
    }

    public UriBuilder path(String path) {
        StringBuilder buf = new StringBuilder();
        // Empty segments from leading, trailing or doubled slashes are dropped: '/a//b/' becomes
        // 'a/b'.
        String[] parts = path.split("/");
        for (String part : parts) {
            if (part.length() > 0) {
                // URLEncoder uses form encoding and turns spaces into '+', which is swapped for
                // '%20' in paths; a literal '+' is already '%2B' and is unaffected.
                buf.append(encode(part).replace("+", "%20")).append("/");
            }
        }
        // A path with no non-empty segments keeps the earlier path.
        if (buf.length() > 0) {
            this.path = buf.substring(0, buf.length() - 1);
        }
        return this;
    }

    public <K,V> UriBuilder params(Map<K,V> params) {
        Set<Map.Entry<K, V>> entries = params.entrySet();
        if (!entries.isEmpty()) {
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<K, V> e : entries) {
                // Keys and values must be non-null; entries appear in the map's iteration order.
                buf.append( encode(e.getKey().toString()) );
                buf.append('=');
                buf.append( encode(e.getValue().toString()) );
                buf.append('&');
            }
            // Drops the trailing '&': {a=1, b=x y} gives 'a=1&b=x+y', keeping '+' for spaces in
            // the query.
            this.params = buf.substring(0, buf.length() - 1);
        }
        return this;
    }

    private String encode(String text) {
        try {
            return URLEncoder.encode(text, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("should not happen, already checked in constructor");
        }
    }

    @Override
    public String toString() {
        // The host must be set before toString is called.
        StringBuilder buf = new StringBuilder(host);
        if (path.length() > 0) {
            buf.append("/").append(path);
        }
        if (params.length() > 0) {
            buf.append("?").append(params);
        }
        return buf.toString();
    }

    public static UriBuilder withEncoding(String encoding) {
        return new UriBuilder(encoding);
    }
}
