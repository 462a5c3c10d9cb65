package com.prisazo.nj58tax.remote;

public class InfoState {

    final StateHolder holder;

    public String mobile;
    public String password;
    public String detail;
    public String note;
    public int count;
    public int index;

    public InfoState(StateHolder owner) {
        holder = owner;
        mobile = null;
        password = null;
        detail = null;
        note = null;
        count = 0;
        index = 0;

    }

}
