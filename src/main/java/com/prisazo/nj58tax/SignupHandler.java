/*
 * Polls the signup result for SignupActivity on the main looper. Each message 1 reads
 * getSignupState. State 4 dismisses the progress dialog, shows an error and enables the finish
 * button again. State 3 dismisses it and shows only the success panel. Any other state reposts the
 * message after SIGNUP_HANDLER_DELAYED_TIME.
 */
package com.prisazo.nj58tax;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class SignupHandler extends Handler {

    final SignupActivity activity;

    SignupHandler(SignupActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SIGNUP_HANDLER_MESSAGE_WHAT) {
            int state = activity.service.getSignupState();

            if (state == 4) {
                activity.dismissProgressDialog(activity.progressDialog);
                activity.showErrorDialog(R.string.dialog_signup_err_title, R.string.dialog_signup_err_msg);
                activity.finishButton.setEnabled(true);
            } else if (state == 3) {
                activity.dismissProgressDialog(activity.progressDialog);

                activity.step1Layout.setVisibility(View.INVISIBLE);
                activity.step2Layout.setVisibility(View.INVISIBLE);
                activity.successLayout.setVisibility(View.VISIBLE);
            } else {
                // Every state other than 3 and 4 counts as pending, so polling continues with no
                // retry limit.
                activity.handler.sendEmptyMessageDelayed(SIGNUP_HANDLER_MESSAGE_WHAT, SIGNUP_HANDLER_DELAYED_TIME);
            }
        }
    }

    final static int SIGNUP_HANDLER_MESSAGE_WHAT = 1;
    /**
     * In milliseconds, as sendEmptyMessageDelayed expects, so a pending signup is checked again
     * every 2 seconds.
     */
    final static int SIGNUP_HANDLER_DELAYED_TIME = 2000;
}
