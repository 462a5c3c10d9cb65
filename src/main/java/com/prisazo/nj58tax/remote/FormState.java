/*
 * Mutable holder for the identity form's fields, owned by a StateHolder that passes itself as
 * owner. All fields start null or 0, and clear resets them to exactly those values. A new field
 * must be added to both the constructor and clear to keep the two in step.
 */
package com.prisazo.nj58tax.remote;

public class FormState {

    final StateHolder holder;

    public String mobile;
    public String name;
    public String gender;
    public String icid;
    public String photoHand;
    public String frontPath;
    public String backPath;
    public int nameCheck;
    public String city;
    public String industry;
    public String companyType;
    public int serviceCycle;
    public String visitingService;
    public String taskNumber;
    public String startTime;

    public FormState(StateHolder owner) {
        holder = owner;
        mobile = null;
        name = null;
        gender = null;
        icid = null;
        photoHand = null;
        frontPath = null;
        backPath = null;
        nameCheck = 0;
        city = null;
        industry = null;
        companyType = null;
        serviceCycle = 0;
        visitingService = null;
        taskNumber = null;
        startTime = null;

    }

    /**
     * Leaves holder untouched, so the object stays attached to its owner after a reset.
     */
    public void clear() {
        mobile = null;
        name = null;
        gender = null;
        icid = null;
        photoHand = null;
        frontPath = null;
        backPath = null;
        nameCheck = 0;
        city = null;
        industry = null;
        companyType = null;
        serviceCycle = 0;
        visitingService = null;
        taskNumber = null;
        startTime = null;
    }

}
