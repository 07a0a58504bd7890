/*
 * Backs the group screen's list with task objects fetched for one group id. refreshTaskList
 * cancels any pending request and asks for the first page of "task_group". On a non-empty JSON
 * array it replaces the list, indexes each entry by "task_id", and notifies the list view, after
 * which getView fills a recycled task cell from the entry. Every outcome of the request ends with
 * the listener's onRefreshComplete so the caller can stop its spinner. Entries stay plain
 * JSONObjects, which the activity reads back through getItem to decide where a tap leads.
 */
package com.elrotro.freight.shipper.activity.taskGroup;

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

public class TaskGroupAdapter extends BaseAdapter implements TaskActionBar.ProcessTaskListener {
    private Context mContext;
    /**
     * Holds the rows in server order; positions index it directly, and the same objects are shared
     * with mTaskMap.
     */
    private ArrayList<Object> mTaskList;
    /**
     * Maps "task_id" to the same JSONObject held in mTaskList; it is rebuilt together with the
     * list on each non-empty load.
     */
    private Map<String, Object> mTaskMap;
    private ReadRemoteListener mCallback;
    /**
     * The request in flight, kept so a new refresh can cancel it first; null when none is pending.
     */
    private RequestHandle mRequestHandle;
    private String mGroupId;

    public TaskGroupAdapter(Context context, String group_id, ReadRemoteListener callback) {
        mContext = context;
        mCallback = callback;
        mTaskList = new ArrayList<Object>();
        mTaskMap = new HashMap<String, Object>();
        mGroupId = group_id;
    }

    @Override
    public int getCount() {
        return mTaskList != null? mTaskList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTaskList != null? mTaskList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids only hold until the next load replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TaskViewHolder holder = null;

        // A null convertView means a new cell: inflate it, look up its views once, and keep them
        // in the tag so recycled cells skip findViewById.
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
            // The adapter listens to every action bar it creates, but its callback is empty, so an
            // action taken in a cell changes no rows here until the next refresh.
            holder.actionBar.setProcessTaskListener(this);

            row.setTag(holder);
        }
        else {
            holder = (TaskViewHolder) row.getTag();
        }

        JSONObject task = (JSONObject) mTaskList.get(position);
        // A missing field shows "" (a missing state 0, with no action), so a reused row keeps
        // nothing of the task it showed before.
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
        // Rebinds the action bar to this row's task id, state and title, so its actions target the
        // task now shown.
        holder.actionBar.initShipper(task.optString("task_id"), task.optInt("task_state"), task.optString("task_state_title"));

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

    public void refreshTaskList() {
        RequestParams params = new RequestParams();
        // Only the first page is requested, and each load replaces the rows rather than appending
        // to them.
        params.put("group_id", mGroupId);
        params.put("page_num", "1");

        // Cancelling first keeps an older response from landing after a newer one and overwriting
        // its rows.
        cancelRequest();
        mRequestHandle = NetworkClient.shareInstance().get(mContext, "https://api.shipping.example/shipper/", "task_group", params, new FreightResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // An object response carries no list, so the rows stay as they were and only the
                // spinner is stopped.
                mCallback.onRefreshComplete();
            }

            @Override
            public void onSuccess(JSONArray response) {
                // A null or empty array leaves the previous rows on screen; for example, a refresh
                // that returns [] after three rows still shows those three.
                if(response!=null && response.length()>0) {
                    mTaskList.clear();
                    mTaskMap.clear();
                    for(int i=0; i<response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            mTaskList.add(obj);
                            // An entry lacking "task_id" was already added to the list above, so
                            // it still shows but has no map entry; an element that is not an
                            // object is skipped entirely.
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
            // The handle is cleared after cancelling, so a second call does nothing.
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
    }
}
