/*
 * Holds the source token, the Browser settings and the request time a browser session was opened
 * with, all fixed at construction.
 */
package com.rallelio.sdk.internal.models;

/** What the browser was opened with. */
public class MetaInfo {
    private final String sourceToken;
    private final Browser browser;
    private final long requestTime;

    public MetaInfo(String sourceToken, Browser browser, long requestTime) {
        this.sourceToken = sourceToken;
        this.browser = browser;
        this.requestTime = requestTime;
    }

    public String getSourceToken() {
        return sourceToken;
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getRequestTime() {
        return requestTime;
    }
}
