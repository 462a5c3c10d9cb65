/*
 * Holds an account's uid, city and name for its owning StateHolder, starting at 0 and null.
 */
package com.prisazo.nj58tax.remote;

public class AccountInfo {

    final StateHolder owner;
    public long uid;
    public String city;
    public String name;
    public AccountInfo(StateHolder owner) {
        this.owner = owner;
        this.uid = 0;
        this.city = null;
        this.name = null;
    }
}
