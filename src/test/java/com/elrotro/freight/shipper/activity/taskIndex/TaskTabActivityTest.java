/*
 * Tests the shipper's tab screen, whose pager shows three list fragments. Each fragment is picked
 * by its "state" argument: 0 for page 0, -1 for page 1 ("未完成") and 1 for page 2. One test
 * publishes a single order taken through two steps, a two-order group and a waiting single order
 * for user 7. It checks the row counts and texts of each page and that rows open the detail or
 * group screen. It also checks that a pull and a publish from the add menu reload the lists.
 */
package com.elrotro.freight.shipper.activity.taskIndex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotro.freight.Gestures;
import com.elrotro.freight.StubApi;
import com.elrotro.freight.Waiter;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.pubTask.PubTaskActivity;
import com.elrotro.freight.shipper.activity.taskDetail.TaskDetailActivity;
import com.elrotro.freight.shipper.activity.taskGroup.TaskGroupActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTabActivityTest {

    private static final String USER = "7";

    private TaskTabActivity mActivity;

    /**
     * Pages are found through the fragments the activity's manager holds, and null is returned
     * while no fragment with that page's state exists.
     */
    private ListView list(int page) {
        for (Fragment fragment : mActivity.getFragmentManager().getFragments()) {
            int state = fragment.getArguments().getInt("state");
            // For example, page 1 maps to state -1, the unfinished list.
            if (state == new int[]{0, -1, 1}[page]) {
                return (ListView) fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    private String text(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void listsAllUnfinishedAndFinishedRowsAndOpensThem() throws Exception {
        UserAuth.getInstance(Robolectric.buildActivity(Activity.class).get())
                .login(new JSONObject("{\"user_id\":\"" + USER + "\",\"real_name\":\"王五\",\"avatar\":\"\"}"));
        // After steps 2 and 9 this order is counted on page 2 and not on page 1, so it is the
        // finished list's single row.
        String cancelled = StubApi.publish(USER, "8", "0").getJSONObject(0).getString("task_id");
        StubApi.act(USER, cancelled, 2);
        StubApi.act(USER, cancelled, 9);
        // "子订单：2条" below fits 30 cut into parts of 20: 20 and 10.
        JSONArray group = StubApi.publish(USER, "30", "20");
        String waiting = StubApi.publish(USER, "5", "0").getJSONObject(0).getString("task_id");

        // The "position" extra picks the starting tab, which is checked on both the pager and the
        // action bar.
        mActivity = Robolectric.buildActivity(TaskTabActivity.class, new Intent().putExtra("position", 1)).setup().get();
        assertEquals(1, ((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, mActivity.getActionBar().getSelectedNavigationIndex());
        assertEquals("未完成", mActivity.getActionBar().getTabAt(1).getText().toString());
        // The group takes one row, so the lists hold 3 (cancelled, group, waiting), 2 (waiting,
        // group) and 1 (cancelled).
        Waiter.until(() -> list(0).getCount() == 3 && list(1).getCount() == 2 && list(2).getCount() == 1);

        ListView unfinished = list(1);
        // The order published last is at row 0 and the group at row 1, so the unfinished list puts
        // newer entries first.
        assertEquals("待确认", ((TextView) ((ViewGroup) unfinished.getAdapter().getView(0, null, unfinished)
                .findViewById(R.id.action_bar)).getChildAt(0)).getText().toString());
        assertEquals("订单组：" + group.getJSONObject(0).getString("order_number"), text(unfinished, 1, R.id.task_order_number));
        // Both orders of the group read "待接单", while a single order starts at "待确认".
        assertEquals("子订单：2条；待接单：2条；处理中：0条；已完成：0条", text(unfinished, 1, R.id.task_total));
        assertEquals("运费：100元/吨", text(list(2), 0, R.id.task_price));

        ShadowActivity shadow = shadowOf(mActivity);
        // A single order's row opens the detail, and the group's row opens the group screen with
        // its group_id.
        unfinished.performItemClick(null, 0, 0);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(waiting, detail.getStringExtra("task_id"));
        unfinished.performItemClick(null, 1, 1);
        Intent groupIntent = shadow.getNextStartedActivity();
        assertEquals(TaskGroupActivity.class.getName(), groupIntent.getComponent().getClassName());
        assertEquals(group.getJSONObject(0).getString("group_id"), groupIntent.getStringExtra("group_id"));

        // A pull reads the list again.
        StubApi.publish(USER, "6", "0");
        // Only the all list is awaited, and it grows from 3 to 4 with the order just published.
        Gestures.pullDown(mActivity.getFragmentManager().getFragments().get(0).getView());
        Waiter.until(() -> list(0).getCount() == 4);

        // A publish from the add menu reloads every list.
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent publish = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PubTaskActivity.class.getName(), publish.getComponent().getClassName());
        StubApi.publish(USER, "7", "0");
        // The order is published on the stub server first, then RESULT_OK comes back as if
        // PubTaskActivity had finished.
        shadow.receiveResult(publish, Activity.RESULT_OK, null);
        // The unfinished list was not pulled, so its 4 (2 before plus the two new single orders)
        // shows that the result reloaded it too.
        Waiter.until(() -> list(0).getCount() == 5 && list(1).getCount() == 4);
    }
}
