/*
 * Shows one order, chosen by the "task_id" extra, in a list that TaskDetailAdapter fills. A pull,
 * or the first load in onCreate, calls readTaskDetail. Per ReadRemoteListener, the adapter calls
 * onRefreshComplete at the end of each read, which stops the pull indicator. Pending requests are
 * cancelled with the activity, and the screen is reported to Umeng analytics while it is in front.
 */
package com.elrotro.freight.shipper.activity.taskDetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ReadRemoteListener;
import com.elrotro.freight.shipper.R;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * One order, named by the "task_id" extra: its driver, its details, the shipper's action and its
 * events, pulled to refresh.
 */
public class TaskDetailActivity extends Activity implements ReadRemoteListener {

    private PullToRefreshLayout mPullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // The activity is passed as the ReadRemoteListener, so the adapter's reads end in
        // onRefreshComplete below.
        final TaskDetailAdapter adapter = new TaskDetailAdapter(this, getIntent().getStringExtra("task_id"), this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        adapter.readTaskDetail();
                    }
                })
                .setup(mPullToRefreshLayout);

        // The first load is not started by a pull, so the indicator is turned on by hand.
        // onRefreshComplete turns it off.
        mPullToRefreshLayout.setRefreshing(true);
        adapter.readTaskDetail();
    }

    @Override
    protected void onDestroy() {
        // Uses the same activity context that the adapter's requests are expected to carry, so no
        // answer reaches the list after the activity is gone.
        NetworkClient.shareInstance().cancel(this);
        super.onDestroy();
    }

    @Override
    public void onRefreshComplete() {
        // Called once at the end of every read, success or failure, so the indicator never stays
        // on.
        mPullToRefreshLayout.setRefreshComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("TaskDetailActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("TaskDetailActivity");
    }
}
