/*
 * Starts background task requests and reads tasks from the local cache. Each start method builds a
 * worker, keeps it in a field, runs it on a new thread and returns 0 at once. Results arrive on
 * the handler given to the constructor, while getTask and getTasks read the DatabaseHelper that
 * the workers write.
 */
package com.prisazo.nj58tax.remote;

import android.content.Context;
import android.os.Handler;

import com.prisazo.nj58tax.database.DatabaseHelper;

import java.util.ArrayList;

public class TaskManager {

    Handler handler;
    ArrayList tasks;
    DatabaseHelper taskCache;
    GetRemoteTaskInfoWorker pageWorker;
    GetOneTaskInfoWorker oneTaskWorker;
    UpdateRemoteTaskTodayInfoWorker taskWorker;
    private Context context;

    public TaskManager(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        tasks = new ArrayList();
        taskCache = new DatabaseHelper(this.context);
    }

    /**
     * Calling again replaces the stored worker but does not stop a thread that is already running.
     */
    public int startPageLoad(int mode) {

        this.pageWorker = new GetRemoteTaskInfoWorker(this, mode);
        //execute the task page load
        new Thread(this.pageWorker).start();
        return 0;

    }

    public int startTaskById(long id) {
        this.taskWorker = new UpdateRemoteTaskTodayInfoWorker(this, id);
        //execute the task update
        new Thread(this.taskWorker).start();
        return 0;

    }

    public int startOneTask(String number, int mode) {
        this.oneTaskWorker = new GetOneTaskInfoWorker(this, number, mode);
        //execute the get one task task
        new Thread(this.oneTaskWorker).start();
        return 0;

    }

    public TaskInfo getTask(String number) {
        return this.taskCache.loadTaskByNum(number);
    }

    public ArrayList getTasks(int mode) {
        return this.taskCache.loadTasksByTimeType(mode);
    }

}
