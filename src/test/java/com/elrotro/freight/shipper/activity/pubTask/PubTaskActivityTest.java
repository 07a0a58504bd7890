/*
 * Drives the task publishing screen against the stub API. open() sets the login state and builds
 * the activity, pickAddress fakes the address screen's reply, and fill() completes the form
 * through its text fields and spinners. publish() clicks the publish button, confirms the first
 * dialog and waits for the next AlertDialog, which reports how many orders were generated. The
 * results are then read back through StubApi calls for the task index, the group and the task
 * detail, so the tests check what the server stored, not only what the screen showed.
 */
package com.elrotro.freight.shipper.activity.pubTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrotro.freight.StubApi;
import com.elrotro.freight.Waiter;
import com.elrotro.freight.auth.LoginActivity;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.inputAddress.InputAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PubTaskActivityTest {

    private PubTaskActivity mActivity;
    private ShadowActivity mShadow;

    private void open(boolean loggedIn) throws Exception {
        // A bare Activity supplies the Context for UserAuth before the publish screen is built.
        UserAuth userAuth = UserAuth.getInstance(Robolectric.buildActivity(Activity.class).get());
        if (loggedIn) {
            userAuth.login(new JSONObject("{\"user_id\":\"1\",\"real_name\":\"张三\",\"avatar\":\"\"}"));
        } else {
            userAuth.logout();
        }
        mActivity = Robolectric.buildActivity(PubTaskActivity.class).setup().get();
        mShadow = shadowOf(mActivity);
    }

    private void pickAddress(int viewId, String province, String city, String address, double latitude, double longitude) {
        mActivity.findViewById(viewId).performClick();
        Intent input = mShadow.getNextStartedActivityForResult().intent;
        assertEquals(InputAddressActivity.class.getName(), input.getComponent().getClassName());
        // The reply sets map_address to the typed address, so the screen receives every field the
        // address screen returns.
        mShadow.receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city)
                .putExtra("address", address).putExtra("latitude", latitude).putExtra("longitude", longitude)
                .putExtra("map_address", address));
    }

    private void type(int viewId, String text) {
        ((TextView) mActivity.findViewById(viewId)).setText(text);
    }

    /**
     * A spinner selection reaches its listener through the main looper, so the looper is idled
     * before the next field is typed.
     */
    private void choose(int spinnerId, int position) {
        ((Spinner) mActivity.findViewById(spinnerId)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * unit and split are spinner positions. The tests use unit 0 for pricing per ton and 2 for
     * pricing per truck, and split 1 to show the split weight field.
     */
    private void fill(String weight, int unit, int split, String splitWeight) {
        pickAddress(R.id.fromView, "广东省", "广州市", "天河路1号", 23.13, 113.32);
        pickAddress(R.id.toView, "浙江省", "杭州市", "西湖大道2号", 30.25, 120.16);
        // The start row shows province, city and address joined by spaces.
        assertEquals("广东省 广州市 天河路1号", ((TextView) mActivity.findViewById(R.id.fromView)).getText().toString());
        type(R.id.goodsView, "钢材");
        type(R.id.weightView, weight);
        type(R.id.sizeView, "30");
        choose(R.id.unitSpinner, unit);
        type(R.id.priceView, "200");
        choose(R.id.splitSpinner, split);
        type(R.id.splitWeightView, splitWeight);
        type(R.id.loadTimeView, "明天上午");
        type(R.id.loadPayView, "50");
    }

    /** Confirms the publish and waits for the server's orders dialog. */
    private AlertDialog publish() {
        mActivity.findViewById(R.id.pubButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The next dialog appears only after the server call returns, so the wait compares against
        // the confirm dialog instead of checking a fixed state.
        Waiter.until(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static JSONObject order(String taskId) throws Exception {
        return ((JSONObject) StubApi.call("GET", "shipper/task_detail", "task_id", taskId)).getJSONObject("task");
    }

    @Test
    public void publishesASplitIntoSeveralOrdersAndConfirmsThem() throws Exception {
        open(true);
        // A weight of 25 split into loads of 10 is expected to give three orders of 10, 10 and 5.
        fill("25", 0, 1, "10");
        assertEquals("元/吨", ((TextView) mActivity.findViewById(R.id.unitView)).getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.splitWeightLayout).getVisibility());

        AlertDialog orders = publish();
        assertEquals("货运信息已成功提交，共生成3条订单，点击确认将向司机推送", shadowOf(orders).getMessage().toString());
        orders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the orders for pushing to drivers, and the activity
        // finishes once that call returns.
        Waiter.until(() -> mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, mShadow.getResultCode());
        assertEquals("订单发布成功", ShadowToast.getTextOfLatestToast());

        JSONObject group = ((JSONArray) StubApi.call("GET", "shipper/task_index", "user_id", "1", "state", "-1", "page_num", "1")).getJSONObject(0);
        assertEquals("group", group.getString("type"));
        assertEquals(3, group.getInt("total_tasks"));
        JSONArray members = (JSONArray) StubApi.call("GET", "shipper/task_group", "group_id", group.getString("group_id"), "page_num", "1");
        assertEquals("10", members.getJSONObject(0).getString("weight"));
        // The last order carries the 5-ton remainder, and its price of 1000 is 200 per ton times
        // 5.
        assertEquals("5", members.getJSONObject(2).getString("weight"));
        assertEquals("1000", members.getJSONObject(2).getString("price"));
        for (int i = 0; i < members.length(); i++) {
            assertEquals("待接单", members.getJSONObject(i).getString("task_state_title"));
        }
    }

    @Test
    public void publishesOneOrderAndLeavesItToConfirmLater() throws Exception {
        open(true);
        fill("12", 2, 0, "");
        assertEquals("元/车", ((TextView) mActivity.findViewById(R.id.unitView)).getText().toString());
        assertEquals(View.GONE, mActivity.findViewById(R.id.splitWeightLayout).getVisibility());

        AlertDialog orders = publish();
        assertEquals("货运信息已成功提交，共生成1条订单，点击确认将向司机推送", shadowOf(orders).getMessage().toString());
        // The negative button also finishes the screen, but the order stays unconfirmed.
        orders.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, mShadow.getResultCode());

        JSONObject task = ((JSONArray) StubApi.call("GET", "shipper/task_index", "user_id", "1", "state", "-1", "page_num", "1")).getJSONObject(0);
        // A single order has an empty group_id instead of belonging to a group.
        assertEquals("", task.getString("group_id"));
        assertEquals("待确认", order(task.getString("task_id")).getString("task_state_title"));
        // With per-truck pricing, the price stays 200 as entered, and the unit price text is built
        // from that price and the unit label.
        assertEquals("200元/车", task.getString("price_per_unit"));
        assertEquals("200", task.getString("price"));
        assertEquals("广东省 广州市 天河路1号", task.getString("from_addr"));
    }

    @Test
    public void refusesWithoutBothAddressesABadWeightAndWhenLoggedOut() throws Exception {
        open(true);
        pickAddress(R.id.fromView, "广东省", "广州市", "天河路1号", 23.13, 113.32);
        // With only the start address chosen, publish shows a toast before any confirm dialog.
        mActivity.findViewById(R.id.pubButton).performClick();
        assertEquals("请选择起点和终点的地址", ShadowToast.getTextOfLatestToast());

        open(true);
        // A non-numeric weight still reaches the confirm dialog. The refusal comes after
        // confirmation, as the awaited toast shows.
        fill("很多", 0, 0, "");
        mActivity.findViewById(R.id.pubButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waiter.until(() -> "重量（weight）必须是大于0的数字".equals(ShadowToast.getTextOfLatestToast()));

        open(false);
        // Opening while logged out finishes the screen at once and starts the login screen.
        assertTrue(mActivity.isFinishing());
        assertEquals(LoginActivity.class.getName(), mShadow.getNextStartedActivity().getComponent().getClassName());
    }
}
