/*
 * Holds a mobile number and nickname for the owning StateHolder; clear returns both to null, as at
 * construction.
 */
package com.prisazo.nj58tax.remote;

public class TokenState {

    final StateHolder holder;

    public String mobile;
    public String nickname;

    public TokenState(StateHolder owner) {
        holder = owner;
        mobile = null;
        nickname = null;
    }

    public void clear() {
        mobile = null;
        nickname = null;
    }

}
