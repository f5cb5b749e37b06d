/*
 * Callback for a config request: the raw answer text, or an error.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.core.api.utils.CFErrorResponse;

public interface IConfigNetworkResponseListener {
    void onSuccess(String response);

    void onFailure(CFErrorResponse cfErrorResponse);
}
