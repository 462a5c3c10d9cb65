/*
 * Fetches a task list from the server on a worker thread and copies each JSON entry into a
 * TaskInfo in the owner's shared tasks list. It then hands that list and the task type to the
 * owner's cache and reports to the owner's handler with what 2 and arg1 200. arg2 is 0 with the
 * list on success. It is 1 with no object when the reply is null or a JSON error occurs.
 */
package com.prisazo.nj58tax.remote;

import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.JsonHttpClient;

import org.json.JSONArray;
import org.json.JSONException;

class GetRemoteTaskInfoWorker implements Runnable {

    final TaskManager owner;
    private int taskType;

    public GetRemoteTaskInfoWorker(TaskManager context, int tType) {
        owner = context;
        taskType = tType;
    }

    @Override
    public void run() {
        try {
            String url = UserDataManager.BASE_URL + "get/today/tasks";
            // Type 1 maps to today's tasks, 2 to tomorrow's and 3 to history; any other value
            // keeps the today URL set above.
            if(taskType == 1){
                url = UserDataManager.BASE_URL + "get/today/tasks";
            }else if(taskType == 2){
                url = UserDataManager.BASE_URL + "get/tomorrow/tasks";
            }else if(taskType == 3){
                url = UserDataManager.BASE_URL + "get/history/tasks";
            }
            AppLog.logDebug(this, "get task info from: " + url);

            JSONArray result = JsonHttpClient.fetchJsonArray(
                    url
            );

            if (result != null) {
                AppLog.logDebug(owner, "GetRemoteTaskInfoWorker => query result:" + result.toString());

                int nSize = result.length();
                // The list is emptied before parsing, so if a JSONException is thrown part-way
                // through, the list keeps only the entries read before it.
                owner.tasks.clear();

                for(int i = 0; i < nSize; i++){
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.companyName = result.getJSONObject(i).getString("company_name");
                    taskInfo.city = result.getJSONObject(i).getString("city");
                    taskInfo.industry = result.getJSONObject(i).getString("industry");
                    taskInfo.companyType = result.getJSONObject(i).getString("company_type");
                    taskInfo.serviceCycle = result.getJSONObject(i).getInt("service_cycle");
                    taskInfo.price = result.getJSONObject(i).getInt("price");
                    taskInfo.visitingService = result.getJSONObject(i).getString("visiting_service");
                    taskInfo.taskNumber = result.getJSONObject(i).getString("task_number");
                    taskInfo.startTime = result.getJSONObject(i).getString("start_time");
                    taskInfo.id = result.getJSONObject(i).getLong("id");
                    // A bingo_user of JSON null reads back as the string "null" here, so it is
                    // stored as 0L instead of calling getLong, which would throw on it.
                    if(result.getJSONObject(i).getString("bingo_user").equals("null")){
                        taskInfo.bingoUser = 0L;
                    }else{
                        taskInfo.bingoUser = result.getJSONObject(i).getLong("bingo_user");
                    }
                    taskInfo.bingoTime = result.getJSONObject(i).getString("bingo_time");

                    owner.tasks.add(taskInfo);
                }

                owner.taskCache.replaceTasks(owner.tasks,taskType);

                // The message carries the same list object that later runs of this worker clear
                // and refill, not a copy of it.
                owner.handler.obtainMessage(
                        2, 200, 0, owner.tasks
                ).sendToTarget();
            } else {
                AppLog.logDebug(owner, "GetRemoteTaskInfoWorker => get task info error");

                owner.handler.obtainMessage(
                        2, 200, 1, null
                ).sendToTarget();
            }
        } catch (JSONException e) {
            AppLog.logError(owner, "GetRemoteTaskInfoWorker => json error:" + e.getMessage());
            owner.handler.obtainMessage(2, 200, 1, null).sendToTarget();
        }
    }

}
