/*
 * Plain holder for a title with start and end integer values.
 */
package com.prisazo.nj58tax.remote;

public class ServiceInfo {

    public String title;
    public int start;
    public int end;

}
