/*
 * A mutable record of a user's certification details, held in public fields and tied to the
 * StateHolder passed at construction. clear sets every string back to null and both ints back to
 * 0. The constructor calls clear, so a new instance starts from that state.
 */
package com.prisazo.nj58tax.remote;

public class CertInfo {

    final StateHolder holder;

    public String mobile;
    public String name;
    public String gender;
    public String birthday;
    public String domain;
    public String rank;
    public String approveDate;
    public String issueDate;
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
        name = null;
        gender = null;
        birthday = null;
        domain = null;
        rank = null;
        approveDate = null;
        issueDate = null;
        sn = null;
        area = null;
        photo = null;
        roleType = 0;
        checkState = 0;
    }

}
