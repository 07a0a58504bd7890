/*
 * Shows one freight task as a scrolling list: a driver row, a task detail row, an optional action
 * bar row, then an events title row followed by one row per event. readTaskDetail fetches the task
 * from the server, stores the task object, event list and action bar flag in the adapter's fields,
 * and then calls notifyDataSetChanged so the list redraws from that state. getCount,
 * getItemViewType and getItem must agree on the row order, which shifts by one when the action bar
 * is shown. When the action bar reports that a task was processed, the adapter fetches the detail
 * again, so the rows reflect the new state.
 */
package com.elrotro.freight.shipper.activity.taskDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.image.bitmapLoader.BitmapLoader;
import com.elrotro.freight.image.bitmapLoader.LoadBitmapHandle;
import com.elrotro.freight.image.bitmapLoader.OnLoadBitmapListener;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ReadRemoteListener;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.utils.UIHelper;
import com.elrotro.freight.widget.TaskActionBar;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailAdapter extends BaseAdapter implements TaskActionBar.ProcessTaskListener {

    /**
     * Row view type ids. ListView requires them to run from 0 to getViewTypeCount() - 1, which is
     * why they are 0 to 4 and the count is 5.
     */
    private static final int CellTypeDriver         = 0;
    private static final int CellTypeDetail		    = 1;
    private static final int CellTypeAction		    = 2;
    private static final int CellTypeEventTitle     = 3;
    private static final int CellTypeEvent		    = 4;

    private static class DriverViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private ImageView mobileView;
    }

    private static class TaskViewHolder {
        private TextView fromView;
        private TextView toView;
        private LinearLayout additionalInfoView;
    }

    private static class ActionViewHolder {
        private TaskActionBar actionBar;
    }

    private static class EventViewHolder{
        private TextView nameView;
        private TextView timeView;
    }

    /**
     * Parent screen that is told, through onRefreshComplete, when a fetch has ended.
     */
    private Context mContext;
    private ReadRemoteListener mCallback;
    /**
     * Handle of the task detail request in flight. readTaskDetail cancels it before sending a new
     * one, so only one fetch runs at a time.
     */
    private RequestHandle mRequestHandle;
    /**
     * Handle of the avatar load in flight. There is one per adapter, so binding the driver row
     * again cancels any earlier load.
     */
    private LoadBitmapHandle mLoadAvatarHandle;

    private String mTaskId;
    /**
     * Stays null until the first successful fetch, and getCount returns 0 until then.
     */
    private JSONObject mTaskInfo;

    /**
     * Replaced only when the server returns a non-empty events array. An empty array leaves the
     * events from the previous fetch in place.
     */
    private List<JSONObject> mEventList;
    private boolean mShowActionBar;

    /**
     * Route end points copied from the task on each fetch. optDouble gives NaN when a coordinate
     * is missing.
     */
    private String mFromAddress;
    private double mFromLat;
    private double mFromLon;

    private String mToAddress;
    private double mToLat;
    private double mToLon;

	public TaskDetailAdapter(Context context, String taskId, ReadRemoteListener callback) {
        super();
        mContext = context;
        mCallback = callback;
        mTaskId = taskId;
        mEventList = new ArrayList<JSONObject>();
    }

    @Override
    public int getCount() {
        // Example: a task with 2 events and the action bar gives 2 + (2 + 1) + 1 = 6 rows. Rows 0
        // and 1 are task rows, row 2 is the action bar, row 3 is the title, and rows 4 and 5 are
        // events.
        int count = 0;

        // task info
        if(mTaskInfo != null)
            count += 2;

        // events
        if(mEventList != null && mEventList.size() > 0)
            count += mEventList.size() + 1;

        // action bar
        if(mShowActionBar)
            count ++;

        return count;
    }

    @Override
    public Object getItem(int position) {
        // With the action bar, rows 0 to 2 share the task object. Row 3 is the events title and
        // returns null. Event rows start at 4, so row 4 maps to mEventList index 0.
        if(mShowActionBar) {
            if (position < 3)
                return mTaskInfo;
            else if (position > 3)
                return mEventList.get(position - 4);
        }
        else {
            // Without the action bar, row 2 is the events title and returns null. Event rows start
            // at 3, so row 3 maps to mEventList index 0.
            if (position < 2)
                return mTaskInfo;
            else if (position > 2)
                return mEventList.get(position - 3);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        // The row type comes from the position alone, so each getXxxView method below can cast the
        // recycled convertView's tag to its own holder type.
        int type = getItemViewType(position);
        switch (type) {
            case CellTypeDriver: {
                view = getDriverView(position, convertView, parent);
                break;
            }
            case CellTypeDetail: {
                view = getDetailView(position, convertView, parent);
                break;
            }
            case CellTypeAction: {
                view = getActionView(position, convertView, parent);
                break;
            }
            case CellTypeEventTitle:{
                view = getEventTitleView(position, convertView, parent);
                break;
            }
            case CellTypeEvent: {
                view = getEventView(position, convertView, parent);
                break;
            }
            default:
                view = null;
        }

        return view;

    }

    /**
     * Binds the driver row from the task object. Each field sits in its own try block, so a
     * missing name, avatar or mobile skips only that part.
     */
    private View getDriverView(int position, View convertView, ViewGroup parent) {

        final DriverViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.detail_driver_cell, parent, false);
            viewHolder = new DriverViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.real_name);
            viewHolder.mobileView = (ImageView) convertView.findViewById(R.id.call);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DriverViewHolder) convertView.getTag();
        }

        final JSONObject task = (JSONObject) getItem(position);

        // driver's name
        try {
            viewHolder.nameView.setText("司机：" + task.getString("driver_name"));
        } catch (JSONException e) {
        }

        // driver's avatar
        try {
            String avatar = task.getString("driver_avatar");
            if (avatar != null) {
                // The loader callback holds the view only weakly, so a pending load does not keep
                // the row view alive. If the view has been freed when the bitmap arrives, the
                // bitmap is dropped.
                final WeakReference<ImageView> avatarViewRef = new WeakReference<ImageView>(viewHolder.avatarView);
                // A recycled row may still have a load in flight for an earlier bind. Cancelling
                // it keeps a late result from overwriting this avatar.
                cancelLoadAvatar();
                mLoadAvatarHandle = BitmapLoader.getInstance(mContext).loadBitmap(avatar,
                        viewHolder.avatarView.getWidth(), viewHolder.avatarView.getHeight(), new OnLoadBitmapListener() {

                            @Override
                            public void onLoadBitmap(Bitmap bitmap) {
                                if (bitmap != null) {
                                    ImageView imageView = avatarViewRef.get();
                                    if (imageView != null) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
            }
        } catch (JSONException e) {
        }

        // call
        try {
            final String mobile = task.getString("driver_mobile");
            // The call button is shown only on devices with a phone radio and only when a
            // non-empty number is present. Otherwise it stays invisible but still takes up its
            // space.
            if (isPhone() && mobile != null && !mobile.equals("")) {
                viewHolder.mobileView.setVisibility(View.VISIBLE);
                viewHolder.mobileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        // ACTION_CALL starts the call directly instead of opening the dialer,
                        // which on Android needs the CALL_PHONE permission.
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(String.format("tel:%s", mobile)));
                        mContext.startActivity(intent);
                    }
                });
            }else {
                viewHolder.mobileView.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
        }

        return convertView;
    }

    private void cancelLoadAvatar() {
        if (mLoadAvatarHandle != null) {
            mLoadAvatarHandle.cancel();
            mLoadAvatarHandle = null;
        }
    }

    private void cancelRequest() {
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
    }

    /**
     * A device with no telephony reports PHONE_TYPE_NONE, so this returns false there and the call
     * button stays hidden.
     */
    private boolean isPhone() {

        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Fills the detail row with the route and a stack of label lines built at bind time.
     */
    private View getDetailView(int position, View convertView, ViewGroup parent) {

        TaskViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.detail_task_cell, parent, false);
            viewHolder = new TaskViewHolder();
            viewHolder.fromView = (TextView)convertView.findViewById(R.id.from_address);
            viewHolder.toView = (TextView)convertView.findViewById(R.id.to_address);
            viewHolder.additionalInfoView = (LinearLayout)convertView.findViewById(R.id.additional_info);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TaskViewHolder)convertView.getTag();
        }

        JSONObject task = (JSONObject)getItem(position);
        try {

            // Recycled rows still hold the lines from their last bind. Clearing them first keeps
            // each bind from stacking a second copy.
            viewHolder.additionalInfoView.removeAllViews();

            // The fields read with getString are required. If any is missing, the JSONException
            // ends the whole block, so the lines after it are not added.
            viewHolder.fromView.setText(task.getString("from_addr"));
            viewHolder.toView.setText(task.getString("to_addr"));

            addAdditionalInfo(viewHolder.additionalInfoView,
                    String.format("订单号：%s", task.getString("order_number")));

            addAdditionalInfo(viewHolder.additionalInfoView,
                    String.format("货物名称：%s", task.getString("goods")));

            addAdditionalInfo(viewHolder.additionalInfoView,
                    String.format("重量：%s", task.getString("weight")));

            addAdditionalInfo(viewHolder.additionalInfoView,
                    String.format("体积：%s", task.getString("size")));

            addAdditionalInfo(viewHolder.additionalInfoView,
                    String.format("单价：%s", task.getString("price_per_unit")));

            addAdditionalInfo(viewHolder.additionalInfoView,
                    String.format("运费合计：%s", task.getString("price")));

            // Optional fields are read with optString, which returns an empty string when the key
            // is absent. A line is added only when the value is non-empty.
            if(!task.optString("model").equals(""))
                addAdditionalInfo(viewHolder.additionalInfoView,
                        String.format("车型要求：%s", task.getString("model")));

            // 其它信息
            if(!task.optString("load_time").equals(""))
                addAdditionalInfo(viewHolder.additionalInfoView,
                        String.format("装车时间：%s", task.optString("load_time")));

            if(!task.optString("load_pay").equals(""))
                addAdditionalInfo(viewHolder.additionalInfoView,
                        String.format("装车费：%s", task.optString("load_pay")));

            if(!task.optString("unload_time").equals(""))
                addAdditionalInfo(viewHolder.additionalInfoView,
                        String.format("卸车时间：%s", task.optString("unload_time")));

            if(!task.optString("unload_pay").equals(""))
                addAdditionalInfo(viewHolder.additionalInfoView,
                        String.format("卸车费：%s", task.optString("unload_pay")));

            addAdditionalInfo(viewHolder.additionalInfoView,
                    String.format("订单状态：%s", task.getString("task_state_title")));

        } catch (JSONException e) {
        }

        return convertView;
    }

    /**
     * Each line is a new TextView with 12sp black text, a fixed height of 30dp and 10dp side
     * margins. The dp values are converted to pixels for the current screen density.
     */
    private void addAdditionalInfo(LinearLayout additionalView, String info) {

        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.BLACK);
        textView.setText(info);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dip2px(mContext, 30));

        lparams.setMargins(UIHelper.dip2px(mContext, 10), 0, UIHelper.dip2px(mContext, 10), 0);
        textView.setLayoutParams(lparams);
        additionalView.addView(textView);
    }

    /**
     * The listener is set only when the row is inflated, because a recycled action bar keeps it.
     * initShipper runs on every bind so the bar matches the current task id and state.
     */
    private View getActionView(int position, View convertView, ViewGroup parent) {

        ActionViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.detail_action_cell, parent, false);
            holder = new ActionViewHolder();
            holder.actionBar = (TaskActionBar)convertView.findViewById(R.id.action_bar);
            holder.actionBar.setProcessTaskListener(this);

            convertView.setTag(holder);
        }
        else {
            holder = (ActionViewHolder)convertView.getTag();
        }

        JSONObject task = (JSONObject)getItem(position);
        try {
            holder.actionBar.initShipper(task.getString("task_id"), task.getInt("task_state"),
                    task.getString("task_state_title"));
        } catch (JSONException e) {
        }

        return convertView;
    }

    /**
     * The title row has no data to bind, so a recycled view is returned unchanged and no holder is
     * needed.
     */
    private View getEventTitleView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.detail_event_title_cell, parent, false);
        }

        return convertView;
    }

    private View getEventView(int position, View convertView, ViewGroup parent) {

        EventViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.detail_event_cell, parent, false);
            viewHolder = new EventViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.event_name);
            viewHolder.timeView = (TextView)convertView.findViewById(R.id.event_time);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (EventViewHolder)convertView.getTag();
        }

        JSONObject event = (JSONObject)getItem(position);
        try {
            viewHolder.nameView.setText(event.getString("action"));

            // The server time is in seconds and Date takes milliseconds. For example, 60 becomes
            // 60000 ms, one minute after the epoch, and is shown in the device's default time
            // zone.
            long time = event.getLong("time");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            viewHolder.timeView.setText(sdf.format(new Date(time * 1000)));
        } catch (JSONException e) {
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are always the task rows. Rows 2 and 3 depend on mShowActionBar,
        // matching the offsets used in getItem.
        switch (position) {
            case 0: {
                return CellTypeDriver;
            }
            case 1: {
                return CellTypeDetail;
            }
            case 2: {
                if(mShowActionBar)
                    return CellTypeAction;
                return CellTypeEventTitle;
            }
            case 3: {
                if(!mShowActionBar)
                    return CellTypeEvent;
                return CellTypeEventTitle;
            }
            default:
                return CellTypeEvent;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of row types, 0 to 4, or recycled views could be handed to the
        // wrong builder.
        return 5;
    }

    /**
     * Fetches the task with its id and the signed-in user's id. On success it replaces the adapter
     * state and redraws. Each of the three response handlers ends by calling onRefreshComplete, so
     * the parent can stop its refresh indicator.
     */
    public void readTaskDetail() {

        // process request params
        RequestParams params = new RequestParams();
        params.put("task_id", mTaskId);
        params.put("driver_id", UserAuth.getInstance(mContext).getUserId());

        // Cancels any earlier fetch so that its response cannot arrive after this one and
        // overwrite newer state.
        cancelRequest();

        // send request to server
        mRequestHandle = NetworkClient.shareInstance().get(mContext,
                "https://api.cargo.example/shipper/",
                "task_detail",
                params,
                new FreightResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        try {
                            // task info
                            mTaskInfo = response.getJSONObject("task");
                            mFromAddress = mTaskInfo.optString("from_addr");
                            mFromLat = mTaskInfo.optDouble("from_lat");
                            mFromLon = mTaskInfo.optDouble("from_lon");
                            mToAddress = mTaskInfo.optString("to_addr");
                            mToLat = mTaskInfo.optDouble("to_lat");
                            mToLon = mTaskInfo.optDouble("to_lon");
                            // events
                            JSONArray events = (JSONArray)response.get("events");
                            if(events != null && events.length() > 0) {
                                mEventList.clear();
                                for(int i = 0; i < events.length(); i++) {
                                    JSONObject event = events.getJSONObject(i);
                                    mEventList.add(event);
                                }
                            }

                            // show action bar
                            int taskState = mTaskInfo.getInt("task_state");
                            // Only task states 1, 2, 3, 5 and 7 get an action bar row. Every other
                            // state hides it, which shortens the list by one row and moves the
                            // events up.
                            switch (taskState) {
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                            case 7:
                            {
                                mShowActionBar = true;
                                break;
                            }
                            default:
                                mShowActionBar = false;
                                break;
                            }

                            // Called after all fields are set, so the ListView queries getCount
                            // and getView against one consistent state.
                            notifyDataSetChanged();

                        } catch (JSONException e) {
                        }

                        mCallback.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(JSONArray response) {

                        mCallback.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(ServerError serverError) {

                        mCallback.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onProcessTaskComplete(String taskId, int taskState, String taskStateTitle) {

        readTaskDetail();
    }
}
