package com.prisazo.nj58tax.remote;

public class StateHolder {

    public InfoState infoState;
    public TokenState tokenState;
    public FormState formState;
    public CertInfo certState;
    public AccountInfo uploadState;

    public StateHolder() {
        infoState = new InfoState(this);
        tokenState = new TokenState(this);
        formState = new FormState(this);
        certState = new CertInfo(this);
        uploadState = new AccountInfo(this);
    }

}
