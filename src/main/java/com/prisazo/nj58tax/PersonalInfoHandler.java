package com.prisazo.nj58tax;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Polls three kinds of request every 2000 ms: 2 saves the profile, 3 fetches identity info and 4
 * fetches cert info. Info state 3 means failed, 2 means done, and anything else is pending.
 */
class PersonalInfoHandler extends Handler {

    final PersonalInfoActivity activity;

    PersonalInfoHandler(PersonalInfoActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            // we check if user has updated his/her information.
            int infoState = activity.serviceApi.getInfoState();
            if (infoState == 3) {
                // display the error message to user.
                activity.dismissProgressDialog(activity.progressDialog);
                Toast.makeText(activity.getApplicationContext(), R.string.toast_err_update_userbaseinfo, Toast.LENGTH_SHORT).show();
                // The save button is re-enabled only on failure; a successful save finishes the
                // activity instead.
                activity.saveButton.setEnabled(true);
            } else if (infoState == 2) {
                // info updated successfully. 
                // display a success message.
                activity.dismissProgressDialog(activity.progressDialog);
                // The toast uses the application context, so it still shows after finish().
                Toast.makeText(activity.getApplicationContext(), R.string.toast_success_update_userbaseinfo, Toast.LENGTH_SHORT).show();
                
                // we finish this activity here.
                activity.finish();
            } else {
                // we schedule the result check again.
                activity.handler.sendEmptyMessageDelayed(2, 2000L);
            }
        } else if (msg.what == 3) {
            // user wants to check identity card info.
            // we check the state of user identity info session.
            int infoState = activity.serviceApi.getInfoState();

            if (infoState == 3) {
                // failed to fetch identity card info.
                // we display a toast message here.
                activity.dismissProgressDialog(activity.progressDialog);
                // Identity and cert failures leave the save button alone.
                Toast.makeText(activity.getApplicationContext(), R.string.toast_err_get_useridentityinfo, Toast.LENGTH_SHORT).show();
            } else if (infoState == 2) {
                // info fetched, we forward the user to the identity info page.
                activity.dismissProgressDialog(activity.progressDialog);

                Intent intent = new Intent(activity.getApplicationContext(), IdentityInfoActivity.class);
                // The account is passed under the extra key "lastLoginAccount"; the cert branch
                // does the same.
                intent.putExtra("lastLoginAccount", activity.accountName);
                // This activity stays open, so back returns here, unlike the save path.
                activity.startActivity(intent);
            } else {
                activity.handler.sendEmptyMessageDelayed(3, 2000L);
            }
        } else if (msg.what == 4) {
            // user wants to check real-name cert info.
            // we check the state of the user cert info.
            int infoState = activity.serviceApi.getInfoState();
        
            if (infoState == 3) {
                // failed to fetch cert info.
                // we display a toast message here.
                activity.dismissProgressDialog(activity.progressDialog);
                Toast.makeText(activity.getApplicationContext(), R.string.toast_err_get_usercertinfo, Toast.LENGTH_SHORT).show();
            } else if (infoState == 2) {
                // info fetched, we forward the user to the cert info page.
                activity.dismissProgressDialog(activity.progressDialog);

                Intent intent = new Intent(activity.getApplicationContext(), CertInfoActivity.class);
                intent.putExtra("lastLoginAccount", activity.accountName);
                activity.startActivity(intent);
            } else {
                activity.handler.sendEmptyMessageDelayed(4, 2000L);
            }
        }
    }
}
