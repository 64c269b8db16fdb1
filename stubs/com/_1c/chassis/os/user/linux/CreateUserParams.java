// Stand-in for the chassis OS library: what a new Linux user is made with.
package com._1c.chassis.os.user.linux;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public final class CreateUserParams {

    private final String username;
    private final String comment;
    private final String password;
    private final boolean system;
    private final String primaryGroup;
    private final List<String> additionalGroups;

    private CreateUserParams(Builder b) {
        this.username = b.username;
        this.comment = b.comment;
        this.password = b.password;
        this.system = b.system;
        this.primaryGroup = b.primaryGroup;
        this.additionalGroups = List.copyOf(b.additionalGroups);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUsername() {
        return username;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public String getPassword() {
        return password;
    }

    public boolean isSystem() {
        return system;
    }

    public String getPrimaryGroup() {
        return primaryGroup;
    }

    public List<String> getAdditionalGroups() {
        return additionalGroups;
    }

    public static final class Builder {
        private String username;
        private String comment;
        private String password;
        private boolean system;
        private boolean createHome;
        private String primaryGroup;
        private Collection<String> additionalGroups = List.of();

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setComment(@Nullable String comment) {
            this.comment = comment;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setSystem(boolean system) {
            this.system = system;
            return this;
        }

        public Builder setCreateHome(boolean createHome) {
            this.createHome = createHome;
            return this;
        }

        public Builder setPrimaryGroup(String primaryGroup) {
            this.primaryGroup = primaryGroup;
            return this;
        }

        public Builder setAdditionalGroups(Collection<String> additionalGroups) {
            this.additionalGroups = additionalGroups;
            return this;
        }

        public CreateUserParams build() {
            return new CreateUserParams(this);
        }
    }
}
