/*
 * Publishes a split order group for user 8 and opens TaskGroupActivity on its group_id. It checks
 * the rows, moves the first order on the stub server, pulls to refresh, and checks that tapping a
 * row opens that order's detail.
 */
package com.elrotro.freight.shipper.activity.taskGroup;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotro.freight.Gestures;
import com.elrotro.freight.StubApi;
import com.elrotro.freight.Waiter;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.taskDetail.TaskDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskGroupActivityTest {

    /**
     * The row is built fresh from the adapter, and child 0 of its action bar is the state label.
     */
    private static String state(ListView list, int position) {
        ViewGroup actionBar = (ViewGroup) list.getAdapter().getView(position, null, list).findViewById(R.id.action_bar);
        return ((TextView) actionBar.getChildAt(0)).getText().toString();
    }

    @Test
    public void listsTheGroupsOrdersRefreshesAndOpensOne() throws Exception {
        // The three rows, the third weighing 5, fit 25 cut into parts of 10: 10, 10 and 5.
        JSONArray orders = StubApi.publish("8", "25", "10");
        Intent intent = new Intent().putExtra("group_id", orders.getJSONObject(0).getString("group_id"));
        Activity activity = Robolectric.buildActivity(TaskGroupActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        Waiter.until(() -> list.getCount() == 3);
        assertEquals("重量：5", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.task_weight)).getText().toString());
        assertEquals("待确认", state(list, 0));

        // After this step the wait below expects the first order to read "待接单".
        StubApi.act("8", orders.getJSONObject(0).getString("task_id"), 2);
        Gestures.pullDown(activity.findViewById(R.id.ptr_layout));
        Waiter.until(() -> state(list, 0).equals("待接单"));

        // Position 1 must open the second published order, so rows keep publish order.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orders.getJSONObject(1).getString("task_id"), detail.getStringExtra("task_id"));
    }
}
