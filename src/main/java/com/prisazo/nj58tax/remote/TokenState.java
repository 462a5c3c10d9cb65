package com.prisazo.nj58tax.remote;

public class TokenState {

    final StateHolder holder;

    public String token;
    public String fileName;

    public TokenState(StateHolder owner) {
        holder = owner;
        token = null;
        fileName = null;
    }

    public void clear() {
        token = null;
        fileName = null;
    }

}
