/*
 * Backs a task index list whose rows are either single tasks or order groups, fetched from an
 * endpoint and parameters the caller supplies. refreshTaskList forces page 1 and cancels any
 * pending request. On a non-empty JSON array it replaces the rows and notifies the view, and every
 * outcome then calls the listener's onRefreshComplete. getItemViewType and getView both read each
 * row's "type", so "group" rows get the group cell and all others the task cell, letting ListView
 * recycle each kind separately. Rows stay raw JSONObjects, also indexed by "task_id".
 */
package com.elrotro.freight.shipper.activity.taskIndex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ReadRemoteListener;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.widget.TaskActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskIndexAdapter extends BaseAdapter implements TaskActionBar.ProcessTaskListener {
    /**
     * View type codes, which must stay between 0 and getViewTypeCount() - 1 as ListView requires.
     */
    private static final int IndexTypeTask = 0;
    private static final int IndexTypeGroup = 1;

    private Context mContext;
    /**
     * Mixed task and group objects in server order; positions index it directly.
     */
    private ArrayList<Object> mTaskIndexList;
    /**
     * Maps a task id to the same object held in the list; it is rebuilt on each non-empty load.
     */
    private Map<String, Object> mTaskMap;
    private ReadRemoteListener mCallback;
    private RequestHandle mRequestHandle;
    /**
     * Endpoint path under the shipper base URL, fixed for the life of the adapter.
     */
    private String mUrl;
    /**
     * The caller's params object itself, not a copy, so the "page_num" that refreshTaskList writes
     * into it is visible to the caller too.
     */
    private RequestParams mRequestParams;

    public TaskIndexAdapter(Context context, ReadRemoteListener callback, String url, RequestParams requestParams) {
        mContext = context;
        mCallback = callback;
        mTaskIndexList = new ArrayList<Object>();
        mTaskMap = new HashMap<String, Object>();
        mUrl = url;
        mRequestParams = requestParams;
    }

    @Override
    public int getCount() {
        return mTaskIndexList != null? mTaskIndexList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTaskIndexList != null? mTaskIndexList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A row without "type" yields "" and so counts as a task.
        JSONObject obj = (JSONObject) getItem(position);
        return obj.optString("type").equals("group")? IndexTypeGroup : IndexTypeTask;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes above, because ListView sizes its recycler pool
        // from it.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject obj = (JSONObject) getItem(position);
        // This test must agree with getItemViewType, because ListView only hands back a
        // convertView of the same type; that is what keeps the holder casts in the two builders
        // correct.
        return obj.optString("type").equals("group")? getGroupView(position, convertView, parent) : getTaskView(position, convertView, parent);
    }

    private View getTaskView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TaskViewHolder holder = null;

        // First use of a task cell: inflate it, look up the views once and keep them in the tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(R.layout.task_index_cell_task, parent, false);

            holder = new TaskViewHolder();
            holder.orderNumberView = (TextView) row.findViewById(R.id.task_order_number);
            holder.fromAddressView = (TextView) row.findViewById(R.id.task_from_address);
            holder.toAddressView = (TextView) row.findViewById(R.id.task_to_address);
            holder.goodsNameView = (TextView) row.findViewById(R.id.task_goods_name);
            holder.weightView = (TextView) row.findViewById(R.id.task_weight);
            holder.sizeView = (TextView) row.findViewById(R.id.task_size);
            holder.priceView = (TextView) row.findViewById(R.id.task_price);
            holder.actionBar = (TaskActionBar) row.findViewById(R.id.action_bar);
            // Listens to every action bar it creates, with an empty callback, so an action in a
            // cell leaves the rows unchanged until the next refresh.
            holder.actionBar.setProcessTaskListener(this);

            row.setTag(holder);
        }
        else {
            holder = (TaskViewHolder) row.getTag();
        }

        // optString and optInt fall back to "" and 0, so a recycled cell never keeps text from the
        // task it showed before.
        JSONObject task = (JSONObject) mTaskIndexList.get(position);
        String orderNumberString = String.format("订单号：%s",task.optString("order_number"));
        holder.orderNumberView.setText(orderNumberString);
        holder.fromAddressView.setText(task.optString("from_addr"));
        holder.toAddressView.setText(task.optString("to_addr"));
        String goodsNameString = String.format("货物名称：%s", task.optString("goods"));
        holder.goodsNameView.setText(goodsNameString);
        String weightString = String.format("重量：%s",task.optString("weight"));
        holder.weightView.setText(weightString);
        String sizeString = String.format("体积：%s",task.optString("size"));
        holder.sizeView.setText(sizeString);
        String priceString = String.format("运费：%s", task.optString("price_per_unit"));
        holder.priceView.setText(priceString);
        // Rebinds the action bar to this row's task id and state, so its actions target the task
        // now shown.
        holder.actionBar.initShipper(task.optString("task_id"), task.optInt("task_state"), task.optString("task_state_title"));

        return row;
    }

    private View getGroupView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GroupViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Groups use their own layout, with a task-count line in place of weight, size, price
            // and an action bar.
            row = inflater.inflate(R.layout.task_index_cell_group, parent, false);

            holder = new GroupViewHolder();
            holder.orderNumberView = (TextView) row.findViewById(R.id.task_order_number);
            holder.fromAddressView = (TextView) row.findViewById(R.id.task_from_address);
            holder.toAddressView = (TextView) row.findViewById(R.id.task_to_address);
            holder.goodsNameView = (TextView) row.findViewById(R.id.task_goods_name);
            holder.totalTasksView = (TextView) row.findViewById(R.id.task_total);

            row.setTag(holder);
        }
        else {
            holder = (GroupViewHolder) row.getTag();
        }

        JSONObject group = (JSONObject) mTaskIndexList.get(position);
        // Every field falls back to "" or 0, so a reused cell keeps nothing of the group before.
        String orderNumberString = String.format("订单组：%s",group.optString("order_number"));
        holder.orderNumberView.setText(orderNumberString);
        holder.fromAddressView.setText(group.optString("from_addr"));
        holder.toAddressView.setText(group.optString("to_addr"));
        String goodsNameString = String.format("货物名称：%s", group.optString("goods"));
        holder.goodsNameView.setText(goodsNameString);
        // Waiting tasks are derived as total minus working minus finished; for example, total 10,
        // working 3 and finished 5 show 2 waiting.
        String totalTasksString = String.format("子订单：%d条；待接单：%d条；处理中：%d条；已完成：%d条",
                group.optInt("total_tasks"), group.optInt("total_tasks") - group.optInt("working_tasks") - group.optInt("finished_tasks"), group.optInt("working_tasks"), group.optInt("finished_tasks"));
        holder.totalTasksView.setText(totalTasksString);

        return row;
    }

    @Override
    public void onProcessTaskComplete(String task_id, int state, String state_title) {
    }

    public static class TaskViewHolder {
        public TextView orderNumberView;
        public TextView fromAddressView;
        public TextView toAddressView;
        public TextView goodsNameView;
        public TextView weightView;
        public TextView sizeView;
        public TextView priceView;
        public TaskActionBar actionBar;
    }

    public static class GroupViewHolder {
        public TextView orderNumberView;
        public TextView fromAddressView;
        public TextView toAddressView;
        public TextView goodsNameView;
        public TextView totalTasksView;
    }

    public void refreshTaskList() {
        // Overwrites page_num on every call, so each refresh restarts from the first page.
        mRequestParams.put("page_num", "1");

        // Cancelling first stops an older response from landing after this one and replacing its
        // rows.
        cancelRequest();
        mRequestHandle = NetworkClient.shareInstance().get(mContext, "https://api.shipping.example/shipper/", mUrl, mRequestParams, new FreightResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // An object response carries no rows, so the list is left as is and only the
                // spinner stops.
                mCallback.onRefreshComplete();
            }

            @Override
            public void onSuccess(JSONArray response) {
                // A null or empty array keeps the previous rows; a refresh returning [] after five
                // rows still shows five.
                if(response!=null && response.length()>0) {
                    mTaskIndexList.clear();
                    mTaskMap.clear();
                    for(int i=0; i<response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            mTaskIndexList.add(obj);
                            // Any entry without "task_id" is already in the list when getString
                            // throws, so it shows but is absent from the map; elements that are
                            // not objects are skipped.
                            mTaskMap.put(obj.getString("task_id"), obj);
                        }
                        catch (JSONException ignored) {}
                    }
                    notifyDataSetChanged();
                }

                mCallback.onRefreshComplete();
            }

            @Override
            public void onFailure(ServerError serverError) {
                // A failure only stops the spinner; the rows from the last good load remain.
                mCallback.onRefreshComplete();
            }
        });
    }

    private void cancelRequest() {
        if(mRequestHandle!=null) {
            // Clearing the handle makes a repeat call do nothing.
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
    }
}
