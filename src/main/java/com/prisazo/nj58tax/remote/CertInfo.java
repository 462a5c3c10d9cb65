package com.prisazo.nj58tax.remote;

public class CertInfo {

    final StateHolder holder;

    public String mobile;
    public String extraB;
    public String extraC;
    public String extraD;
    public String extraE;
    public String extraF;
    public String extraG;
    public String extraH;
    public String sn;
    public String area;
    public String photo;
    public int roleType;
    public int checkState;

    public CertInfo(StateHolder owner) {
        holder = owner;
        clear();
    }

    public void clear() {
        mobile = null;
        extraB = null;
        extraC = null;
        extraD = null;
        extraE = null;
        extraF = null;
        extraG = null;
        extraH = null;
        sn = null;
        area = null;
        photo = null;
        roleType = 0;
        checkState = 0;
    }

}
