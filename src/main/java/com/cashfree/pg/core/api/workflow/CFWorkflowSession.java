/*
 * Holds the reference id, session id and environment that identify a workflow checkout, and can
 * only be made through its builder. The builder checks that all three are present and throws the
 * CFError exception for the first one missing. getDescription renders the three values as a text
 * block between divider lines.
 */
package com.cashfree.pg.core.api.workflow;

import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.base.util.CFTextUtil;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFWorkflowSession implements IDescription {

    private final String referenceId;
    private final String sessionId;
    private final Environment environment;

    private CFWorkflowSession(
            String referenceId,
            String sessionId,
            Environment environment
    ) {
        this.referenceId = referenceId;
        this.sessionId = sessionId;
        this.environment = environment;
    }

    public Environment getCFEnvironment() {
        return environment;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public String getDescription() {
        // Calling environment.name() cannot fail here because build() rejects a null environment.
        return "Workflow Session Details\n" +
                "---------------\n" +
                "Reference Id: " + referenceId +"\n"+
                "Session Id: " + sessionId +"\n" +
                "Environment: " + environment.name() +"\n" +
                "---------------";
    }

    /**
     * Selects which backend environment the session targets; the checkout builder maps it
     * one-for-one onto CFSession's environments.
     */
    public enum Environment {
        PRODUCTION,
        SANDBOX
    }

    public static final class CFWorkflowSessionBuilder {

        private String referenceId;
        private String sessionId;
        private Environment environment;

        public CFWorkflowSessionBuilder setReferenceId(String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        public CFWorkflowSessionBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public CFWorkflowSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        /**
         * Checks run in a fixed order, so when both ids are missing the error reported is
         * REFERENCE_ID_MISSING.
         */
        public CFWorkflowSession build() throws CFInvalidArgumentException {
            // Emptiness is decided by CFTextUtil.isEmpty rather than a plain null check.
            if (CFTextUtil.isEmpty(referenceId)) {
                throw CFError.REFERENCE_ID_MISSING.getException();
            }

            if (CFTextUtil.isEmpty(sessionId)) {
                throw CFError.WORKFLOW_SESSION_ID_MISSING.getException();
            }

            // Unlike the ids, the environment has no default and must be set explicitly.
            if (environment == null) {
                throw CFError.ENVIRONMENT_MISSING.getException();
            }

            return new CFWorkflowSession(
                    referenceId,
                    sessionId,
                    environment
            );
        }
    }
}
