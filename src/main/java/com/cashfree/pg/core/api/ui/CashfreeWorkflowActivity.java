/*
 * Runs a checkout workflow in the base web activity, started from the persisted payment session ID
 * and environment, without adding JavaScript bridges.
 */
package com.cashfree.pg.core.api.ui;

public class CashfreeWorkflowActivity extends BaseCheckoutWebActivity {

    @Override
    protected void registerFlowBridges() {
        // no-op for workflow
    }

    @Override
    protected void loadFlow() {
        cfWebView.startWorkflow(cfPersistence.getPaymentSessionID(), cfPersistence.getEnvironment());
    }
}
