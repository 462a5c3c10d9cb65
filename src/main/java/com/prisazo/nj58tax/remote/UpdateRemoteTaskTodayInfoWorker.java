/*
 * Claims one task by id on a worker thread by requesting bingo/task/ followed by the id, so id 42
 * gives a path ending in bingo/task/42. Results go to the owner's handler with what 2 and arg1
 * 201.
 */
package com.prisazo.nj58tax.remote;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateRemoteTaskTodayInfoWorker implements Runnable {

    final TaskManager owner;
    private long taskId;

    public UpdateRemoteTaskTodayInfoWorker(TaskManager context, long id) {
        owner = context;
        taskId = id;
    }

    @Override
    public void run() {
        String url = UserDataManager.BASE_URL + "bingo/task/"+String.valueOf(taskId);
        try {
            JSONObject result = JsonHttpClient.fetchJsonObject(url);

            if (result != null) {
                AppLog.logDebug(owner, "UpdateRemoteTaskTodayInfoWorker => query result:" + result.toString());
                int success = result.getInt("success");
                // arg2 0 only means a JSON reply arrived; the server's own success value travels
                // boxed as the message object, so the receiver must check it. Failures send arg2 1
                // with a null object.
                owner.handler.obtainMessage(
                        2, 201, 0, Integer.valueOf(success)
                ).sendToTarget();
            } else {
                AppLog.logDebug(owner, "UpdateRemoteTaskTodayInfoWorker => bingo task error");
                owner.handler.obtainMessage(
                        2, 201, 1, null
                ).sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(owner, "UpdateRemoteTaskTodayInfoWorker => json error:" + e.getMessage());
            owner.handler.obtainMessage(2, 201, 1, null).sendToTarget();
        }
    }

}
