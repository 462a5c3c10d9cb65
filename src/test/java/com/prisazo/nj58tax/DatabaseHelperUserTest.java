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
        for (StateHolder h : new StateHolder[] {holder(a, "a1", 0), holder(b, "b1", 0), holder(a, "a2", 1)}) {
            db.replaceUser(h);
            db.replaceIdentity(h);
            db.replaceCert(h);
        }
        assertEquals("a2 b1", db.loadUserByPhone(a).tokenState.nickname + " " + db.loadUserByPhone(b).tokenState.nickname);
        StateHolder i = db.loadIdentity(a);
        assertEquals("a2 a2h a2f a2b 1 b1", i.formState.name + " " + i.formState.photoHand + " " + i.formState.frontPath
                + " " + i.formState.backPath + " " + i.formState.nameCheck + " " + db.loadIdentity(b).formState.name);
        StateHolder c = db.loadCert(a);
        assertEquals("a2 a2.jpg 2 1 b1", c.certState.sn + " " + c.certState.photo + " " + c.certState.roleType
                + " " + c.certState.checkState + " " + db.loadCert(b).certState.sn);
    }

    private static StateHolder holder(String phone, String v, int check) {
        StateHolder h = new StateHolder();
        h.tokenState.mobile = h.formState.mobile = h.certState.mobile = phone;
        h.tokenState.nickname = h.formState.name = h.certState.sn = v;
        h.formState.photoHand = v + "h";
        h.formState.frontPath = v + "f";
        h.formState.backPath = v + "b";
        h.formState.nameCheck = h.certState.checkState = check;
        h.certState.photo = v + ".jpg";
        h.certState.roleType = 1 + check;
        return h;
    }
}
