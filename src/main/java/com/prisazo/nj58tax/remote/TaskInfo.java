/*
 * A plain data holder with public fields and an empty constructor. Each string starts as null and
 * each number as 0 until it is filled in from the server's JSON.
 */
package com.prisazo.nj58tax.remote;

/**
 * One task as the task workers read it from the server's JSON.
 */
public class TaskInfo {

    public String companyName;
    public String city;
    public String industry;
    public String companyType;
    public int serviceCycle;
    public int price;
    public String visitingService;
    public String taskNumber;
    public String startTime;
    public long bingoSecond;
    public long id;
    public long bingoUser;
    public String bingoTime;

    public TaskInfo() {
    }

}
