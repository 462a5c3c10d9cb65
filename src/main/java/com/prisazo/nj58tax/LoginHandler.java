package com.prisazo.nj58tax;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prisazo.nj58tax.util.AppLog;

/**
 * Runs login as a chain of polled steps, one per message code from 1 to 4. Each step checks again
 * every 1000 ms until it succeeds or fails.
 */
class LoginHandler extends Handler {

    final LoginActivity activity;

    LoginHandler(LoginActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Login state 4 is failure, 3 is success, and any other value is pending.
            int loginState = activity.serviceApi.getLoginState();

            if (loginState == 4) {
                activity.dismissProgressDialog(activity.progressDialog);
                activity.showAlertDialog(R.string.dialog_auth_title_err, R.string.dialog_auth_msg);
                // Every failure branch re-enables the login button so the user can retry.
                activity.loginButton.setEnabled(true);
            } else if (loginState == 3) {
                // user login success.
                // we schedule one more message to get user's info.
                activity.serviceApi.fetchBaseInfo();
                activity.handler.sendEmptyMessageDelayed(2, 1000L);
            } else {
                // we schedule one more check for the authentication result.
                activity.handler.sendEmptyMessageDelayed(1, 1000L);
            }
        } else if (msg.what == 2) {
            // we check if base user info has been fetched.
            int infoState = activity.serviceApi.getInfoState();
        
            // In steps 2 to 4 the codes differ from the login state: info state 3 is failure and 2
            // is success.
            if (infoState == 3) {
                // failed to fetch base info.
                // in this case, we display a toast to notify user.
                activity.dismissProgressDialog(activity.progressDialog);
                Toast.makeText(activity.getApplicationContext(), R.string.toast_err_get_userbaseinfo, Toast.LENGTH_SHORT).show();
                activity.loginButton.setEnabled(true);
            } else if (infoState == 2) {
                // result arrived.
                activity.serviceApi.fetchIdentityInfo();
                activity.handler.sendEmptyMessageDelayed(3, 1000L);
            } else {
                // No result yet, so repeat this same step.
                activity.handler.sendEmptyMessageDelayed(2, 1000L);
            }
        } else if (msg.what == 3) {
            // we check if user identity info has been fetched.
            int infoState = activity.serviceApi.getInfoState();
        
            if (infoState == 3) {
                // failed to fetch identity info.
                // in this case, we display a toast to notify user.
                activity.dismissProgressDialog(activity.progressDialog);
                Toast.makeText(activity.getApplicationContext(), R.string.toast_err_get_useridentityinfo, Toast.LENGTH_SHORT).show();
                activity.loginButton.setEnabled(true);
            } else if (infoState == 2) {
                // result arrived.
                activity.serviceApi.fetchCertInfo();
                activity.handler.sendEmptyMessageDelayed(4, 1000L);
            } else {
                activity.handler.sendEmptyMessageDelayed(3, 1000L);
            }
        } else if (msg.what == 4) {
            // we check if user cert info has been fetched.
            int infoState = activity.serviceApi.getInfoState();
        
            if (infoState == 3) {
                // failed to fetch cert info.
                // in this case, we display a toast to notify user.
                activity.dismissProgressDialog(activity.progressDialog);
                Toast.makeText(activity.getApplicationContext(), R.string.toast_err_get_usercertinfo, Toast.LENGTH_SHORT).show();
                activity.loginButton.setEnabled(true);
            } else if (infoState == 2) {
                // result arrived, bring up main activity.
                activity.dismissProgressDialog(activity.progressDialog);

                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                // The login token is set from the username field before MainActivity starts.
                AppLog.loginToken = activity.usernameEdit.getEditableText().toString();
                activity.startActivity(intent);
                // Finishing means back cannot return to the login screen.
                activity.finish();
            } else {
                activity.handler.sendEmptyMessageDelayed(4, 1000L);
            }
        }
    }
}
