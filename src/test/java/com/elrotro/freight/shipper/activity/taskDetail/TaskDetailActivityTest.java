/*
 * Robolectric tests of the shipper's task detail screen. Setup logs in user 9, publishes one order
 * through StubApi and opens TaskDetailActivity on its task_id. The list then holds a driver row, a
 * detail row, an action-bar row while the shipper has a step to take, an "订单跟踪" header and one row
 * per event. The second test moves the order on: it taps the bar, lets a driver take the order on
 * the stub server, pulls to refresh and confirms the driver. It then checks that a bar left on a
 * passed state gets the server's refusal as a toast.
 */
package com.elrotro.freight.shipper.activity.taskDetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotro.freight.Gestures;
import com.elrotro.freight.StubApi;
import com.elrotro.freight.Waiter;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.widget.TaskActionBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    private static final String USER = "9";

    private String mTaskId;
    private Activity mActivity;
    private ListView mList;

    @Before
    public void publishAndOpen() throws Exception {
        // The login runs on a throwaway Activity before TaskDetailActivity is built, so the
        // session is in place when the detail first loads.
        UserAuth.getInstance(Robolectric.buildActivity(Activity.class).get())
                .login(new JSONObject("{\"user_id\":\"" + USER + "\",\"real_name\":\"赵六\",\"avatar\":\"\"}"));
        // The 1200 freight asserted below fits weight 12 at the 100 per ton that the tab test
        // reads.
        mTaskId = StubApi.publish(USER, "12", "0").getJSONObject(0).getString("task_id");
        mActivity = Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("task_id", mTaskId)).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.list);
        // The tests start only once the list shows at least one row.
        Waiter.until(() -> mList.getCount() > 0);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row, so each call reads the adapter's
        // current data; a row held across a refresh would show old text.
        return mList.getAdapter().getView(position, null, mList);
    }

    /** The texts of a row's text views, depth first. */
    private static List<String> texts(View view) {
        // Only TextViews add text, and children are taken in layout order, so get(0) is the first
        // text shown in the row.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private TaskActionBar actionBar() {
        // Row 2 holds the bar only while the order has a shipper's step; after "待装车" that position
        // holds the "订单跟踪" header.
        return (TaskActionBar) row(2).findViewById(R.id.action_bar);
    }

    private void tapAction(String expectedAction) {
        // Child 0 is the state label and child 1 the action button, matching the two texts that
        // row 2 reads.
        View button = actionBar().getChildAt(1);
        // The label is checked before the click, so a bar on an unexpected step fails here instead
        // of sending that step.
        assertEquals(expectedAction, ((TextView) button).getText().toString());
        button.performClick();
    }

    @Test
    public void showsTheDriverTheDetailTheActionAndTheEvents() {
        // The five rows are driver, detail, action bar, header and the single publish event.
        assertEquals(5, mList.getCount());
        assertEquals("司机：", texts(row(0)).get(0));
        // With no driver yet, the call button is INVISIBLE rather than GONE, so it keeps its space
        // in the row.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.call).getVisibility());
        List<String> detail = texts(row(1));
        assertEquals("广东省 广州市 天河路1号", detail.get(0));
        assertTrue(detail.contains("运费合计：1200"));
        assertTrue(detail.contains("装车时间：明天"));
        assertTrue(detail.contains("订单状态：待确认"));
        assertTrue(detail.stream().noneMatch(line -> line.startsWith("卸车时间")));
        assertEquals(List.of("待确认", "确认订单"), texts(row(2)));
        assertEquals("订单跟踪", texts(row(3)).get(0));
        assertEquals("发布订单", texts(row(4)).get(0));
    }

    @Test
    public void actsOnTheOrderAsDriversTakeIt() throws Exception {
        tapAction("确认订单");
        // The confirm event is added after the publish event, at row 5, which makes six rows.
        Waiter.until(() -> mList.getCount() == 6 && texts(row(2)).get(0).equals("待接单"));
        assertEquals("确认订单", texts(row(5)).get(0));

        // The driver takes the order on the stub server only; the screen shows it after the pull
        // below.
        StubApi.call("POST", "driver/process_task", "task_id", mTaskId, "driver_name", "王师傅", "driver_mobile", "13700000000");
        Gestures.pullDown(mActivity.findViewById(R.id.ptr_layout));
        Waiter.until(() -> texts(row(2)).get(0).equals("待确认司机"));
        assertEquals("司机：王师傅", texts(row(0)).get(0));
        View call = row(0).findViewById(R.id.call);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        // The call button starts ACTION_CALL on a tel: URI of the driver's mobile number.
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13700000000", dial.getDataString());

        tapAction("确认司机");
        // 待装车 has no shipper's action: the bar's row goes.
        Waiter.until(() -> mList.getCount() == 7 && texts(row(2)).get(0).equals("订单跟踪"));
        assertTrue(texts(row(1)).contains("订单状态：待装车"));

        // A bar that still offers a step the order has passed: the server refuses it.
        TaskActionBar stale = new TaskActionBar(mActivity, null);
        // The bar is built outside the list and told the order is still "待确认", which it has
        // passed.
        stale.initShipper(mTaskId, 1, "待确认");
        stale.getChildAt(1).performClick();
        // The reply comes back later, so the test waits for any toast before reading it.
        Waiter.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("订单" + mTaskId + "当前状态为待装车，不能确认订单", ShadowToast.getTextOfLatestToast());
    }
}
