/*
 * Runs the home screen and the screens reached from it against the shared server. A user is made
 * over HTTP, activities are built from the intents the previous screen started, and the test waits
 * until the home tab's recommendation load has ended. The tests cover city choice and the
 * recommendation list, the empty list and load-failure cases, the hotline dialog on three screens,
 * settings and about, the news page, and the local recommendation cache.
 */
package com.prisazo.nj58tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisazo.nj58tax.database.DatabaseHelper;
import com.prisazo.nj58tax.remote.StateHolder;
import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void choosingCityListsItsAccountantsAndOpensDetail() throws Exception {
        String city = "合肥";
        // Registers a named user with a role and city directly on the server, so that a
        // recommendation for this city has a known name to look for.
        String name = signIn("财务人员", city);
        AppLog.loginCookie = null; // nobody logged in: the recommendations are public
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        loaded(home);
        TextView header = home.findViewById(R.id.main_header_left_text);
        // AppHost.start set defaultCity to the first city, so the header must show that before any
        // choice is made.
        assertEquals(AppLog.cityNames[0], header.getText().toString());

        CitySelectionActivity cities = openCities(home);
        // Leaving through the header's back image must finish the screen without changing
        // defaultCity.
        cities.findViewById(R.id.city_selection_header_left_img).performClick();
        assertTrue(cities.isFinishing());
        assertEquals(AppLog.cityNames[0], AppLog.defaultCity);

        cities = openCities(home);
        // Home is paused while the city list is in front, and resumed only after the choice. The
        // header and list are checked after that resume and a fresh load.
        controller.pause();
        ListView list = cities.getListView();
        assertEquals(AppLog.cityNames.length, list.getAdapter().getCount());
        // This assumes the adapter lists the cities in the same order as AppLog.cityNames.
        int pos = Arrays.asList(AppLog.cityNames).indexOf(city);
        View row = list.getAdapter().getView(pos, null, list);
        assertEquals(city, text(row, R.id.city_selection_item_name));
        list.performItemClick(row, pos, 0);
        assertEquals(city, AppLog.defaultCity);
        assertTrue(cities.isFinishing());

        controller.resume();
        loaded(home);
        assertEquals(city, header.getText().toString());
        ListView recs = home.findViewById(R.id.main_recommend_list);
        View mine = null;
        int at = -1;
        // Every row must belong to the chosen city. The row carrying the name from signIn is
        // remembered with its position, and at stays -1 if that row is absent.
        for (int i = 0; i < recs.getAdapter().getCount(); i++) {
            View v = recs.getAdapter().getView(i, null, recs);
            assertEquals(city, text(v, R.id.rec_item_city_text));
            if (name.equals(text(v, R.id.rec_item_name_text))) {
                mine = v;
                at = i;
            }
        }
        assertTrue("accountant listed", at >= 0);
        // No toast means the load did not fail.
        assertNull(ShadowToast.getTextOfLatestToast());

        recs.performItemClick(mine, at, 0);
        // Robolectric does not launch the started activity, so the detail screen is built from the
        // captured intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        RecommendDetailActivity detail = Robolectric.buildActivity(RecommendDetailActivity.class, next).setup().get();
        assertEquals(name, text(detail.getWindow().getDecorView(), R.id.recommend_details_name_item_text));
        assertEquals(city, text(detail.getWindow().getDecorView(), R.id.recommend_details_city_item_text));
        detail.findViewById(R.id.recommend_details_header_left_img).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cityWithoutAccountantsShowsEmptyViewAndFailedLoadShowsToast() throws Exception {
        // Set before MainActivity is built, so the first load asks for this city. No test here
        // registers an accountant in it.
        AppLog.defaultCity = "太原";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(home);
        ListView recs = home.findViewById(R.id.main_recommend_list);
        assertEquals(0, recs.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_recommend_list_empty).getVisibility());
        assertEquals(View.GONE, recs.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The server stops answering, then a fresh one comes up on its port.
        int port = AppHost.server.port();
        // Tapping the home tab reloads while nothing answers on the port, which is expected to end
        // in the load-error toast.
        AppHost.server.stop();
        try {
            home.findViewById(R.id.main_btn_to_home).performClick();
            loaded(home);
            assertEquals(home.getString(R.string.toast_err_get_recinfo), ShadowToast.getTextOfLatestToast());
        } finally {
            // The restart reuses the old port and replaces the static reference, so later tests
            // and the app's configured URL still reach a running server.
            AppHost.server = StandInServer.start(port, null);
        }
    }

    @Test
    public void hotlineDialogDialsOrCloses() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(home);
        // The same hotline dialog is expected from the home header, the login screen's
        // forgotten-password link and the settings contact item.
        hotline(home, home.findViewById(R.id.main_header_right_pic));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        hotline(login, login.findViewById(R.id.login_forgot_passwd));
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        hotline(settings, settings.findViewById(R.id.app_settings_contact_item));
    }

    @Test
    public void settingsChecksUpdateOpensAboutAndCloses() {
        // Marked as logged in, so that the user-centre tab shows the account header whose right
        // image opens settings.
        AppLog.loggedIn = true;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(home);
        home.findViewById(R.id.main_btn_to_usercenter).performClick();
        home.findViewById(R.id.user_account_header_right_pic).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), next.getComponent().getClassName());
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class, next).setup().get();

        // The update item must start no activity and show no new dialog, so the latest dialog must
        // still be this same object afterwards.
        Object lastDialog = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.app_settings_update_item).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertSame(lastDialog, ShadowDialog.getLatestDialog());

        settings.findViewById(R.id.app_settings_about_item).performClick();
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        about.findViewById(R.id.about_back).performClick();
        assertTrue(about.isFinishing());

        assertFalse(settings.isFinishing());
        settings.findViewById(R.id.app_settings_header_left_img).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void newsShowsItsPageAndCloses() {
        String url = AppHost.server.baseUrl() + "news/1.html";
        NewsMainActivity news = Robolectric.buildActivity(NewsMainActivity.class,
                new Intent().putExtra("news_url", url)).setup().get();
        // The WebView must load exactly the URL passed in the news_url extra.
        assertEquals(url, shadowOf((WebView) news.findViewById(R.id.news_webview)).getLastLoadedUrl());
        news.findViewById(R.id.news_header_left_img).performClick();
        assertTrue(news.isFinishing());
    }

    @Test
    public void recommendationCacheIsReplacedKeepingEachRowsPairing() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertRecommendUsers(new ArrayList<>(Arrays.asList(holder(1, "南京", "甲"))));
        // The first insert followed by a clear must leave nothing behind, before two new rows are
        // written.
        db.clearRecommendUsers();
        assertEquals(0, db.loadRecommendUsers().size());
        db.insertRecommendUsers(new ArrayList<>(Arrays.asList(holder(7, "合肥", "乙"), holder(8, "武汉", "丙"))));
        ArrayList rows = db.loadRecommendUsers();
        assertEquals(2, rows.size());
        // Rows must come back in insert order, with each uid still paired with its own city and
        // name.
        for (int i = 0; i < 2; i++) {
            StateHolder row = (StateHolder) rows.get(i);
            String got = row.recommend.uid + row.recommend.city + row.recommend.name;
            assertEquals(i == 0 ? "7合肥乙" : "8武汉丙", got);
        }
    }

    /** Signs a fresh user up and in; with a role, also makes it an accountant in that city with a name. */
    private static String signIn(String role, String city) throws Exception {
        String base = AppHost.server.baseUrl();
        String phone = AppHost.newPhone();
        JSONObject account = new JSONObject().put("mobile", phone).put("password", "pw123");
        // Both calls use the same credentials. Whether signin succeeded is not checked here.
        JsonHttpClient.postJson(base + "signup", account);
        JsonHttpClient.postJson(base + "signin", account);
        // Ending the name with the fresh phone makes it unique among all the rows the server lists
        // for the city.
        String name = "会计" + phone;
        // With a null role, nothing beyond signup and signin is sent, yet the name is still
        // returned.
        if (role != null) {
            JsonHttpClient.postJson(base + "update/user/role", new JSONObject().put("role", role)
                    .put("accountant_id", "A" + phone).put("accountant_city", city).put("accountant_photo", ""));
            JsonHttpClient.postJson(base + "update/user/name", new JSONObject().put("name", name)
                    .put("icid", "").put("photo_hand", ""));
        }
        return name;
    }

    /** Waits until the home tab's recommendation load has finished, one way or the other. */
    private static void loaded(MainActivity home) {
        // The condition needs progressDialog to have been created and then hidden. A load that
        // never starts leaves it null, and the wait fails after the timeout.
        AppHost.idle(100);
        AppHost.waitUntil("recommendations", () -> home.progressDialog != null && !home.progressDialog.isShowing());
    }

    private static CitySelectionActivity openCities(MainActivity home) {
        home.findViewById(R.id.main_header_left_text).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CitySelectionActivity.class, next).setup().get();
    }

    private static void hotline(Activity activity, View trigger) {
        trigger.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Yes must start an ACTION_DIAL intent for tel: followed by the service_hotline string,
        // and close the dialog.
        dialog.findViewById(R.id.button_400_yes).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.service_hotline), dial.getDataString());
        assertFalse(dialog.isShowing());

        trigger.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No must close the dialog without starting anything.
        dialog.findViewById(R.id.button_400_no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fills only the recommend part, which is all the recommendation cache test reads back.
     */
    private static StateHolder holder(long uid, String city, String name) {
        StateHolder h = new StateHolder();
        h.recommend.uid = uid;
        h.recommend.city = city;
        h.recommend.name = name;
        return h;
    }
}
