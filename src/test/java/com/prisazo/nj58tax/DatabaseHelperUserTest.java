/*
 * Checks that DatabaseHelper's replace methods key user, identity and certificate rows by phone.
 * Three writes, the last one repeating the first phone, must leave one row per phone holding that
 * phone's latest values.
 */
package com.prisazo.nj58tax;

import static org.junit.Assert.assertEquals;

import com.prisazo.nj58tax.database.DatabaseHelper;
import com.prisazo.nj58tax.remote.StateHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperUserTest {

    @Test
    public void replaceUpdatesTheRowOfItsPhoneInsertsNewOnesAndKeepsOtherPhones() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        String a = "13900000001", b = "13900000002";
        // The third holder repeats phone a with value a2 and check 1. If a replace inserted a
        // second row instead of updating, or touched b's row, the loads below would return
        // something other than the expected strings.
        for (StateHolder h : new StateHolder[] {holder(a, "a1", 0), holder(b, "b1", 0), holder(a, "a2", 1)}) {
            db.replaceUser(h);
            db.replaceIdentity(h);
            db.replaceCert(h);
        }
        assertEquals("a2 b1", db.loadUserByPhone(a).userBase.nickname + " " + db.loadUserByPhone(b).userBase.nickname);
        StateHolder i = db.loadIdentity(a);
        assertEquals("a2 a2h a2f a2b 1 b1", i.identity.name + " " + i.identity.photoHand + " " + i.identity.frontPath
                + " " + i.identity.backPath + " " + i.identity.nameCheck + " " + db.loadIdentity(b).identity.name);
        StateHolder c = db.loadCert(a);
        // From holder(a, "a2", 1): roleType is 1 + 1 = 2 and checkState is 1. Phone b still reads
        // b1 from its only write.
        assertEquals("a2 a2.jpg 2 1 b1", c.cert.sn + " " + c.cert.photo + " " + c.cert.roleType
                + " " + c.cert.checkState + " " + db.loadCert(b).cert.sn);
    }

    /**
     * A single value v fills the nickname, the identity name and the cert sn, and every photo
     * field is derived from it. That way, one string shows which write each column came from.
     */
    private static StateHolder holder(String phone, String v, int check) {
        StateHolder h = new StateHolder();
        h.userBase.mobile = h.identity.mobile = h.cert.mobile = phone;
        h.userBase.nickname = h.identity.name = h.cert.sn = v;
        h.identity.photoHand = v + "h";
        h.identity.frontPath = v + "f";
        h.identity.backPath = v + "b";
        h.identity.nameCheck = h.cert.checkState = check;
        h.cert.photo = v + ".jpg";
        h.cert.roleType = 1 + check;
        return h;
    }
}
