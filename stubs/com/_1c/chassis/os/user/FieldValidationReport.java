// Stand-in for the chassis OS library: the result of validating one field of a user or group.
package com._1c.chassis.os.user;

import javax.annotation.Nullable;

public final class FieldValidationReport {

    private final String description;

    private FieldValidationReport(@Nullable String description) {
        this.description = description;
    }

    public static FieldValidationReport valid() {
        return new FieldValidationReport(null);
    }

    public static FieldValidationReport invalid(String description) {
        return new FieldValidationReport(description);
    }

    public boolean isValid() {
        return description == null;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
