/*
 * Exercises the main screen, with its left menu and guide pager, both logged out and logged in.
 * start() logs out through UserAuth and optionally logs back in before building MainActivity, so
 * each test begins from a known login state. The helpers tap a menu row and return the next
 * started Intent, and read the avatar's resource id through its shadow drawable. The guide's first
 * page is checked to store the picked start address in TaskInfo. The screen rereads that address
 * after recreation and in a new instance.
 */
package com.elrotro.freight.shipper.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotro.freight.Waiter;
import com.elrotro.freight.auth.LoginActivity;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.dic.TruckModel;
import com.elrotro.freight.shipper.R;
import com.elrotro.freight.shipper.activity.authShipper.AuthTypeActivity;
import com.elrotro.freight.shipper.activity.inputAddress.InputAddressActivity;
import com.elrotro.freight.shipper.activity.pubGuide.TaskInfo;
import com.elrotro.freight.shipper.activity.taskIndex.TaskTabActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> start(boolean loggedIn) throws Exception {
        // UserAuth.getInstance needs a Context, so a bare Activity is built only to supply one
        // before MainActivity exists.
        UserAuth userAuth = UserAuth.getInstance(Robolectric.buildActivity(Activity.class).get());
        // Logging out first means a logged-out start does not depend on what an earlier test
        // stored.
        userAuth.logout();
        if (loggedIn) {
            userAuth.login(new JSONObject("{\"user_id\":\"1\",\"real_name\":\"张三\",\"avatar\":\"http://api.freight-app.example/files/avatar_1.png\"}"));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Taps a row and gives the activity it opened. */
    private static Intent tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Activity activity, int viewId) {
        return tap(activity, viewId).getComponent().getClassName();
    }

    private static int avatarResource(Activity activity) {
        // getCreatedFromResId gives the resource id the drawable was made from. This tells the
        // launcher icon apart from a loaded bitmap.
        return shadowOf(((ImageView) activity.findViewById(R.id.avatarView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheMenuAndTheGuideAndStartsTheTruckModels() throws Exception {
        MainActivity activity = start(false).get();
        View menu = activity.findViewById(R.id.left_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fromView).getVisibility());
        // The truck model list is expected to be fetched on start, and the test only waits until
        // it is non-empty.
        Waiter.until(() -> TruckModel.getInstance(activity).getModels().length() > 0);

        // The home button toggles the left menu: it hides on the first press and shows again on
        // the second.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.GONE, menu.getVisibility());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void theLeftMenuFollowsTheLoginState() throws Exception {
        ActivityController<MainActivity> controller = start(false);
        MainActivity activity = controller.get();
        assertEquals("未登录", text(activity, R.id.nameView));
        assertEquals(R.drawable.ic_launcher, avatarResource(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.logoutView).getVisibility());
        // While logged out, rows that need an account open the login screen instead.
        assertEquals(LoginActivity.class.getName(), opened(activity, R.id.workingTaskView));
        assertEquals(LoginActivity.class.getName(), opened(activity, R.id.authRealView));

        // Back from logging in.
        UserAuth.getInstance(activity).login(new JSONObject("{\"user_id\":\"1\",\"real_name\":\"张三\",\"avatar\":\"http://api.freight-app.example/files/avatar_1.png\"}"));
        // Pausing and resuming makes the screen reread the login state, as it would after
        // returning from the login screen.
        controller.pause().resume();
        assertEquals("张三", text(activity, R.id.nameView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoutView).getVisibility());
        ImageView avatar = (ImageView) activity.findViewById(R.id.avatarView);
        // The avatar loads asynchronously. The wait needs a 64-pixel-wide bitmap whose resource id
        // is no longer the launcher icon.
        Waiter.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64 && avatarResource(activity) != R.drawable.ic_launcher);

        // Each task row opens the task tabs with its index in this array as the position extra: 0
        // for all, 1 for working and 2 for finished.
        int[] rows = {R.id.allTaskView, R.id.workingTaskView, R.id.finishedTaskView};
        for (int position = 0; position < rows.length; position++) {
            Intent tasks = tap(activity, rows[position]);
            assertEquals(TaskTabActivity.class.getName(), tasks.getComponent().getClassName());
            assertEquals(position, tasks.getIntExtra("position", -1));
        }
        assertEquals(AuthTypeActivity.class.getName(), opened(activity, R.id.authRealView));
        // The call row is expected to start a direct ACTION_CALL to a tel: URI.
        Intent call = tap(activity, R.id.callView);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        activity.findViewById(R.id.logoutView).performClick();
        assertEquals("未登录", text(activity, R.id.nameView));
        // Logging out hides the logout line as well as resetting the name.
        assertEquals(View.GONE, activity.findViewById(R.id.logoutLineView).getVisibility());
    }

    @Test
    public void theGuidesFirstPagePicksAndKeepsTheAddresses() throws Exception {
        ActivityController<MainActivity> controller = start(true);
        MainActivity activity = controller.get();
        // The guide pager is expected to hold five pages.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.fromView).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(InputAddressActivity.class.getName(), pick.getComponent().getClassName());
        // Building the address screen from the same Intent shows the title the main screen asked
        // for.
        assertEquals("选择起点地址", Robolectric.buildActivity(InputAddressActivity.class, pick).setup().get().getTitle().toString());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", "天河路1号")
                .putExtra("latitude", 23.13).putExtra("longitude", 113.32));
        assertEquals("天河路1号", text(activity, R.id.fromView));
        // The latitude is read back from a fresh TaskInfo, which shows the pick was stored and not
        // only displayed.
        assertEquals(23.13, new TaskInfo(activity).getFromLatitude(), 1e-9);
        // recreate() rebuilds the activity, and the start address must survive it.
        assertEquals("天河路1号", text(controller.recreate().get(), R.id.fromView));

        // A brand-new MainActivity also shows the stored start address, while the end row still
        // shows its prompt text.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("天河路1号", text(again, R.id.fromView));
        assertEquals("选择终点地址", text(again, R.id.toView));
    }
}
