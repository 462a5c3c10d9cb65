package com.prisazo.nj58tax.remote;

public class AccountInfo {

    final StateHolder owner;
    public long sequence;
    public String label;
    public String content;
    public AccountInfo(StateHolder owner) {
        this.owner = owner;
        this.sequence = 0;
        this.label = null;
        this.content = null;
    }
}
