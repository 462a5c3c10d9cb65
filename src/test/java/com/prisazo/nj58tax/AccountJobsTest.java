/*
 * Robolectric tests of the account screens, run against the host that AppHost.start prepares. Each
 * test signs up a fresh phone number, drives the activities through their views, and checks
 * dialogs, started intents, the local DatabaseHelper cache and the server's own records. The
 * helpers open an activity and then idle, poll for asynchronous work with AppHost.waitUntil, and
 * call the server directly through JsonHttpClient for setup and checks. The session cookie lives
 * in AppLog and is shared by every step, so tests set AppLog.loginCookie to null where they need a
 * logged-out client.
 */
package com.prisazo.nj58tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisazo.nj58tax.database.DatabaseHelper;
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
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // SQLite loaded up front: a first load would outlast the host's compressed 2 s login poll.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
    }

    @Test
    public void signup() {
        SignupActivity a = open(SignupActivity.class, null);
        // A number the screen must reject: the validation dialog shows and step 1 stays visible.
        a.phoneNumEdit.setText("1380000");
        a.nextButton.performClick();
        assertDialog(R.string.signup_step1_phone_validate_failed);
        assertEquals(View.VISIBLE, a.step1Layout.getVisibility());
        // A number that has not signed up yet; the second half of this test uses it again to cause
        // a duplicate signup.
        String phone = AppHost.newPhone();
        a.phoneNumEdit.setText(phone);
        a.nextButton.performClick();
        assertEquals(View.VISIBLE, a.step2Layout.getVisibility());
        a.passwordEdit.setText("pw1");
        // The mismatch is caught on the client, since the dialog is checked at once without
        // waiting for a request.
        a.confirmPasswordEdit.setText("pw2");
        a.finishButton.performClick();
        assertDialog(R.string.signup_step2_passwd_validate_failed);
        a.confirmPasswordEdit.setText("pw1");
        a.finishButton.performClick();
        // The signup request is asynchronous, so the test polls until the success panel appears.
        AppHost.waitUntil("success panel", () -> a.successLayout.getVisibility() == View.VISIBLE);
        a.reloginButton.performClick();
        started(a, LoginActivity.class);

        SignupActivity again = open(SignupActivity.class, null);
        again.phoneNumEdit.setText(phone);
        again.nextButton.performClick();
        again.passwordEdit.setText("other");
        again.confirmPasswordEdit.setText("other");
        again.finishButton.performClick();
        // The finish button is enabled again once the refused request has returned, and only then
        // is the error dialog checked.
        AppHost.waitUntil("signup error", () -> again.finishButton.isEnabled());
        assertDialog(R.string.dialog_signup_err_msg);
    }

    @Test
    public void login() throws Exception {
        String phone = AppHost.newPhone();
        session(phone, "secret");
        // Clears the cookie that session left, so the login screen starts from a logged-out
        // client.
        AppLog.loginCookie = null;
        LoginActivity a = open(LoginActivity.class, null);
        // An empty form, and then a username with no password, both produce the same validation
        // dialog at once.
        a.loginButton.performClick();
        assertDialog(R.string.dialog_account_valid_msg);
        a.usernameEdit.setText(phone);
        a.loginButton.performClick();
        assertDialog(R.string.dialog_account_valid_msg);
        a.passwdEdit.setText("wrong");
        a.loginButton.performClick();
        // A wrong password reaches the server. The button stays disabled while the request runs,
        // so its return to enabled marks the answer.
        AppHost.waitUntil("auth error", () -> a.loginButton.isEnabled());
        assertDialog(R.string.dialog_auth_msg);
        assertFalse(AppLog.loggedIn);

        a.passwdEdit.setText("secret");
        a.loginButton.performClick();
        Intent main = started(a, MainActivity.class);
        // After a good login, the token, the login flag and all three cached records carry the
        // phone number.
        assertEquals(phone, AppLog.loginToken);
        assertTrue(AppLog.loggedIn);
        DatabaseHelper cache = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(phone, cache.loadUserByPhone(phone).userBase.mobile);
        assertEquals(phone, cache.loadIdentity(phone).identity.mobile);
        assertEquals(phone, cache.loadCert(phone).cert.mobile);
        // A user who has only signed up sees the accountant header and the uncertified banner.
        assertMyTab(showMyTab(main), R.string.user_account_header_title_accountant,
                R.string.user_account_banner_text_uncert);
    }

    @Test
    public void loginTappedEarlyIsDroppedAndLeavingEndsItsChecks() throws Exception {
        String phone = AppHost.newPhone();
        session(phone, "secret");
        AppLog.loginCookie = null;
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).create().start().resume();
        LoginActivity a = screen.get();
        a.usernameEdit.setText(phone);
        a.passwdEdit.setText("secret");
        a.loginButton.performClick(); // before the service has connected
        // The early click is dropped rather than queued: the button stays enabled.
        assertTrue(a.loginButton.isEnabled());
        AppHost.idle(100);
        // rows is the count before the real login, which AppHost.accountSaved later compares
        // against.
        long rows = AppHost.accountRows(phone);
        a.loginButton.performClick();
        assertFalse(a.loginButton.isEnabled());
        screen.pause().stop().destroy(); // the user leaves while the login is pending
        // After destroy, the screen's handler must no longer hold message 1, so nothing that was
        // pending runs after the user has left.
        assertFalse(a.handler.hasMessages(1));
        AppHost.accountSaved(phone, rows);
    }

    @Test
    public void myTabBannerFollowsServerReview() throws Exception {
        String phone = AppHost.newPhone();
        session(phone, "pw");
        // A real stored file, so that the name and role updates can refer to an existing photo.
        String photo = uploadPhoto();
        post("update/user/name", new JSONObject().put("name", "张三").put("icid", "320101199001011234")
                .put("photo_hand", photo));
        AppLog.userRole = 1;
        // With only the name update sent, the banner is the partcert text; userRole 1 gives the
        // boss header here and in the check below.
        assertMyTab(loginToMain(phone, "pw"), R.string.user_account_header_title_boss,
                R.string.user_account_banner_text_partcert);

        post("update/user/role", new JSONObject().put("role", "财务人员").put("accountant_id", "A1")
                .put("accountant_city", "南京").put("accountant_photo", photo));
        // Logging in again reloads the state from the server, which now also has the role details,
        // so the banner becomes the cert text.
        assertMyTab(loginToMain(phone, "pw"), R.string.user_account_header_title_boss,
                R.string.user_account_banner_text_cert);
    }

    @Test
    public void personalInfoNickname() throws Exception {
        String phone = AppHost.newPhone();
        session(phone, "pw");
        // The nickname is set on the server first, so the info screen must show the server's
        // value.
        post("update/user/base", new JSONObject().put("username", "老王"));
        MainActivity main = loginToMain(phone, "pw");
        main.findViewById(R.id.user_account_personal_info_item).performClick();
        Intent infoIntent = started(main, PersonalInfoActivity.class);
        PersonalInfoActivity info = open(PersonalInfoActivity.class, infoIntent);
        assertEquals("老王", info.nicknameText.getText().toString());

        info.nicknameItem.performClick();
        Intent editIntent = started(info, NickNameEditActivity.class);
        NickNameEditActivity edit = open(NickNameEditActivity.class, editIntent);
        assertEquals("老王", edit.nickNameEdit.getText().toString());
        edit.nickNameEdit.setText("小李");
        edit.saveButton.performClick();
        // The edit screen's result code and intent are passed to the info screen by hand, as
        // onActivityResult would receive them.
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小李", info.nicknameText.getText().toString());

        info.saveButton.performClick();
        // A successful save finishes the screen. After that, the toast, the local cache and the
        // server must all hold the new nickname.
        AppHost.waitUntil("saved", info::isFinishing);
        assertEquals(str(R.string.toast_success_update_userbaseinfo), ShadowToast.getTextOfLatestToast());
        assertEquals("小李", new DatabaseHelper(info).loadUserByPhone(phone).userBase.nickname);
        assertEquals("小李", userBase().getString("username"));

        PersonalInfoActivity again = open(PersonalInfoActivity.class, infoIntent);
        // Without the cookie the save fails: the error toast shows, the button is enabled again
        // and the screen stays open.
        AppLog.loginCookie = null;
        again.saveButton.performClick();
        AppHost.waitUntil("save failed", () -> again.saveButton.isEnabled());
        assertEquals(str(R.string.toast_err_update_userbaseinfo), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void logoutFromMyTabThenLoginAgain() throws Exception {
        String phone = AppHost.newPhone();
        session(phone, "pw");
        MainActivity main = loginToMain(phone, "pw");
        main.findViewById(R.id.user_account_header_right_pic).performClick();
        AppSettingsActivity a = open(AppSettingsActivity.class, started(main, AppSettingsActivity.class));
        a.logoutItem.performClick();
        // The dialog is kept so the test can check that exactly this dialog closed after Cancel.
        AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
        assertDialog(R.string.dialog_settings_msg_logout_confirm);
        cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        assertFalse(cancel.isShowing());
        assertTrue(AppLog.loggedIn);
        // Cancel leaves the session untouched: still logged in, and the base record still answers
        // success 0. Confirming the logout below turns that into 1.
        assertEquals(0, userBase().getInt("success"));

        a.logoutItem.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = open(LoginActivity.class, started(a, LoginActivity.class));
        assertFalse(AppLog.loggedIn);
        // Confirming the logout finishes the settings screen and opens the login screen.
        assertTrue(a.isFinishing());
        assertEquals(1, userBase().getInt("success"));

        login.usernameEdit.setText(phone);
        login.passwdEdit.setText("pw");
        login.loginButton.performClick();
        MainActivity again = open(MainActivity.class, started(login, MainActivity.class));
        // Waits until the home screen's progress dialog has been created and closed before tapping
        // through to today's tasks.
        AppHost.waitUntil("home loaded", () -> again.progressDialog != null && !again.progressDialog.isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.main_tab_home).getVisibility());
        again.findViewById(R.id.main_btn_to_task_today).performClick();
        started(again, TaskMainActivity.class);
    }

    @Test
    public void backOnMain() {
        // Back on the main screen asks for logout confirmation only while logged in.
        AppLog.loggedIn = true;
        MainActivity in = open(MainActivity.class, null);
        in.onBackPressed();
        assertDialog(R.string.dialog_settings_msg_logout_confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertTrue(in.isFinishing());

        AppLog.loggedIn = false;
        MainActivity out = open(MainActivity.class, null);
        // When logged out, no new dialog appears: the newest one is still the earlier dialog, and
        // the screen stays open.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        out.onBackPressed();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(out.isFinishing());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, postCreate, resume and visible.
        // AppHost.idle(100) then gives queued work time to run before the activity is handed back.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.idle(100);
        return a;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String base() {
        // Routes are appended straight onto this value, so it must end where a route name can
        // follow.
        return System.getProperty("nj58tax.server");
    }

    private static void assertDialog(int message) {
        // Only the newest AlertDialog is compared, so each call checks the dialog that was shown
        // last.
        assertEquals(str(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static Intent started(Activity a, Class<?> type) {
        Intent[] next = new Intent[1];
        // Polls because the activity may be started from a callback; the array lets the lambda
        // pass back the Intent it found. getNextStartedActivity uses up the intent, so successive
        // calls see started activities in order.
        AppHost.waitUntil("a started activity", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static JSONObject userBase() {
        // Reads the user's base record from the server, as the server sees it.
        return JsonHttpClient.fetchJsonObject(base() + "get/user/base");
    }

    /** Setup: signed up and in; the session cookie stays in AppLog. */
    private static void session(String phone, String pw) throws Exception {
        JSONObject user = new JSONObject().put("mobile", phone).put("password", pw);
        post("signup", user);
        // post asserts that both signup and signin answer success 0.
        post("signin", user);
    }

    private static void post(String route, JSONObject body) throws Exception {
        // success 0 is the server's ok. Any other value fails the test already at its setup step.
        assertEquals(0, JsonHttpClient.postJson(base() + route, body).getInt("success"));
    }

    /** Setup: a stored file (token, mkblk, mkfile). */
    private static String uploadPhoto() throws Exception {
        // The upload token and the storage file name come from the app server. The photo is then
        // written straight to the storage host.
        JSONObject grant = JsonHttpClient.fetchJsonObject(base() + "get/qiniu/token");
        String token = grant.getString("token"), name = grant.getString("filename");
        // A single 3-byte block: mkblk/3 returns its ctx, and mkfile/3, with that one ctx as the
        // body, creates the file under the granted name.
        String ctx = new JSONObject(storage("mkblk/3", token, new byte[] {1, 2, 3})).getString("ctx");
        // The key goes into the path as URL-safe Base64, as it does in ChunkUploader.makeFile.
        storage("mkfile/3/key/" + Base64.getUrlEncoder().encodeToString(name.getBytes()), token, ctx.getBytes());
        return name;
    }

    private static String storage(String route, String token, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.storageUrl() + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "UpToken " + token);
        c.getOutputStream().write(body);
        // Reads the body of a successful answer. getInputStream throws for codes of 400 and up,
        // which fails the setup.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static MainActivity loginToMain(String phone, String pw) {
        LoginActivity a = open(LoginActivity.class, null);
        a.usernameEdit.setText(phone);
        a.passwdEdit.setText(pw);
        a.loginButton.performClick();
        // Returns with the My tab already showing.
        return showMyTab(started(a, MainActivity.class));
    }

    private static MainActivity showMyTab(Intent intent) {
        MainActivity main = open(MainActivity.class, intent);
        // Waits until serviceApi is set and the home loading dialog, if there is one, has closed
        // before switching tabs.
        AppHost.waitUntil("home loaded", () -> main.serviceApi != null
                && (main.progressDialog == null || !main.progressDialog.isShowing()));
        main.findViewById(R.id.main_btn_to_usercenter).performClick();
        return main;
    }

    private static void assertMyTab(MainActivity main, int title, int banner) {
        // The My tab must be visible, and its header and banner texts must equal the given string
        // resources.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_my).getVisibility());
        assertEquals(main.getString(title),
                ((TextView) main.findViewById(R.id.user_account_header_center_text)).getText().toString());
        assertEquals(main.getString(banner),
                ((TextView) main.findViewById(R.id.user_account_banner_text)).getText().toString());
    }
}
