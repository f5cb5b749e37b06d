/*
 * Lists the body formats a request can declare, each with the MIME type it sends.
 */
package com.cashfree.pg.network;

public enum ContentType {
    APPLICATION_JSON("application/json");

    private final String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
