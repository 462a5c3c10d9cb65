/*
 * Fetches one task from the server by its id and stores it in the local task cache, on a thread
 * that TaskManager.startOneTask starts. The constructor looks up the task's id from its number in
 * the cache. run() builds the request URL from that id, copies the JSON fields into a new TaskInfo
 * and replaces the cached row under the given mode. It then reports to TaskManager's handler with
 * what 2 and arg1 200, arg2 0 for success and 1 for any failure.
 */
package com.prisazo.nj58tax.remote;

import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class GetOneTaskInfoWorker implements Runnable {

    final TaskManager manager;
    private int mode;
    private long taskId;

    /**
     * Runs on the caller's thread, so the cache lookup that turns the task number into an id
     * happens before the worker thread starts; the number must already be in the cache.
     */
    public GetOneTaskInfoWorker(TaskManager manager, String taskNumber, int mode) {
        this.manager = manager;
        TaskInfo tmpTask = this.manager.taskCache.loadTaskByNum(taskNumber);
        this.taskId = tmpTask.id;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The URL is the base URL plus get/task/ plus the numeric id, e.g. id 42 gives BASE_URL +
        // "get/task/42".
        String queryString = UserDataManager.BASE_URL + "get/task/";
        queryString = queryString + String.valueOf(taskId);
        AppLog.logDebug(this, "GetRemoteOneTaskInfoWorker => taskURL is " + queryString);

        try {
            JSONObject taskResult = JsonHttpClient.fetchJsonObject(queryString);

            if (taskResult != null) {
                AppLog.logDebug(this.manager, "GetRemoteOneTaskInfoWorker => query result:" + taskResult.toString());
                TaskInfo tmpTask = new TaskInfo();
                tmpTask.companyName = taskResult.getString("company_name");
                tmpTask.city = taskResult.getString("city");
                tmpTask.industry = taskResult.getString("industry");
                tmpTask.companyType = taskResult.getString("company_type");
                tmpTask.serviceCycle = taskResult.getInt("service_cycle");
                tmpTask.price = taskResult.getInt("price");
                tmpTask.visitingService = taskResult.getString("visiting_service");
                tmpTask.taskNumber = taskResult.getString("task_number");
                tmpTask.startTime = taskResult.getString("start_time");
                tmpTask.bingoSecond = taskResult.getLong("bingo_second");
                tmpTask.id = taskResult.getLong("id");
                // A JSON null comes back from getString as the text null, so it maps to 0 instead
                // of reaching getLong.
                if (taskResult.getString("bingo_user").equals("null")) {
                    tmpTask.bingoUser = 0;
                } else {
                    tmpTask.bingoUser = taskResult.getLong("bingo_user");
                }
                tmpTask.bingoTime = taskResult.getString("bingo_time");

                //save this task to local cache
                manager.taskCache.replaceTask(tmpTask, mode);
                // Success passes manager.tasks as the message object; the task just fetched is
                // written only to the cache here.
                Message msg = this.manager.handler.obtainMessage(2, 200, 0, this.manager.tasks);
                msg.sendToTarget();
            } else {
                AppLog.logDebug(this.manager, "GetRemoteOneTaskInfoWorker => get task info error");
                Message msg = this.manager.handler.obtainMessage(2, 200, 1, null);
                msg.sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(this.manager, "GetRemoteOneTaskInfoWorker => json error:" + e.getMessage());
            // Any missing or mistyped field lands here and is reported the same way as a null
            // response.
            this.manager.handler.obtainMessage(2, 200, 1, null).sendToTarget();
        }
    }
}
