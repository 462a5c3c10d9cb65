/*
 * Plain holder for account fields, all starting null or 0, tied to the StateHolder that creates
 * it; unlike its sibling states it has no clear method.
 */
package com.prisazo.nj58tax.remote;

public class InfoState {

    final StateHolder holder;

    public String mobile;
    public String password;
    public String token;
    public String photo;
    public int accountType;
    public int userNumber;

    public InfoState(StateHolder owner) {
        holder = owner;
        mobile = null;
        password = null;
        token = null;
        photo = null;
        accountType = 0;
        userNumber = 0;

    }

}
