package com.elrotro.freight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows an order's state and, where the shipper has a step to take, the button that takes it on
 * the server.
 */
public class TaskActionBar extends LinearLayout {

    public interface ProcessTaskListener {
        void onProcessTaskComplete(String taskId, int taskState, String taskStateTitle);
    }

    private TextView mStateView;
    private Button mActionButton;
    private ProcessTaskListener mListener;
    private String mTaskId;
    private int mActionId;

    public TaskActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mStateView = new TextView(context);
        addView(mStateView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mActionButton = new Button(context);
        mActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processTask();
            }
        });
        addView(mActionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setProcessTaskListener(ProcessTaskListener listener) {
        mListener = listener;
    }

    /**
     * The shipper's action for each state: 1 confirms the order, 2 cancels it, 3 confirms the
     * driver, 5 the loading and 7 the delivery. The action id is the state it leads to.
     */
    public void initShipper(String taskId, int taskState, String taskStateTitle) {
        mTaskId = taskId;
        mStateView.setText(taskStateTitle);
        String action = null;
        switch (taskState) {
            case 1:
                mActionId = 2;
                action = "确认订单";
                break;
            case 2:
                mActionId = 9;
                action = "取消订单";
                break;
            case 3:
                mActionId = 4;
                action = "确认司机";
                break;
            case 5:
                mActionId = 6;
                action = "确认装车";
                break;
            case 7:
                mActionId = 8;
                action = "确认收货";
                break;
            default:
                break;
        }
        mActionButton.setText(action);
        mActionButton.setVisibility(action == null ? GONE : VISIBLE);
    }

    private void processTask() {
        RequestParams params = new RequestParams();
        params.put("user_id", UserAuth.getInstance(getContext()).getUserId());
        params.put("task_ids", "0," + mTaskId);
        params.put("action_id", String.valueOf(mActionId));
        mActionButton.setEnabled(false);
        NetworkClient.shareInstance().post(getContext(), NetworkClient.shipperBaseUrl, "batch_process_task", params, new FreightResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                mActionButton.setEnabled(true);
            }

            @Override
            public void onSuccess(JSONArray response) {
                mActionButton.setEnabled(true);
                JSONObject task = response.optJSONObject(0);
                if (task != null) {
                    String taskId = task.optString("task_id", mTaskId);
                    int state = task.optInt("task_state");
                    String title = task.optString("task_state_title");
                    initShipper(taskId, state, title);
                    if (mListener != null) {
                        mListener.onProcessTaskComplete(taskId, state, title);
                    }
                }
            }

            @Override
            public void onFailure(ServerError serverError) {
                mActionButton.setEnabled(true);
                Toast.makeText(getContext(), serverError.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
