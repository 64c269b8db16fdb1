// Stand-in for the chassis OS library: the result of validating an operation on users or groups.
package com._1c.chassis.os.user;

import javax.annotation.Nullable;

public final class OperationValidationReport {

    private final String description;

    private OperationValidationReport(@Nullable String description) {
        this.description = description;
    }

    public static OperationValidationReport valid() {
        return new OperationValidationReport(null);
    }

    public static OperationValidationReport invalid(String description) {
        return new OperationValidationReport(description);
    }

    public boolean isValid() {
        return description == null;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
