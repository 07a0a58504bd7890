/*
 * Shows one tab of the shipper's tasks. The state, 0 for all, -1 for unfinished, 1 for finished,
 * is kept in the fragment's arguments and sent to "task_index" with the logged-in user_id through
 * TaskIndexAdapter. A pull or refreshTaskList reloads the rows. The adapter ends each read with
 * onRefreshComplete, which stops the indicator. Tapping a row opens a group screen or a single
 * task's details, depending on the row's "type".
 */
package com.elrotro.freight.shipper.activity.taskIndex;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.network.ReadRemoteListener;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.taskDetail.TaskDetailActivity;
import com.elrotro.freight.shipper.activity.taskGroup.TaskGroupActivity;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * One tab of the task index: the rows of one state (0 all, -1 unfinished, 1 finished), pulled to
 * refresh.
 */
public class TaskIndexFragment extends Fragment implements ReadRemoteListener {

    private static final String ARG_STATE = "state";

    private PullToRefreshLayout mPullToRefreshLayout;
    private TaskIndexAdapter mAdapter;

    /**
     * The state goes into the arguments rather than a field, so it survives when the system
     * recreates the fragment. The context parameter is not read.
     */
    public static TaskIndexFragment newInstance(Context context, int state) {
        TaskIndexFragment fragment = new TaskIndexFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);

        RequestParams params = new RequestParams();
        // user_id is read once, when the view is built, so a login change only affects the list
        // after the view is created again.
        params.put("user_id", UserAuth.getInstance(getActivity()).getUserId());
        // Sent as a string, such as "-1" for the unfinished tab.
        params.put("state", String.valueOf(getArguments().getInt(ARG_STATE)));
        mAdapter = new TaskIndexAdapter(getActivity(), this, "task_index", params);

        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject row = (JSONObject) mAdapter.getItem(position);
                Intent intent;
                // Only the exact value "group" opens the group screen; any other type, or a
                // missing one, is treated as a single task, keyed by task_id.
                if (row.optString("type").equals("group")) {
                    intent = new Intent(getActivity(), TaskGroupActivity.class);
                    intent.putExtra("group_id", row.optString("group_id"));
                } else {
                    intent = new Intent(getActivity(), TaskDetailActivity.class);
                    intent.putExtra("task_id", row.optString("task_id"));
                }
                startActivity(intent);
            }
        });

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Calls the adapter directly, because the library has already turned its
                        // indicator on for a pull.
                        mAdapter.refreshTaskList();
                    }
                })
                .setup(mPullToRefreshLayout);

        // The first load goes through refreshTaskList so the indicator shows, since no pull
        // started it.
        refreshTaskList();
        return view;
    }

    /**
     * Uses fields that are set in onCreateView, so calling it before the view exists throws a
     * NullPointerException.
     */
    public void refreshTaskList() {
        mPullToRefreshLayout.setRefreshing(true);
        mAdapter.refreshTaskList();
    }

    @Override
    public void onRefreshComplete() {
        // Called once at the end of each read, success or failure, so the indicator stops either
        // way.
        mPullToRefreshLayout.setRefreshComplete();
    }
}
