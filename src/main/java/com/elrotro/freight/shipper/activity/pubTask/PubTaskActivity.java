/*
 * Collects a freight order on one screen and posts it in two steps. Each address field launches
 * the address picker for a result, using its view tag as the request code, and onActivityResult
 * turns the returned extras into the from or to AddressBean. The publish button needs both
 * addresses and asks for confirmation; doSubmit then sends every form value, and the server's
 * array reply lists the generated orders. The user either confirms them at once through
 * doConfirmTasks or defers, and both paths end in jumpBack. Only one request is tracked in
 * mRequestHandle at a time, replaced through cancelRequest.
 */
package com.elrotro.freight.shipper.activity.pubTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.auth.LoginActivity;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.inputAddress.InputAddressActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubTaskActivity extends Activity {
    /**
     * Also used as the page name reported to MobclickAgent in onResume and onPause.
     */
    final private static String LOG_TAG = "PubTaskActivity";
    private TextView mFromView, mToView;
    /**
     * Both stay null until the picker returns RESULT_OK; the publish button refuses to submit
     * while either is null, which is what lets doSubmit dereference them.
     */
    private AddressBean mFromAddress, mToAddress;
    private EditText mGoodsEdit, mWeightEdit, mSizeEdit, mPriceEdit;
    private Spinner mUnitSpinner;

    /**
     * Position 0 of the split spinner hides the split-weight row, and any other position shows it.
     */
    private Spinner mSplitSpinner;
    private EditText mSplitWeightEdit;

    private EditText mLoadTimeEdit, mLoadPayEdit;
    private EditText mUnloadTimeEdit, mUnloadPayEdit;

    /**
     * Each value serves as the tag of its address view and as the picker's request code, so
     * onActivityResult can tell which address came back.
     */
    private final static int FROM_TAG = 1;
    private final static int TO_TAG = 2;

    /**
     * The current in-flight request, if any; cancelRequest clears it before each new post.
     */
    private RequestHandle mRequestHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_task);

        // Without a logged-in user, this opens the login screen and finishes this one; doSubmit
        // and doConfirmTasks read the user id from UserAuth.
        if (!UserAuth.getInstance(this).isLogined()) {
            Intent intent = new Intent(PubTaskActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

        mFromView = (TextView)findViewById(R.id.fromView);
        mFromView.setTag(FROM_TAG);
        mToView = (TextView)findViewById(R.id.toView);
        mToView.setTag(TO_TAG);
        View.OnClickListener clickSelectPositionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set above is an Integer, unboxed here into the request code.
                int tag = (int)v.getTag();
                Intent intent = new Intent(PubTaskActivity.this, InputAddressActivity.class);
                startActivityForResult(intent, tag);
            }
        };
        mFromView.setOnClickListener(clickSelectPositionListener);
        mToView.setOnClickListener(clickSelectPositionListener);

        mGoodsEdit = (EditText)findViewById(R.id.goodsView);
        mWeightEdit = (EditText)findViewById(R.id.weightView);
        mSizeEdit = (EditText)findViewById(R.id.sizeView);
        mUnitSpinner = (Spinner)findViewById(R.id.unitSpinner);
        mPriceEdit = (EditText)findViewById(R.id.priceView);

        final TextView unitView = (TextView)findViewById(R.id.unitView);
        // Copies the chosen unit text into the label next to the price.
        mUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String unit = (String)parent.getItemAtPosition(position);
                unitView.setText(unit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSplitSpinner = (Spinner)findViewById(R.id.splitSpinner);
        final View splitWeightView = findViewById(R.id.splitWeightLayout);
        final View splitLineView = findViewById(R.id.splitWeightLine);
        mSplitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    splitWeightView.setVisibility(View.GONE);
                    splitLineView.setVisibility(View.GONE);
                } else {
                    splitWeightView.setVisibility(View.VISIBLE);
                    splitLineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSplitWeightEdit = (EditText)findViewById(R.id.splitWeightView);

        mLoadTimeEdit = (EditText)findViewById(R.id.loadTimeView);
        mLoadPayEdit = (EditText)findViewById(R.id.loadPayView);

        mUnloadTimeEdit = (EditText)findViewById(R.id.unloadTimeView);
        mUnloadPayEdit = (EditText)findViewById(R.id.unloadPayView);

        Button pubButton = (Button)findViewById(R.id.pubButton);
        pubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two addresses are checked; every other field goes to the server as
                // typed, possibly empty.
                if (mFromAddress == null || mToAddress == null) {
                    Toast.makeText(PubTaskActivity.this, "请选择起点和终点的地址", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PubTaskActivity.this);
                    builder.setCancelable(true);
                    builder.setTitle("发布货运信息确认");
                    builder.setMessage("请按照自身装货能力发布发货订单，确认发送？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // doSubmit only starts the request, so the dialog closes at once and
                            // the response is handled later in its callbacks.
                            doSubmit();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels through the shared client, using this activity, which is the same context each
        // post receives.
        NetworkClient.shareInstance().cancel(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below, so each page start has a matching page end.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(LOG_TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(LOG_TAG);
    }

    /**
     * Builds parameters from both addresses and every field, then posts them to the pub_task
     * action; it is called only from the confirmation dialog, after the null check on both
     * addresses.
     */
    private void doSubmit() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", UserAuth.getInstance(this).getUserId());

        requestParams.put("from_province", mFromAddress.getProvince());
        requestParams.put("from_city", mFromAddress.getCity());
        requestParams.put("from_addr", mFromAddress.getAddress());
        requestParams.put("from_map_addr", mFromAddress.getMapAddress());
        requestParams.put("from_lon", mFromAddress.getLongitude());
        requestParams.put("from_lat", mFromAddress.getLatitude());

        requestParams.put("to_province", mToAddress.getProvince());
        requestParams.put("to_city", mToAddress.getCity());
        requestParams.put("to_addr", mToAddress.getAddress());
        requestParams.put("to_map_addr", mToAddress.getMapAddress());
        requestParams.put("to_lon", mToAddress.getLongitude());
        requestParams.put("to_lat", mToAddress.getLatitude());

        // Passes the raw field contents; nothing is trimmed or parsed to a number here.
        requestParams.put("goods", mGoodsEdit.getText());
        requestParams.put("weight", mWeightEdit.getText());
        requestParams.put("size", mSizeEdit.getText());
        // Sends the spinner's index rather than its label, so reordering the unit entries changes
        // the value sent.
        requestParams.put("charge_unit", mUnitSpinner.getSelectedItemPosition());
        requestParams.put("price", mPriceEdit.getText());

        // Also an index, where 0 is the position that hides the split-weight row; split_weight is
        // still sent in that case.
        requestParams.put("split", mSplitSpinner.getSelectedItemPosition());
        requestParams.put("split_weight", mSplitWeightEdit.getText());

        requestParams.put("load_time", mLoadTimeEdit.getText());
        requestParams.put("load_pay", mLoadPayEdit.getText());

        requestParams.put("unload_time", mUnloadTimeEdit.getText());
        requestParams.put("unload_pay", mUnloadPayEdit.getText());

        // Drops any earlier request so that only this one is tracked in mRequestHandle.
        cancelRequest();
        mRequestHandle = NetworkClient.shareInstance().post(this, "https://api.shipping.example/shipper/",
                "pub_task", requestParams, new FreightResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {

                    }

                    // The array reply holds one object per generated order; its length fills the
                    // count in the message, and the same array is passed to doConfirmTasks.
                    @Override
                    public void onSuccess(final JSONArray response) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PubTaskActivity.this);
                        builder.setCancelable(true);
                        builder.setTitle("订单确认");
                        String message = String.format("货运信息已成功提交，共生成%d条订单，点击确认将向司机推送",
                                response.length());
                        builder.setMessage(message);
                        builder.setPositiveButton("确认订单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doConfirmTasks(response);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("稍后手动确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deferring still closes the screen with RESULT_OK, leaving the
                                // orders to be confirmed later from the order list.
                                jumpBack("信息提交成功，请在订单列表中手工确认订单");
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                    @Override
                    public void onFailure(ServerError serverError) {
                        // On failure the screen stays open with the form intact, so the user can
                        // edit it and publish again.
                        Toast.makeText(PubTaskActivity.this, serverError.getErrorMsg(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void cancelRequest() {
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
    }

    /**
     * Joins the task_id of each order into a comma-separated list and posts it to
     * batch_process_task with action_id 2.
     */
    private void doConfirmTasks(JSONArray tasks) {
        // The list always starts with "0": for tasks with ids 12 and 15 the value sent is
        // "0,12,15", and an empty array sends just "0".
        StringBuffer taskIds = new StringBuffer("0");
        for (int i=0; i<tasks.length(); i++) {
            try {
                // An entry without task_id adds "0"; if get throws JSONException, that entry is
                // skipped and no comma is added.
                String tid = ((JSONObject) tasks.get(i)).optString("task_id", "0");
                taskIds.append(",");
                taskIds.append(tid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", UserAuth.getInstance(this).getUserId());
        requestParams.put("task_ids", taskIds.toString());
        requestParams.put("action_id", "2");

        cancelRequest();
        mRequestHandle = NetworkClient.shareInstance().post(this, "https://api.shipping.example/shipper/",
                "batch_process_task", requestParams, new FreightResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                       // Success and failure alike end in jumpBack, so the screen closes either
                       // way.
                       jumpBack("订单发布成功");
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        jumpBack("订单发布成功");
                    }

                    @Override
                    public void onFailure(ServerError serverError) {
                        jumpBack(serverError.getErrorMsg());
                    }
                });
    }

    /**
     * Shows the message, reports RESULT_OK to the caller and closes; it ends the screen after both
     * success and failure.
     */
    private void jumpBack(String info) {
        Toast.makeText(PubTaskActivity.this, info, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a RESULT_OK reply replaces the stored address; a cancelled pick keeps the previous
     * address and its label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FROM_TAG) {
            if (resultCode == RESULT_OK) {
                // The extras must hold the province, city, address, map_address, latitude and
                // longitude keys that AddressBean reads.
                mFromAddress = new AddressBean(data.getExtras());
                mFromView.setText(mFromAddress.getFullAddress());
            }
        } else if (requestCode == TO_TAG) {
            if (resultCode == RESULT_OK) {
                mToAddress = new AddressBean(data.getExtras());
                mToView.setText(mToAddress.getFullAddress());
            }
        }
    }
}
