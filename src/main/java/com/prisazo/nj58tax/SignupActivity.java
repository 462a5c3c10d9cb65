/*
 * Runs a two-step signup screen. Step one takes an 11-character phone number, step two a password
 * typed twice, and a third panel reports success. The three RelativeLayouts share the screen, and
 * every branch that changes them leaves exactly one visible. Finishing step two passes phone and
 * password to the bound service's signUp. SignupHandler then polls the result every 2000 ms on the
 * main looper. The service is bound in each onResume and unbound in each onPause.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisazo.nj58tax.service.ServiceApi;

public class SignupActivity extends Activity implements View.OnClickListener {

    EditText phoneNumEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;

    Button nextButton;
    Button finishButton;
    Button reloginButton;

    RelativeLayout step1Layout;
    RelativeLayout step2Layout;
    RelativeLayout successLayout;

    ProgressDialog progressDialog;
    ImageView step1BackImage;
    ImageView step2BackImage;

    ServiceApi service;

    /**
     * Uses the main looper, so poll messages run on the UI thread and the handler can change views
     * and dialogs directly.
     */
    Handler handler = new SignupHandler(this, Looper.getMainLooper());

    /**
     * Kept in a field so the same connection object goes to bindService and to unbindService;
     * unbinding needs the object that was bound.
     */
    private ServiceConnection serviceConnection = new SignupServiceConnection(this);

    private void initViews() {

        phoneNumEdit = (EditText) findViewById(R.id.signup_step1_phone_num);
        passwordEdit = (EditText) findViewById(R.id.signup_step2_set_passwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.signup_step2_confirm_set_passwd);

        nextButton = (Button) findViewById(R.id.signup_step1_next);
        nextButton.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.signup_step2_finish);
        finishButton.setOnClickListener(this);

        reloginButton = (Button) findViewById(R.id.signup_success_relogin);
        reloginButton.setOnClickListener(this);

        step1BackImage = (ImageView) findViewById(R.id.signup_step1_header_left_img);
        step1BackImage.setOnClickListener(this);

        step2BackImage = (ImageView) findViewById(R.id.signup_step2_header_left_img);
        step2BackImage.setOnClickListener(this);

        step1Layout = (RelativeLayout) findViewById(R.id.signup_step1);
        step2Layout = (RelativeLayout) findViewById(R.id.signup_step2);
        successLayout = (RelativeLayout) findViewById(R.id.signup_success);

        // Starts on step one; the hidden panels are INVISIBLE rather than GONE, so they keep their
        // layout space but are not drawn.
        step1Layout.setVisibility(View.VISIBLE);
        step2Layout.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when the dialog is null or no longer showing, so SignupHandler can call it on
     * any result path, even before a dialog exists.
     */
    final void dismissProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private ProgressDialog showProgressDialog() {
        ProgressDialog ret = new ProgressDialog(this);
        ret.setMessage(getResources().getString(R.string.signup_progress_dialog_msg));
        ret.setIndeterminate(false);
        ret.show();

        return ret;
    }

    /**
     * Shows a one-button alert with the given title and message resources; the user stays on the
     * current step.
     */
    protected void showErrorDialog(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msgId);
        builder.setTitle(titleId);
        builder.setPositiveButton(R.string.dialog_auth_ok, new SignupDismissListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Back from step one closes the screen. Back from step two returns to step one and keeps
        // the phone number already typed.
        if (v.getId() == R.id.signup_step1_header_left_img) {
            finish();
        } else if (v.getId() == R.id.signup_step2_header_left_img) {
            step1Layout.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.INVISIBLE);
            successLayout.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.signup_step1_next) {

            // here we do a simple check for phone number length.
            // if the length of the input phone number is not exactly 11,
            // we'll refuse to proceed.
            if (phoneNumEdit.length() != 11) {
                // EditText.length() counts characters, not digits. For example, an 11-character
                // entry moves on to step two, while 10 characters shows this error and stays on
                // step one.
                showErrorDialog(R.string.signup_step1_phone_validate_failed_title, R.string.signup_step1_phone_validate_failed);
            } else {
                step1Layout.setVisibility(View.INVISIBLE);
                step2Layout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.INVISIBLE);
            }
        } else if (v.getId() == R.id.signup_step2_finish) {
            // The only password rule here is that both entries are equal; a mismatch shows the
            // error and keeps step two open.
            if (!passwordEdit.getEditableText().toString().equals(
                    confirmPasswordEdit.getEditableText().toString())) {
                showErrorDialog(R.string.signup_step2_passwd_validate_failed_title,
                        R.string.signup_step2_passwd_validate_failed);
            } else {
                // this time we pop up a progress dialog and wait for the 
                // service layer to return the signup result.
                progressDialog = showProgressDialog();
                // Read from step one's field, which keeps its text while it is hidden behind step
                // two.
                String phoneNum = phoneNumEdit.getEditableText().toString();
                String passwd = passwordEdit.getEditableText().toString();

                // we disable the signup button.
                finishButton.setEnabled(false);

                // signUp only starts the request; SignupHandler reads the outcome later through
                // getSignupState. The finish button stays disabled until that outcome is a
                // failure.
                service.signUp(phoneNum, passwd);
                // The first check comes 2000 ms later. SignupHandler reposts message 1 at the same
                // interval until the state is 3 (success panel) or 4 (error dialog, button enabled
                // again).
                handler.sendEmptyMessageDelayed(1, SignupHandler.SIGNUP_HANDLER_DELAYED_TIME);
            }
        } else if (v.getId() == R.id.signup_success_relogin) {
            // after the signup succeeded, 
            // we bring the user to the login screen.
            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            startActivity(intent);

            // we finish this activity here so 
            // the user can not come back to this screen again.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signup_activity);

        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the bindService in onResume, so each resume makes a fresh binding and a
        // paused activity holds none.
        unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action plus setPackage limits the intent to a service inside this app's package,
        // which Android requires of intents used with bindService.
        Intent mainService = new Intent("com.prisazo.nj58tax.service.MainService");
        mainService.setPackage("com.prisazo.nj58tax");

        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through the
        // connection callback, not during this call.
        bindService(mainService, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
