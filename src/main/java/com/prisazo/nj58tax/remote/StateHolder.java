/*
 * Groups the five per-user state objects, creating each once and passing itself so that every part
 * keeps a back-reference to this holder.
 */
package com.prisazo.nj58tax.remote;

public class StateHolder {

    public InfoState account;
    public TokenState userBase;
    public FormState identity;
    public CertInfo cert;
    public AccountInfo recommend;

    public StateHolder() {
        account = new InfoState(this);
        userBase = new TokenState(this);
        identity = new FormState(this);
        cert = new CertInfo(this);
        recommend = new AccountInfo(this);
    }

}
