/*
 * Callback for a checkout config request: either the parsed CheckoutConfigResponse or a
 * CFErrorResponse.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;

public interface ICheckoutConfigResponseListener {
    void onSuccess(CheckoutConfigResponse checkoutConfigResponse);

    void onFailure(CFErrorResponse cfErrorResponse);
}
