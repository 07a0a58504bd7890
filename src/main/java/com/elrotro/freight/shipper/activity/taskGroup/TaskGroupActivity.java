/*
 * Shows the tasks of one order group, whose id arrives in the launching intent's "group_id" extra,
 * in a pull-to-refresh list. A TaskGroupAdapter loads the rows and reports back through
 * onRefreshComplete, which this activity implements to stop the spinner. Both the first load and
 * each pull go through the adapter's refreshTaskList. Tapping a row opens either another group
 * screen or a task detail screen, chosen by the row's "type" field. Pending requests are cancelled
 * in onDestroy, and analytics page timing is paired across onResume and onPause.
 */
package com.elrotro.freight.shipper.activity.taskGroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ReadRemoteListener;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.taskDetail.TaskDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class TaskGroupActivity extends Activity implements ReadRemoteListener {

    private String mGroupId;
    private PullToRefreshLayout mPullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the adapter is built, since the adapter keeps this id for every request it
        // sends.
        mGroupId = getIntent().getStringExtra("group_id");

        setContentView(R.layout.activity_task_group);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        final ListView listView = (ListView) findViewById(R.id.list);
        // The activity is passed twice: as the context that inflates rows and tags requests, and
        // as the listener the adapter calls when a load ends.
        final TaskGroupAdapter adapter = new TaskGroupAdapter(this, mGroupId, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject task = (JSONObject) adapter.getItem(position);
                // If the id field the branch needs is missing, getString throws and the tap is
                // silently ignored.
                try {
                    // A row without "type" gives "" here and is handled as a task.
                    if (task.optString("type").equals("group")) {
                        // 点击订单组，则跳到订单组
                        String groupId = task.getString("group_id");
                        jumpToGroup(groupId);
                    } else {
                        String taskId = task.getString("task_id");
                        // 点击任务，则跳到任务详情
                        jumpToDetail(taskId);
                    }
                } catch (JSONException ignored) {
                }
            }
        });

        // Get PullToRefreshLayout
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(this)
                        // Mark all children as pullable
                .allChildrenArePullable()
                        // We can now complete the setup as desired
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // A pull reuses the same load as the first fetch, and the adapter cancels
                        // any request still running before it starts the new one.
                        adapter.refreshTaskList();
                    }
                })
                .setup(mPullToRefreshLayout);

        // Start initial refresh...
        mPullToRefreshLayout.setRefreshing(true);
        // The pull listener only fires for a user gesture, so the first load shows the spinner by
        // hand and starts the fetch directly.
        adapter.refreshTaskList();
    }

    @Override
    protected void onDestroy() {
        // The adapter passes this activity as the context of each request, so cancelling by this
        // same object targets the adapter's pending loads before the screen goes away.
        NetworkClient.shareInstance().cancel(this);
        super.onDestroy();
    }

    /**
     * Called by the adapter after each success or failure, so the spinner started in onCreate or
     * by a pull is stopped.
     */
    @Override
    public void onRefreshComplete() {
        // Notify the PullToRefreshLayout that the refresh has finished
        mPullToRefreshLayout.setRefreshComplete();
    }

    private void jumpToDetail(String taskId) {
        Intent i = new Intent(this, TaskDetailActivity.class);
        i.putExtra("task_id", taskId);
        startActivity(i);
    }

    private void jumpToGroup(String groupId) {
        // Opens a new instance of this same activity, so nested groups stack and Back or Up
        // returns one level at a time.
        Intent i = new Intent(this, TaskGroupActivity.class);
        i.putExtra("group_id", groupId);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate just finishes this screen, returning to whatever
            // launched it.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session and page tracking are paired with the calls in onPause under the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("TaskGroupActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("TaskGroupActivity");
    }
}
