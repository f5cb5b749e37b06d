/*
 * A GET request: NetworkRequest sends no body for it, even when one is given.
 */
package com.cashfree.pg.network;

public class GETApi extends HttpApi {

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean hasBody() {
        return false;
    }
}
