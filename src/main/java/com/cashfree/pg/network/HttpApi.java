package com.cashfree.pg.network;

/**
 * The HTTP method a {@link NetworkRequest} uses, and whether it sends a body.
 */
public abstract class HttpApi {

    public abstract String getMethod();

    public abstract boolean hasBody();
}
