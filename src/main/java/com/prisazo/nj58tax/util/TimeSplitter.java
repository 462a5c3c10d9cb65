/*
 * Splits a second count into hours, minutes and seconds as boxed Longs in a three-element list;
 * 3725 gives [1, 2, 5], and -61 gives [0, -1, -1].
 */
package com.prisazo.nj58tax.util;

import java.util.ArrayList;

public class TimeSplitter {

    public ArrayList splitSeconds(long seconds) {
        ArrayList ret = new ArrayList();
        long hh;
        long mm;

        hh = seconds / 3600;
        seconds -= (hh * 3600);

        mm = seconds / 60;
        seconds -= (mm * 60);

        ret.clear();
        ret.add(0, hh);
        ret.add(1, mm);
        ret.add(2, seconds);

        return ret;
    }

}
