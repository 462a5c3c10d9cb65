/*
 * Shows a task list for a view mode taken from the taskViewMode extra, titled today, tomorrow or
 * history for modes 1 to 3. refreshTasks asks the bound service to fetch that mode's list, shows a
 * progress dialog and posts message 1 to TaskMainPollHandler after 2000 ms. setupList takes the
 * service's list for a mode and attaches a new TaskListAdapter, a click listener and a data
 * observer. The service is bound in each onResume and unbound in each onPause, and onDestroy drops
 * pending messages.
 */
package com.prisazo.nj58tax;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisazo.nj58tax.service.ServiceApi;

import java.util.ArrayList;

public class TaskMainActivity extends ListActivity implements View.OnClickListener {

    ProgressDialog progressDialog;
    ListView listView;
    TaskListAdapter adapter;
    ImageView backImage;
    ImageView rightImage;
    TextView titleView;
    ServiceApi service;

    // set from the "taskViewMode" intent extra.
    int viewMode = -1;

    /**
     * setupList replaces this with the service's list; until then the list is empty.
     */
    ArrayList tasks = new ArrayList();

    /**
     * A main-looper handler, so poll messages run on the UI thread; onDestroy clears its queue.
     */
    Handler handler = new TaskMainPollHandler(this, Looper.getMainLooper());

    /**
     * One connection instance serves both bindService and unbindService, which must get the object
     * that was bound.
     */
    private ServiceConnection serviceConnection =
        new TaskMainServiceConnection(this);

    /**
     * Shows the dialog as soon as it is created; callers keep the returned reference so it can be
     * dismissed later.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog ret = new ProgressDialog(this);
        ret.setMessage(getResources().getString(R.string.loading_progress_dialog_msg));
        ret.setIndeterminate(false);
        ret.show();

        return ret;
    }

    private void initViews(int mode) {
        backImage = (ImageView) findViewById(R.id.task_main_header_left_img);
        backImage.setOnClickListener(this);

        rightImage = (ImageView) findViewById(R.id.task_main_header_right_img);
        rightImage.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.task_main_header_title);
        titleView.setOnClickListener(this);

        // A mode outside 1 to 3, such as the -1 used when the extra is missing, leaves the title
        // the layout already has.
        switch (mode) {
            case 1:
                titleView.setText(R.string.task_main_header_title_today);
            break;
            case 2:
                titleView.setText(R.string.task_main_header_title_tomorrow);
            break;
            case 3:
                titleView.setText(R.string.task_main_header_title_history);
            break;
            default:
            break;
        }
    }

    private void dismissProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // lets the other classes of this package dismiss the progress dialog.
    static void hideProgressDialog(TaskMainActivity activity, ProgressDialog dialog) {
        activity.dismissProgressDialog(dialog);
    }

    /**
     * Dismisses any previous dialog first so a reload leaves only one on screen, then starts the
     * fetch and schedules the first check after 2000 ms. service must already be connected.
     */
    final void refreshTasks(int mode) {
        dismissProgressDialog(progressDialog);
        progressDialog = createProgressDialog();
        service.fetchTaskList(mode);
        handler.sendEmptyMessageDelayed(1, 2000L);
    }

    final void setupList(int mode) {
        // The adapter below wraps this same list object, so it shows whatever the service returned
        // for this mode.
        tasks = service.getTaskList(mode);

        listView = getListView();
        // The ListView shows task_list_empty instead of rows whenever the adapter reports no
        // items.
        listView.setEmptyView(findViewById(R.id.task_list_empty));

        adapter = new TaskListAdapter(this, tasks, mode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new TaskMainItemClickListener(this));

        // Each call builds a new adapter, click listener and observer, so a reload replaces the
        // previous ones.
        adapter.registerDataSetObserver(new TaskMainDataObserver(this));
    }

    /**
     * Alert with the given title and message resources; its two buttons lead to login or cancel
     * through their listeners.
     */
    protected void showLoginDialog(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msgId);
        builder.setTitle(titleId);
        builder.setPositiveButton(R.string.dialog_to_login, new TaskMainLoginListener(this));
        builder.setNegativeButton(R.string.dialog_to_cancel, new TaskMainDismissListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same form as showLoginDialog, but the buttons offer the cert step or cancel.
     */
    protected void showCertDialog(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msgId);
        builder.setTitle(titleId);

        builder.setPositiveButton(R.string.dialog_to_cert, new TaskMainPersonalInfoListener(this));
        builder.setNegativeButton(R.string.dialog_to_cancel, new TaskMainCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.task_main_header_left_img) {
            finish();
        } else if (v.getId() == R.id.task_main_header_right_img) {
            // A reload keeps the current view mode; before the service is connected the tap is dropped.
            if (service != null) refreshTasks(viewMode);
        } else if (v.getId() == R.id.task_main_header_title) {
            // pop up a dialog to select the day to filter upon.
            String[] items = new String[] {
                getResources().getString(R.string.task_main_header_title_today),
                getResources().getString(R.string.task_main_header_title_tomorrow),
                getResources().getString(R.string.task_main_header_title_history)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Item clicks report the tapped index: 0 for today, 1 for tomorrow, 2 for history.
            builder.setItems(items, new TaskMainDayFilterListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_activity);

        // A missing extra gives -1, which matches no title case and is also the mode the header
        // reload passes to refreshTasks.
        viewMode = getIntent().getIntExtra("taskViewMode", -1);
        initViews(viewMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending poll message, so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the bindService in onResume, so a paused activity holds no binding.
        unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action plus setPackage limits the intent to a service inside this app's package,
        // which Android requires for bindService.
        Intent mainService = new Intent("com.prisazo.nj58tax.service.MainService");
        mainService.setPackage("com.prisazo.nj58tax");

        // BIND_AUTO_CREATE starts the service if needed; the connection receives the binder
        // asynchronously, after this call returns.
        bindService(mainService, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
