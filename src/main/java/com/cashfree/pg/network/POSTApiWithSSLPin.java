package com.cashfree.pg.network;

/**
 * A POST. The platform's certificate checks apply; no pins of its own are set.
 */
public class POSTApiWithSSLPin extends HttpApi {

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean hasBody() {
        return true;
    }
}
