package com.prisazo.nj58tax.remote;

public class InfoState {

    final StateHolder holder;

    public String title;
    public String subtitle;
    public String detail;
    public String note;
    public int count;
    public int index;

    public InfoState(StateHolder owner) {
        holder = owner;
        title = null;
        subtitle = null;
        detail = null;
        note = null;
        count = 0;
        index = 0;

    }

}
