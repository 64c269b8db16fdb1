// Stand-in for the chassis OS library: what a new Windows user is made with.
package com._1c.chassis.os.user.windows;

import javax.annotation.Nullable;

public final class UserInfo1 {

    private final String name;
    private final String comment;
    private final String password;

    private UserInfo1(Builder b) {
        this.name = b.name;
        this.comment = b.comment;
        this.password = b.password;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public String getPassword() {
        return password;
    }

    public static final class Builder {
        private String name;
        private String comment;
        private String password;

        public Builder setName(String name) {
            this.name = name;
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

        public UserInfo1 build() {
            return new UserInfo1(this);
        }
    }
}
