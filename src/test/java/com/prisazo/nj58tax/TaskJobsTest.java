package com.prisazo.nj58tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisazo.nj58tax.database.DatabaseHelper;
import com.prisazo.nj58tax.remote.TaskInfo;
import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    private static String task(long id, String num, String name, int day, String open) {
        // Only id, name, number, day and open vary, so every row shows the same city, industry,
        // cycle 6, company type and price 2400 in these tests.
        return "{\"id\":" + id + ",\"company_name\":\"" + name + "\",\"city\":\"南京\",\"industry\":\"餐饮业\","
                + "\"company_type\":\"一般纳税人\",\"service_cycle\":6,\"price\":2400,\"visiting_service\":\"不需要上门\","
                + "\"task_number\":\"" + num + "\",\"day\":" + day + ",\"open\":\"" + open + "\"}";
    }

    /** A fresh account signed in (the session cookie kept by JsonHttpClient), both checks passed. */
    private static void signIn() throws Exception {
        JSONObject body = new JSONObject().put("mobile", AppHost.newPhone()).put("password", "pw1234");
        JsonHttpClient.postJson(AppHost.server.baseUrl() + "signup", body);
        JsonHttpClient.postJson(AppHost.server.baseUrl() + "signin", body);
        // Setting all three flags lets row clicks go straight to the fight screen without the
        // login or certification dialogs.
        AppLog.loggedIn = AppLog.identityChecked = AppLog.certChecked = true;
    }

    private static TaskMainActivity openList(int mode, int rows) {
        TaskMainActivity a = Robolectric.buildActivity(TaskMainActivity.class,
                new Intent().putExtra("taskViewMode", mode)).setup().get();
        // Waits until the adapter exists and holds exactly rows entries; any other count keeps the
        // wait going.
        AppHost.waitUntil("list", () -> a.adapter != null && a.adapter.getCount() == rows);
        return a;
    }

    private static View row(TaskMainActivity a, int i) {
        ListView lv = a.getListView();
        // Asks the adapter for a fresh view of row i, so texts can be read without the list having
        // laid out its children.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent clickRow(TaskMainActivity a) {
        // Always clicks row 0 and returns the intent it started, or null when the click opened a
        // dialog instead.
        a.getListView().performItemClick(row(a, 0), 0, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void positive() {
        // Presses OK on the newest dialog; idle(0) then runs the work this posts, so the activity
        // it starts is recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
    }

    private static FightActivity openFight(Intent i) {
        FightActivity f = Robolectric.buildActivity(FightActivity.class, i).setup().get();
        // snumText stays null until the task's details have been shown, so it marks the end of
        // loading.
        AppHost.waitUntil("task shown", () -> f.snumText != null);
        return f;
    }

    @Test
    public void listsLoadPerDayFilterReloadAndFail() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(100);
        int[] buttons = {R.id.main_btn_to_task_today, R.id.main_btn_to_task_tomorrow,
                R.id.main_btn_to_task_history, R.id.main_btn_to_discover};
        // The discover button opens the same list as today, mode 1.
        int[] modes = {1, 2, 3, 1};
        for (int i = 0; i < 4; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(TaskMainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(modes[i], next.getIntExtra("taskViewMode", 0));
        }

        // Day 0 and day 1: one task today and two tomorrow, in file order.
        AppHost.loadTasks("[" + task(11, "T-11", "今日公司", 0, "00:00:00") + ","
                + task(12, "T-12", "明日公司A", 1, "09:00:00") + "," + task(13, "T-13", "明日公司B", 1, "10:00:00") + "]");
        TaskMainActivity a = Robolectric.buildActivity(TaskMainActivity.class,
                new Intent().putExtra("taskViewMode", 1)).create().start().resume().get();
        a.rightImage.performClick(); // a reload before the service has connected is dropped
        // Still exactly one row, so the early click added nothing and the today list holds only
        // task 11.
        AppHost.waitUntil("list", () -> a.adapter != null && a.adapter.getCount() == 1);
        View r = row(a, 0);
        assertEquals("今日公司", text(r, R.id.task_item_name));
        assertEquals("餐饮业", text(r, R.id.task_item_domain_text));
        assertEquals("南京", text(r, R.id.task_item_city_text));
        assertEquals("6", text(r, R.id.task_item_duration_content_text));
        assertEquals("一般纳税人", text(r, R.id.task_item_desc_content_text));
        assertEquals("报酬：2400元", text(r, R.id.task_item_price_text));
        // The loaded list is also cached in DatabaseHelper under time type 1, the same number as
        // the mode.
        assertEquals(11L, ((TaskInfo) new DatabaseHelper(a).loadTasksByTimeType(1).get(0)).id);

        // the title's day filter: tomorrow
        a.titleView.performClick();
        // Item 1 of the day filter is tomorrow; item 2, used below, is history.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(a.getString(R.string.task_main_header_title_tomorrow), a.titleView.getText().toString());
        // Both tomorrow tasks in file order, so B is the second row.
        AppHost.waitUntil("tomorrow list", () -> a.adapter.getCount() == 2);
        assertEquals("明日公司B", text(row(a, 1), R.id.task_item_name));

        // the right image reloads: none left, the empty view shows
        AppHost.loadTasks("[]");
        a.rightImage.performClick();
        AppHost.waitUntil("empty list", () -> a.adapter.getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.task_list_empty).getVisibility());

        // history without a session: the server fails, the error toast shows
        a.titleView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, a.viewMode);
        AppHost.waitUntil("error toast", () ->
                a.getString(R.string.toast_err_get_taskinfo).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rowGatesLoginThenCertThenFight() throws Exception {
        AppHost.loadTasks("[" + task(21, "T-21", "甲公司", 0, "00:00:00") + "]");
        TaskMainActivity a = openList(1, 1);

        // Not logged in: the click opens a dialog and starts nothing, and its OK button leads to
        // LoginActivity.
        assertEquals(null, clickRow(a));
        positive();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Logged in with identity checked but no certificate, so the dialog now leads to
        // PersonalInfoActivity instead.
        AppLog.loggedIn = true;
        AppLog.identityChecked = true;
        assertEquals(null, clickRow(a));
        positive();
        assertEquals(PersonalInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        AppLog.certChecked = true;
        // With all three flags the row opens FightActivity, passing the row's task number and id
        // as extras.
        Intent fight = clickRow(a);
        assertEquals(FightActivity.class.getName(), fight.getComponent().getClassName());
        assertEquals("T-21", fight.getStringExtra("task_num"));
        assertEquals(21L, fight.getLongExtra("task_sid", 0));
    }

    /** A task opening at the given time, on its day. */
    private static String opening(LocalDateTime t) {
        // Day counts from today, so a time that crosses midnight gives 1: 23:59:30 plus 60 s opens
        // tomorrow at 00:00:30.
        int day = (int) (t.toLocalDate().toEpochDay() - LocalDate.now().toEpochDay());
        return "[" + task(31, "T-31", "乙公司", day, t.format(DateTimeFormatter.ofPattern("HH:mm:ss"))) + "]";
    }

    @Test
    public void fightCountsDownToOpeningThenWins() throws Exception {
        signIn();
        LocalDateTime first = LocalDateTime.now().plusSeconds(60);
        AppHost.loadTasks(opening(first));
        // Mode is 1 plus the day offset, so a run near midnight opens the tomorrow list (2), where
        // the task then is.
        TaskMainActivity list = openList(1 + (int) (first.toLocalDate().toEpochDay() - LocalDate.now().toEpochDay()), 1);
        // the list is in; the task now opens in a few seconds
        LocalDateTime open = LocalDateTime.now().plusSeconds(6);
        AppHost.loadTasks(opening(open));
        FightActivity f = openFight(clickRow(list));
        assertEquals("乙公司", f.nameText.getText().toString());
        assertEquals("一般纳税人", f.typeText.getText().toString());
        assertEquals("2400", f.priceText.getText().toString());
        assertEquals("不需要上门", f.onsiteText.getText().toString());
        assertEquals("T-31", f.snumText.getText().toString());
        // The prefix means fewer than 10 seconds are left, and the button stays disabled until the
        // countdown ends.
        assertTrue(f.counterTimeText.getText().toString().startsWith("00时00分0"));
        assertFalse(f.fightButton.isEnabled());

        AppHost.waitUntil("countdown over", () -> f.fightButton.isEnabled());
        assertEquals("00时00分00秒", f.counterTimeText.getText().toString());
        AppHost.waitUntil("opened", () -> LocalDateTime.now().isAfter(open));
        f.fightButton.performClick();
        // The fight screen finishes once the result is in, and a win starts FightSuccessActivity.
        AppHost.waitUntil("result", () -> f.isFinishing());
        Intent won = shadowOf(f).getNextStartedActivity();
        assertEquals(FightSuccessActivity.class.getName(), won.getComponent().getClassName());
        FightSuccessActivity s = Robolectric.buildActivity(FightSuccessActivity.class, won).setup().get();
        s.successButton.performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void takenTaskFailsAndReloadShowsItTaken() throws Exception {
        signIn();
        AppHost.loadTasks("[" + task(41, "T-41", "丙公司", 0, "00:00:00") + "]");
        Intent open = clickRow(openList(1, 1));
        FightActivity first = openFight(open);
        // Two fight screens from the same intent; the task opened at midnight today, so both
        // buttons are enabled at once.
        FightActivity second = openFight(open);
        assertTrue(first.fightButton.isEnabled());
        assertTrue(second.fightButton.isEnabled());

        // This bingo wins task 41 first, so the second screen's request meets a task that has a
        // winner and is refused with -2.
        JsonHttpClient.fetchJsonObject(AppHost.server.baseUrl() + "bingo/task/41"); // someone wins it
        second.fightButton.performClick();
        AppHost.waitUntil("result", () -> second.isFinishing());
        Intent lost = shadowOf(second).getNextStartedActivity();
        assertEquals(FightFailActivity.class.getName(), lost.getComponent().getClassName());
        FightFailActivity fail = Robolectric.buildActivity(FightFailActivity.class, lost).setup().get();
        fail.fightFailButton.performClick();
        assertTrue(fail.isFinishing());

        // The first screen reloads: the task now has bingo_user, so its button is disabled and the
        // counter title shows the end text.
        first.rightImage.performClick();
        AppHost.waitUntil("reloaded", () -> !first.fightButton.isEnabled());
        assertEquals(first.getString(R.string.task_future_details_counter_title_end),
                first.counterTitleText.getText().toString());
    }

    @Test
    public void historyListsWonTaskAndOpensIt() throws Exception {
        signIn();
        AppHost.loadTasks("[" + task(51, "T-51", "丁公司", 0, "00:00:00") + ","
                + task(52, "T-52", "戊公司", 0, "00:00:00") + "]");
        // Only task 52 is won, and history lists only tasks this user won, so the list has one
        // row.
        JsonHttpClient.fetchJsonObject(AppHost.server.baseUrl() + "bingo/task/52");
        TaskMainActivity a = openList(3, 1);
        View r = row(a, 0);
        // History rows use their own views, the task_item_history_* ids, not those of the day
        // lists.
        assertEquals("戊公司", text(r, R.id.task_item_history_name_text));
        assertEquals("2400", text(r, R.id.task_item_history_price_text));

        Intent i = clickRow(a);
        assertEquals(HistoryMainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("T-52", i.getStringExtra("task_num"));
        assertEquals(52L, i.getLongExtra("task_sid", 0));
        HistoryMainActivity h = Robolectric.buildActivity(HistoryMainActivity.class, i).setup().get();
        AppHost.waitUntil("task shown", () -> h.snumText != null);
        // The history screen shows the company name in counterTitleText.
        assertEquals("戊公司", h.counterTitleText.getText().toString());
        assertEquals("南京", h.cityText.getText().toString());
        assertEquals("6", h.durationText.getText().toString());
        assertEquals("T-52", h.snumText.getText().toString());

        // Same id and number with a new name; the reload fetches the task again by its reference,
        // so the new name has to appear.
        AppHost.loadTasks("[" + task(52, "T-52", "戊公司新名", 0, "00:00:00") + "]");
        h.rightImage.performClick();
        AppHost.waitUntil("reloaded", () -> "戊公司新名".equals(h.counterTitleText.getText().toString()));
    }
}
