package com.prisazo.nj58tax.remote;

public class FormState {

    final StateHolder holder;

    public String name;
    public String city;
    public String industry;
    public String companyType;
    public int serviceCycle;
    public String visitingService;
    public String taskNumber;
    public String startTime;

    public FormState(StateHolder owner) {
        holder = owner;
        name = null;
        city = null;
        industry = null;
        companyType = null;
        serviceCycle = 0;
        visitingService = null;
        taskNumber = null;
        startTime = null;

    }

    public void clear() {
        name = null;
        city = null;
        industry = null;
        companyType = null;
        serviceCycle = 0;
        visitingService = null;
        taskNumber = null;
        startTime = null;
    }

}
