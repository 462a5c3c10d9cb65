/*
 * Checks DatabaseHelper's task cache, which files each task under a time type, and TimeSplitter's
 * split of seconds. task(...) builds a TaskInfo whose fields all follow from its id, so a reloaded
 * row can be compared field by field. numbers(...) reduces a loaded list to its task numbers in
 * order.
 */
package com.prisazo.nj58tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prisazo.nj58tax.database.DatabaseHelper;
import com.prisazo.nj58tax.remote.TaskInfo;
import com.prisazo.nj58tax.util.TimeSplitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskCacheTest {

    private static TaskInfo task(long id, String num) {
        TaskInfo t = new TaskInfo();
        t.id = id;
        t.taskNumber = num;
        t.companyName = "公司" + id;
        // Price follows the id, so task(3, "C") has to come back with price 103; the bingo fields
        // are fixed at 7 and 5.
        t.price = 100 + (int) id;
        t.bingoSecond = 7;
        t.bingoUser = 5;
        return t;
    }

    /**
     * Takes a raw ArrayList because loadTasksByTimeType returns one; each element is cast to
     * TaskInfo.
     */
    private static List<String> numbers(ArrayList tasks) {
        List<String> out = new ArrayList<>();
        for (Object o : tasks) out.add(((TaskInfo) o).taskNumber);
        return out;
    }

    @Test
    public void taskRowsKeepTheirTimeType() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.replaceTasks(new ArrayList<>(Arrays.asList(task(1, "A"), task(2, "B"))), 1);
        // Types 1 and 2 are filled one after the other, so type 1 holds A and B while type 2 holds
        // C.
        db.replaceTasks(new ArrayList<>(Arrays.asList(task(3, "C"))), 2);
        // a new list of one type replaces only that type
        db.replaceTasks(new ArrayList<>(Arrays.asList(task(4, "D"))), 1);
        // Type 1 now holds only D, so A and B are gone, while C under type 2 is untouched.
        assertEquals(Arrays.asList("D"), numbers(db.loadTasksByTimeType(1)));
        assertEquals(Arrays.asList("C"), numbers(db.loadTasksByTimeType(2)));

        // one task saved under another type leaves its old type
        db.replaceTask(task(3, "C"), 3);
        // Type 2 is now empty, and C must still come back whole from its number with id, name,
        // price and both bingo fields.
        assertEquals(Arrays.asList(), numbers(db.loadTasksByTimeType(2)));
        TaskInfo c = db.loadTaskByNum("C");
        assertEquals(3L, c.id);
        assertEquals("公司3", c.companyName);
        assertEquals(103, c.price);
        assertEquals(7L, c.bingoSecond);
        assertEquals(5L, c.bingoUser);
        assertEquals(Arrays.asList("C"), numbers(db.loadTasksByTimeType(3)));

        // An unknown number gives an empty TaskInfo rather than null, so callers have to check its
        // fields: taskNumber is null and id is 0.
        TaskInfo missing = db.loadTaskByNum("none");
        assertNull(missing.taskNumber);
        assertEquals(0L, missing.id);
    }

    @Test
    public void timeSplitterGivesHoursMinutesSeconds() {
        TimeSplitter s = new TimeSplitter();
        // 3725 = 1·3600 + 2·60 + 5.
        assertEquals(Arrays.asList(1L, 2L, 5L), s.splitSeconds(3725));
        assertEquals(Arrays.asList(0L, 0L, 59L), s.splitSeconds(59));
        // Hours do not wrap at 24: 90000 s is 25 hours exactly.
        assertEquals(Arrays.asList(25L, 0L, 0L), s.splitSeconds(90000));
    }
}
