/*
 * Drives the map-picking screen under Robolectric. The screen starts with a province, city and
 * typed address, and the tests expect it to pass the city and address to a search screen started
 * for result. The helpers feed that search screen's result back and read the marker's info window
 * as the map's first Button child. They also turn coordinates into screen points through the map
 * projection and replay raw touch events. Each test can then tap or drag and fire the select menu
 * item to read the returned Intent. The main looper is idled after screens start and after taps,
 * because the asserted results appear only once queued work has run.
 */
package com.elrotro.freight.shipper.activity.inputAddress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elrotro.freight.shipper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsActivityTest {

    /**
     * The tests expect this address for the place at 23.1064, 113.3245. The info window shows it
     * after the province and city, while the returned Intent carries it alone.
     */
    private static final String TOWER_ADDRESS = "广州市海珠区阅江西路222号";

    private GpsActivity mActivity;
    private ShadowActivity mShadow;
    private MapView mMapView;

    @Before
    public void open() {
        Intent intent = new Intent().putExtra("province", "广东省").putExtra("city", "广州市").putExtra("address", "广州塔");
        // setup() takes the activity through create, start and resume, so the map view and the
        // pending search start exist before the lookups below.
        mActivity = Robolectric.buildActivity(GpsActivity.class, intent).setup().get();
        mShadow = shadowOf(mActivity);
        mMapView = (MapView) mActivity.findViewById(R.id.bmapView);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the typed address in the search screen that the map opens on the city. */
    private void pickSearchedPlace() {
        // The next started-for-result activity taken here is expected to be the search screen,
        // launched with the city and address given in open().
        Intent search = mShadow.getNextStartedActivityForResult().intent;
        assertEquals("广州市", search.getStringExtra("city"));
        assertEquals("广州塔", search.getStringExtra("address"));
        SearchAddressActivity searchActivity = Robolectric.buildActivity(SearchAddressActivity.class, search).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) searchActivity.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowActivity shadowSearch = shadowOf(searchActivity);
        // The search activity's own result code and Intent are delivered to the map screen as if
        // the search had finished, and this is what places the marker.
        mShadow.receiveResult(search, shadowSearch.getResultCode(), shadowSearch.getResultIntent());
    }

    /**
     * Returns the text of the first Button among the map view's children, taken as the marker's
     * info window, or null when no such child exists, as during a drag.
     */
    private String infoWindowText() {
        for (int i = 0; i < mMapView.getChildCount(); i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof Button) {
                return ((Button) child).getText().toString();
            }
        }
        return null;
    }

    /**
     * Maps a coordinate to a pixel through the current projection, so a touch lands on the
     * intended point whatever zoom or centre the map has.
     */
    private Point screen(double latitude, double longitude) {
        return mMapView.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
    }

    /**
     * Down time and event time are the same and the meta state is 0. The order of calls (down, any
     * moves, up) decides whether the map sees a tap or a drag.
     */
    private void touch(int action, Point point) {
        long now = SystemClock.uptimeMillis();
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point.x, point.y, 0));
    }

    /**
     * Fires the select menu item and returns whatever result Intent the activity has set at that
     * moment.
     */
    private Intent select() {
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_select));
        return mShadow.getResultIntent();
    }

    @Test
    public void aSearchedPlaceSetsTheMarkerAndIsSelected() {
        // Before any place is picked, select must leave the activity open and show the refusal
        // toast.
        assertEquals("请在地图上选择地址", selectRefusal());
        pickSearchedPlace();
        assertEquals("广东省 广州市 " + TOWER_ADDRESS, infoWindowText());

        Intent result = select();
        assertEquals(Activity.RESULT_OK, mShadow.getResultCode());
        assertEquals(23.1064, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(113.3245, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(TOWER_ADDRESS, result.getStringExtra("address"));
    }

    /**
     * Fires select, asserts that the activity did not finish, and returns the latest toast text so
     * the caller can check the refusal message.
     */
    private String selectRefusal() {
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_select));
        assertFalse(mActivity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aTapADraggedMarkerOrAPlaceSetsThePointAndItsAddress() {
        pickSearchedPlace();

        // A tap away from any place: the point under it, its address from the reverse geocoder.
        Point tower = screen(23.1064, 113.3245);
        // Sixty pixels to the right of the tower is taken to be off any place. The tap should
        // therefore resolve to the tapped pixel itself.
        Point beside = new Point(tower.x + 60, tower.y);
        touch(MotionEvent.ACTION_DOWN, beside);
        touch(MotionEvent.ACTION_UP, beside);
        // Right after the tap, before the looper runs, select is still refused because the reverse
        // geocoder's address has not arrived yet.
        assertEquals("请在地图上选择地址", selectRefusal());
        ShadowLooper.idleMainLooper();
        Intent tapped = select();
        // The expected point is recomputed from the same pixel through the projection, so the
        // check holds at any zoom. Only longitude is compared.
        LatLng expected = mMapView.getMap().getProjection().fromScreenLocation(beside);
        assertEquals(expected.longitude, tapped.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(TOWER_ADDRESS, tapped.getStringExtra("address"));

        // The marker dragged back near the tower.
        Point dropped = new Point(tower.x + 25, tower.y + 25);
        touch(MotionEvent.ACTION_DOWN, beside);
        touch(MotionEvent.ACTION_MOVE, new Point(tower.x + 40, tower.y + 10));
        // While the move is in progress, the info window is expected to be gone.
        assertEquals(null, infoWindowText());
        // The drag ends at a different pixel from its last move, and the selected latitude must
        // follow the drop point.
        touch(MotionEvent.ACTION_UP, dropped);
        ShadowLooper.idleMainLooper();
        LatLng droppedAt = mMapView.getMap().getProjection().fromScreenLocation(dropped);
        assertEquals(droppedAt.latitude, select().getDoubleExtra("latitude", 0), 1e-9);
        // Near the tower the geocoder again gives the tower's address, so the window shows the
        // full province, city and address line.
        assertEquals("广东省 广州市 " + TOWER_ADDRESS, infoWindowText());

        // A tap on the tower itself: the place's own point.
        touch(MotionEvent.ACTION_DOWN, new Point(tower.x + 3, tower.y - 3));
        touch(MotionEvent.ACTION_UP, new Point(tower.x + 3, tower.y - 3));
        ShadowLooper.idleMainLooper();
        Intent place = select();
        assertEquals(23.1064, place.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(TOWER_ADDRESS, place.getStringExtra("address"));
    }

    @Test
    public void aPointWithoutAnAddressIsRefused() {
        // At sea, far from every place.
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(20.0, 116.0)));
        Point sea = screen(20.0, 116.0);
        touch(MotionEvent.ACTION_DOWN, sea);
        touch(MotionEvent.ACTION_UP, sea);
        ShadowLooper.idleMainLooper();
        // The failed lookup should show the failure toast and must not leave the progress dialog
        // showing.
        assertEquals("获取位置失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请在地图上选择地址", selectRefusal());
    }
}
