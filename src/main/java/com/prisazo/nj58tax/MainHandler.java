package com.prisazo.nj58tax;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prisazo.nj58tax.util.AppLog;

/**
 * Polls the recommendation load once a second until info state 3 (failed) or 2 (loaded).
 */
class MainHandler extends Handler {

    final MainActivity activity;

    MainHandler(MainActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // we check if the recommendation info has arrived.
            int infoState = activity.serviceApi.getInfoState();

            if (infoState == 3) {
                // 载入推荐记录 —— 失败.
                // 我们在这里显示一个toast提示.
                activity.dismissProgressDialog(activity.progressDialog);
                // A failure is not retried; the user only sees the toast.
                Toast.makeText(activity.getApplicationContext(), R.string.toast_err_get_recinfo, Toast.LENGTH_SHORT).show();
            } else if (infoState == 2) {
                // 载入推荐记录 —— 成功.
                activity.loadRecommendations(AppLog.defaultCity);
                // The list for AppLog.defaultCity is loaded before the progress dialog is hidden.
                activity.dismissProgressDialog(activity.progressDialog);
            } else {
                // the recommendation result has not arrived yet.
                // we schedule a check again.
                activity.handler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
    }
}
