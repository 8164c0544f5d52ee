/*
 * Mutable holder filled by AsyncHttpConnection with the unmarshalled result, the SUCCESS or
 * FAILURE code, an error object and the reply headers.
 */
package com.tortevio.aquarius.net;

import org.apache.http.Header;

public class AsyncHttpResponse {
    private Object result;
    private HttpResponseCode code;
    private Object error;
    private Header[] headers;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public HttpResponseCode getCode() {
        return code;
    }

    public void setCode(HttpResponseCode resultCode) {
        this.code = resultCode;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public Object getError() {
        return error;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    /**
     * Linear search by exact, case-sensitive name, returning the first match's value or null.
     * Headers are stored only after a successful exchange, so call this only when the code is
     * SUCCESS.
     */
    public String getValueFromHeader(String key) {
        String result;
        for (Header header : headers) {
            if (header.getName().equals(key)) {
                result = header.getValue();
                return result;
            }
        }
        return null;
    }
}
