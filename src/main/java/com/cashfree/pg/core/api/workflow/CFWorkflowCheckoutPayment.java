/*
 * Builds a payment object with the WORKFLOW flavour and a web checkout theme from a workflow
 * session. The builder requires a session and falls back to a default theme. It then turns the
 * workflow session into a CFSession: the session id becomes the payment session id, the reference
 * id becomes the order id, and the environment is mapped to CFSession's enum.
 */
package com.cashfree.pg.core.api.workflow;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutTheme;

public final class CFWorkflowCheckoutPayment extends CFPayment {

    /**
     * Private, so instances come only from the builder, which has already checked and converted
     * the session.
     */
    private CFWorkflowCheckoutPayment(CFSession cfSession, CFWebCheckoutTheme cfTheme) {
        super(cfSession);
        setTheme(cfTheme);
        setCfSDKFlavour(CFSDKFlavour.WORKFLOW);
    }

    /**
     * Returns the theme the constructor stored through the base class, which is always a
     * CFWebCheckoutTheme.
     */
    public CFTheme getCFWebCheckoutUIConfiguration() {
        return getTheme();
    }

    @Override
    public String getDescription() {
        return "Workflow Checkout Payment Details\n" +
                "---------------\n" +
                getCfSession().getDescription() +
                "\n" +
                "---------------";
    }

    public static final class CFWorkflowCheckoutPaymentBuilder {
        private CFWorkflowSession session;
        private CFWebCheckoutTheme cfTheme;

        public CFWorkflowCheckoutPaymentBuilder setSession(CFWorkflowSession session) {
            this.session = session;
            return this;
        }

        public CFWorkflowCheckoutPaymentBuilder setTheme(CFWebCheckoutTheme themeConfiguration) {
            this.cfTheme = themeConfiguration;
            return this;
        }

        public CFWorkflowCheckoutPayment build() throws CFInvalidArgumentException {
            // A missing session is the only input that makes build() throw directly.
            if (session == null) {
                throw CFError.WORKFLOW_SESSION_OBJECT_MISSING.getException();
            }

            // An empty theme builder supplies the defaults when no theme was set.
            if (cfTheme == null) {
                cfTheme = new CFWebCheckoutTheme.CFWebCheckoutThemeBuilder().build();
            }

            return new CFWorkflowCheckoutPayment(mapWorkflowSessionToCFSession(session), cfTheme);
        }

        /**
         * If CFSessionBuilder rejects the mapped values, the exception is printed and null is
         * returned, so the payment is built around a null session.
         */
        private CFSession mapWorkflowSessionToCFSession(CFWorkflowSession workflowSession) {
            try {
                return new CFSession.CFSessionBuilder()
                        .setPaymentSessionID(workflowSession.getSessionId())
                        .setOrderId(workflowSession.getReferenceId())
                        .setEnvironment(mapEnvironment(workflowSession.getCFEnvironment()))
                        .build();
            } catch (CFInvalidArgumentException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Any value other than SANDBOX, null included, maps to PRODUCTION.
         */
        private CFSession.Environment mapEnvironment(CFWorkflowSession.Environment env) {
            return env == CFWorkflowSession.Environment.SANDBOX ?
                    CFSession.Environment.SANDBOX : CFSession.Environment.PRODUCTION;
        }
    }
}
