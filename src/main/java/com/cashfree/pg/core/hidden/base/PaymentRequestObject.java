/*
 * Base for payment request objects; each must supply its JSON form through paymentObjectToJSON.
 */
package com.cashfree.pg.core.hidden.base;

import com.cashfree.pg.base.IConversion;
import com.cashfree.pg.base.IDescription;

import org.json.JSONObject;

public abstract class PaymentRequestObject implements IConversion, IDescription {

    public abstract JSONObject paymentObjectToJSON();
}
