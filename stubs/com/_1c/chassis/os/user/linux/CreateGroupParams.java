// Stand-in for the chassis OS library: what a new Linux group is made with.
package com._1c.chassis.os.user.linux;

public final class CreateGroupParams {

    private final String group;
    private final boolean system;

    private CreateGroupParams(Builder b) {
        this.group = b.group;
        this.system = b.system;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getGroup() {
        return group;
    }

    public boolean isSystem() {
        return system;
    }

    public static final class Builder {
        private String group;
        private boolean system;

        public Builder setGroup(String group) {
            this.group = group;
            return this;
        }

        public Builder setSystem(boolean system) {
            this.system = system;
            return this;
        }

        public CreateGroupParams build() {
            return new CreateGroupParams(this);
        }
    }
}
