/*
 * Small holder that pairs one UserInfo with its UserProfile in public fields.
 */
package com.pelmebex.core.domain;

public class UserPair{
    public UserInfo info;
    public UserProfile profile;
    public UserPair(UserInfo info, UserProfile profile) {
        this.info = info;
        this.profile = profile;
    }
}
