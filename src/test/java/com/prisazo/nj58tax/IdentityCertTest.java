/*
 * Drives the identity and certificate forms from end to end. Each test signs a fresh user up over
 * HTTP, logs in through LoginActivity, and opens each form from the intent PersonalInfoActivity
 * starts. Camera and gallery results are played back to the form. Worker threads are awaited
 * through the info state read from ServiceBinder, with AppHost's looper helpers. Results are
 * checked in the form's views and in the local database, and over HTTP on the server's stored
 * files and endpoints.
 */
package com.prisazo.nj58tax;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.prisazo.nj58tax.database.DatabaseHelper;
import com.prisazo.nj58tax.remote.StateHolder;
import com.prisazo.nj58tax.service.ServiceBinder;
import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URLEncoder;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class IdentityCertTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        new File(AppLog.photoDir).mkdirs(); // MainActivity makes it at start
    }

    @Test
    public void identityFormUploadsPhotosAndSubmits() throws Exception {
        String phone = signupAndLogin();
        // Set on the server before the form opens, so the form must show it prefilled in the name
        // field.
        JsonHttpClient.postJson(base() + "update/user/name", new JSONObject().put("name", "张三"));
        PersonalInfoActivity p = personalInfo();
        IdentityInfoActivity a = open(p, p.identityItem, IdentityInfoActivity.class);
        assertEquals("张三", t(a.nameEdit));

        // Checks run in this order: the name, then the ID number, then the portrait photo. A
        // 16-character ID is rejected, while the 18-character one here and the 15-character one in
        // a later test pass the number check.
        a.nameEdit.setText("");
        rejects(a.submitButton, R.string.dialog_validity_msg_name);
        a.nameEdit.setText("李四");
        a.idNumEdit.setText("1101051949123100");
        rejects(a.submitButton, R.string.dialog_validity_msg_idcardnum);
        a.idNumEdit.setText("11010519491231002X");
        rejects(a.submitButton, R.string.dialog_validity_msg_idcardphotoportrait);

        byte[] shot = upload(a, a.portraitPhotoButton, true, a.portraitStateText);
        // The bytes the server stored under the form's portraitPath must equal the JPEG made by
        // shoot.
        assertArrayEquals(shot, AppHost.server.storedFile(a.portraitPath));
        // The front photo comes from the gallery and the back photo from the camera, so both ways
        // of picking an image are covered.
        upload(a, a.frontPhotoButton, false, a.frontStateText);
        upload(a, a.backPhotoButton, true, a.backStateText);
        // After the uploads and before any submit, the photo paths must already be saved locally
        // under the phone.
        StateHolder draft = new DatabaseHelper(a).loadIdentity(phone);
        assertEquals(a.portraitPath + a.backPath, draft.identity.photoHand + draft.identity.backPath);

        submits(a.submitButton, a, R.string.toast_success_update_useridentityinfo);
        assertEquals("11010519491231002X", new DatabaseHelper(a).loadIdentity(phone).identity.icid);
        JSONObject server = JsonHttpClient.fetchJsonObject(base() + "get/user/name");
        // The server's name and photo_hand must match what was typed and uploaded.
        assertEquals("李四" + a.portraitPath, server.getString("name") + server.getString("photo_hand"));

        // Reopening after a successful submit is expected to show the passed label, with the name
        // field and the button disabled.
        IdentityInfoActivity again = open(p, p.identityItem, IdentityInfoActivity.class);
        assertEquals(s(R.string.identity_info_btn_checkpass), t(again.submitButton));
        assertFalse(again.nameEdit.isEnabled() || again.submitButton.isEnabled());
    }

    @Test
    public void bossCertificateGoesUpAsCompany() throws Exception {
        // With role 1, the certificate form shows the boss fields.
        AppLog.userRole = 1; // boss, as chosen at client selection
        signupAndLogin();
        PersonalInfoActivity p = personalInfo();
        CertInfoActivity c = open(p, p.certItem, CertInfoActivity.class);
        assertEquals(View.VISIBLE, c.bossSettings.getVisibility());
        rejects(c.submitButton, R.string.dialog_validity_msg_yyzzarea);
        c.bossAreaEdit.setText("上海");
        // A 3-character number is rejected and a 4-character one passes.
        c.bossSnEdit.setText("123");
        rejects(c.submitButton, R.string.dialog_validity_msg_yyzznum);
        c.bossSnEdit.setText("1234");
        rejects(c.submitButton, R.string.dialog_validity_msg_yyzzphoto);
        upload(c, c.bossPhotoButton, true, c.bossPhotoState);

        submits(c.submitButton, c, R.string.toast_success_update_usercertinfo);
        JSONObject role = JsonHttpClient.fetchJsonObject(base() + "get/user/role");
        // The server's role, company city and company photo must match photoData as it stood in
        // the form when submitted.
        assertEquals("企业上海" + c.photoData,
                role.getString("role") + role.getString("company_city") + role.getString("company_photo"));
    }

    @Test
    public void approvedAccountantIsRecommendedAndMayTakeTasks() throws Exception {
        // One task in the task city, so the task list has a first row to tap.
        AppHost.loadTasks("[{\"company_name\":\"甲\",\"city\":\"合肥\",\"task_number\":\"T-1\",\"day\":0}]");
        AppLog.userRole = 2; // accountant
        String phone = signupAndLogin();
        // Before identity and certificate are submitted, tapping the task starts nothing and asks
        // the user to certify instead.
        assertNull(openFirstTask());
        assertEquals(s(R.string.dialog_to_cert_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PersonalInfoActivity p = personalInfo();
        IdentityInfoActivity a = open(p, p.identityItem, IdentityInfoActivity.class);
        a.nameEdit.setText("王" + phone); // a name no other test gives
        a.idNumEdit.setText("110105194912310");
        upload(a, a.portraitPhotoButton, true, a.portraitStateText);
        submits(a.submitButton, a, R.string.toast_success_update_useridentityinfo);

        CertInfoActivity c = open(p, p.certItem, CertInfoActivity.class);
        assertEquals(View.VISIBLE, c.accountantSettings.getVisibility());
        rejects(c.submitButton, R.string.dialog_validity_msg_kjzarea);
        c.accountantAreaEdit.setText("合肥");
        rejects(c.submitButton, R.string.dialog_validity_msg_kjznum);
        c.accountantSnEdit.setText("KJ2024");
        rejects(c.submitButton, R.string.dialog_validity_msg_kjzphoto);
        upload(c, c.accountantPhotoButton, false, c.accountantPhotoState);
        submits(c.submitButton, c, R.string.toast_success_update_usercertinfo);
        String city = URLEncoder.encode("合肥", "UTF-8");
        // The city is URL-encoded into the path, and the listing must contain the quoted name.
        JSONObject listed = JsonHttpClient.fetchJsonObject(base() + "get/accountant/by/city/" + city);
        assertTrue(listed.toString().contains("\"王" + phone + "\""));

        // The flags are still false after submitting. Only a fresh login sets them, after which
        // the first task must open FightActivity.
        assertFalse(AppLog.identityChecked || AppLog.certChecked);
        login(phone);
        assertTrue(AppLog.identityChecked && AppLog.certChecked);
        assertEquals(FightActivity.class.getName(), openFirstTask().getComponent().getClassName());
    }

    @Test
    public void photoAfterTheSessionEndedShowsTheUploadError() throws Exception {
        signupAndLogin();
        PersonalInfoActivity p = personalInfo();
        CertInfoActivity c = open(p, p.certItem, CertInfoActivity.class);
        JsonHttpClient.fetchJsonObject(base() + "signout"); // the session ends on the server
        shoot(c, c.accountantPhotoButton, true);
        answered(); // the token is refused
        // Two seconds of looper time must pass before the upload error shows as a toast and the
        // progress dialog is closed.
        AppHost.idle(2000);
        assertEquals(s(R.string.toast_err_upload_file), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void formsLockWhileCheckingAndWhenPassed() {
        IdentityInfoActivity a = Robolectric.buildActivity(IdentityInfoActivity.class).setup().get();
        StateHolder h = new StateHolder();
        h.identity.name = "张三";
        // showIdentityInfo is called directly, without the service, to see how the ID number and
        // nameCheck alone lock the form.
        h.identity.icid = "1234567890"; // 10 characters: still editable
        h.identity.photoHand = h.cert.photo = "0123456789abcdef.jpg";
        a.showIdentityInfo(h);
        assertTrue(a.nameEdit.isEnabled() && a.submitButton.isEnabled());
        // An 18-character ID with no nameCheck locks every input and labels the button as
        // checking.
        h.identity.icid = "11010519491231002X";
        a.showIdentityInfo(h);
        assertFalse(a.nameEdit.isEnabled() || a.idNumEdit.isEnabled() || a.portraitPhotoButton.isEnabled());
        assertEquals(s(R.string.identity_info_btn_checking), t(a.submitButton));
        h.identity.nameCheck = 1;
        a.showIdentityInfo(h);
        assertEquals(s(R.string.identity_info_btn_checkpass), t(a.submitButton));

        h.cert.sn = "1234";
        // The same rules are checked for both role modes. A one-character area keeps the form
        // open, a two-character area locks it, and checkState 1 then shows the passed label.
        for (int mode = 1; mode <= 2; mode++) {
            AppLog.userRole = mode;
            CertInfoActivity c = Robolectric.buildActivity(CertInfoActivity.class).setup().get();
            h.cert.area = "南"; // one character: still editable
            h.cert.checkState = 0;
            c.bindCertData(h);
            Button photo = mode == 1 ? c.bossPhotoButton : c.accountantPhotoButton;
            assertTrue(photo.isEnabled() && c.submitButton.isEnabled());
            h.cert.area = "南京";
            c.bindCertData(h);
            assertFalse(photo.isEnabled() || c.submitButton.isEnabled());
            assertEquals(s(R.string.cert_info_btn_checking), t(c.submitButton));
            h.cert.checkState = 1;
            c.bindCertData(h);
            assertEquals(s(R.string.cert_info_btn_checkpass), t(c.submitButton));
        }
    }

    @Test
    public void uploadBookkeepingKeepsTokenNameAndProgress() throws Exception {
        // MessageHandler is not public, so it is built by reflection, on the main looper.
        java.lang.reflect.Constructor<?> k = Class.forName(
                "com.prisazo.nj58tax.service.MessageHandler").getDeclaredConstructor(Looper.class);
        k.setAccessible(true); // the service's own handler
        Handler h = (Handler) k.newInstance(Looper.getMainLooper());
        // A fresh ServiceBinder is used only to read state back. The asserts rely on it seeing
        // what the handler set.
        ServiceBinder state = new ServiceBinder(null);
        ArrayList<String> tokens = new ArrayList<>(List.of("tok", "f.jpg"));
        // Messages are sent with what 3. arg1 picks the case and arg2 carries a value. Expected
        // outcome: the list passed with 300 becomes the stored tokens and the info state becomes
        // 2.
        h.handleMessage(Message.obtain(null, 3, 300, 0, tokens));
        assertSame(tokens, state.getUploadTokens());
        assertEquals(2, state.getInfoState());
        h.handleMessage(Message.obtain(null, 3, 302, 40));
        h.handleMessage(Message.obtain(null, 3, 302, 100));
        h.handleMessage(Message.obtain(null, 3, 301, 0, "f.jpg"));
        // The handler appends to the stored list itself. The two 302 values and the 301 name are
        // expected to end up as f.jpg, 100 and 40 after the original two entries.
        assertEquals(List.of("tok", "f.jpg", "f.jpg", "100", "40"), tokens);
        // A 301 with arg2 1 and no object must clear the tokens and set the info state to 3.
        h.handleMessage(Message.obtain(null, 3, 301, 1, null));
        assertNull(state.getUploadTokens());
        assertEquals(3, state.getInfoState());
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String t(TextView view) {
        return view.getText().toString();
    }

    private static String base() {
        return AppHost.server.baseUrl();
    }

    private static String signupAndLogin() throws Exception {
        String phone = AppHost.newPhone();
        JSONObject user = new JSONObject().put("mobile", phone).put("password", "pw1234");
        // A success value of 0 is required, so a refused signup fails the test here rather than
        // later, at login.
        assertEquals(0, JsonHttpClient.postJson(base() + "signup", user).getInt("success"));
        login(phone);
        return phone;
    }

    private static void login(String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the startup tasks already posted, so the fields and button are ready before typing.
        AppHost.idle(0);
        login.usernameEdit.setText(phone);
        login.passwdEdit.setText("pw1234");
        // Counted before the click, because accountSaved waits for this count to change.
        long rows = AppHost.accountRows(phone);
        login.loginButton.performClick();
        AppHost.accountSaved(phone, rows);
        AppHost.waitUntil("login", login::isFinishing);
        // Takes the started MainActivity intent off the queue without building it.
        shadowOf(login).getNextStartedActivity(); // MainActivity
    }

    /** Lets a worker's answer in without moving the clock, as it comes within a phone's 2 s. */
    private static void answered() throws InterruptedException {
        ServiceBinder service = new ServiceBinder(null);
        // Loops while the info state reads 1. Each round runs only tasks already due on the main
        // looper and sleeps 10 ms of real time, for up to 20 s.
        for (long end = System.currentTimeMillis() + 20000; service.getInfoState() == 1; Thread.sleep(10)) {
            assertTrue("worker answered", System.currentTimeMillis() < end);
            AppHost.idle(0);
        }
    }

    private static PersonalInfoActivity personalInfo() {
        PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        AppHost.idle(0);
        return p;
    }

    private static <T extends Activity> T open(Activity from, View item, Class<T> screen) {
        item.performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can take it and check
        // which screen it starts.
        AppHost.waitUntil(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, next).setup().get();
        AppHost.idle(0);
        return a;
    }

    private static Intent openFirstTask() {
        TaskMainActivity t = Robolectric.buildActivity(TaskMainActivity.class,
                new Intent().putExtra("taskViewMode", 1)).setup().get();
        AppHost.waitUntil("task list", () -> t.listView != null && t.listView.getCount() > 0);
        // With a null view, this taps row 0. The result is the started intent, or null when the
        // app showed a dialog instead.
        t.listView.performItemClick(null, 0, 0);
        return shadowOf(t).getNextStartedActivity();
    }

    private static void rejects(View submit, int message) {
        submit.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(message), shadowOf(d).getMessage().toString());
        // Pressing the positive button closes the dialog, so the next check reads a new one.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void submits(View submit, Activity form, int toast) throws InterruptedException {
        synchronized (AppHost.server) { // the server answers only after the first 2 s check
            submit.performClick();
            // Moves the looper's clock 2 s while the server's monitor is still held. The answer is
            // then awaited after the lock is released.
            AppHost.idle(2000);
        }
        answered();
        // The form must finish, with the success toast, once the worker has answered.
        AppHost.waitUntil("submitted", form::isFinishing);
        assertEquals(s(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a photo button, picks the camera or the gallery, and plays that app; gives the photo. */
    private static byte[] upload(Activity a, Button button, boolean camera, TextView state) throws Exception {
        byte[] jpeg = shoot(a, button, camera);
        // Taken now, so the test can later check that the same progress dialog is hidden once the
        // upload is done.
        Dialog progress = ShadowDialog.getLatestDialog();
        answered(); // the token
        AppHost.idle(2000);
        answered(); // the upload
        // The state text and the button label change only after the upload's answer has been
        // handled.
        AppHost.waitUntil("uploaded", () -> s(R.string.identity_info_photo_upload_state_uploaded)
                .equals(t(state)));
        assertEquals(s(R.string.identity_info_photo_reupload_btn), t(button));
        assertFalse(progress.isShowing());
        return jpeg;
    }

    /** The photo step of upload, up to the token request with its progress shown. */
    private static byte[] shoot(Activity a, Button button, boolean camera) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A tiny 8×8 image compressed as JPEG at quality 90 is enough to upload and compare byte
        // for byte.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        button.performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(camera ? R.id.image_popup_line1 : R.id.image_popup_line2).performClick();
        // The popup's first line starts the camera with request code 3, and the second line starts
        // the gallery with code 2.
        assertEquals(camera ? 3 : 2, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Intent request = shadowOf(a).getNextStartedActivity();
        Intent data = new Intent();
        if (camera) {
            Uri target = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // For the camera, the bytes are written to the file the request named in EXTRA_OUTPUT,
            // and the result intent stays empty.
            try (FileOutputStream f = new FileOutputStream(target.getPath())) {
                f.write(jpeg);
            }
        } else {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
            assertEquals("image/*", request.getType());
            // For the gallery, the image is given a content URI made unique by nanoTime, and the
            // resolver is set to serve the bytes from it.
            data.setData(Uri.parse("content://media/external/images/media/" + System.nanoTime()));
            shadowOf(a.getContentResolver()).registerInputStream(data.getData(), new ByteArrayInputStream(jpeg));
        }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog must open at 0, formatted into the upload message, before any token
        // or upload answer arrives.
        assertEquals(String.format(s(R.string.identity_info_progress_dialog_msg), 0),
                shadowOf(progress).getMessage().toString());
        return jpeg;
    }
}
