/*
 * Holds a subscription payment's UPI mode and UPI ID as an immutable value that can only be made
 * through the nested builder. The builder gathers both fields through chained setters, and build()
 * rejects a missing mode or an empty ID before it calls the private constructor, so every instance
 * has both fields set. getDescription prints the two fields as a text block between divider lines.
 */
package com.cashfree.pg.core.api.subscription.upi;

import androidx.annotation.NonNull;

import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.base.util.CFTextUtil;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;

/**
 * Neither field can change after construction, and the getters return them as they were given to
 * the builder.
 */
public final class CFSubsUpi implements IDescription {
    private final Mode mode;

    private final String upiID;

    @NonNull
    public Mode getMode() {
        return mode;
    }

    @NonNull
    public String getUpiID() {
        return upiID;
    }

    public enum Mode {
        COLLECT,
        INTENT
    }

    public static final class CFSubsUpiBuilder {
        private Mode mode;

        private String upiID;

        public CFSubsUpiBuilder() {
        }

        public CFSubsUpiBuilder setMode(@NonNull Mode mode) {
            this.mode = mode;
            return this;
        }

        public CFSubsUpiBuilder setUPIID(@NonNull String upiID) {
            this.upiID = upiID;
            return this;
        }

        /**
         * The mode is checked first, so a builder with neither field set fails with the
         * missing-mode error, not the missing-ID one.
         */
        public CFSubsUpi build() throws CFInvalidArgumentException {
            if (mode == null) {
                throw CFError.UPI_MODE_MISSING.getException();
            }
            if (CFTextUtil.isEmpty(upiID)) {
                throw CFError.UPI_ID_MISSING.getException();
            }

            return new CFSubsUpi(mode, upiID);
        }
    }

    private CFSubsUpi(@NonNull Mode mode, @NonNull String upiID) {
        this.mode = mode;
        this.upiID = upiID;
    }

    @Override
    public String getDescription() {
        // The mode is printed by its enum name, so COLLECT shows as "Mode: COLLECT".
        return "Subs UPI DETAILS\n" +
                "-----------\n" +
                "Mode: " + mode.name() + "\n" +
                "UPI ID: " + upiID + "\n" +
                "-----------";
    }
}
