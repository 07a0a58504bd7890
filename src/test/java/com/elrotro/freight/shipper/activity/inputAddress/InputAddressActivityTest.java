/*
 * Walks the address-entry screen through its city picker, its validation toasts, the hand-off to
 * the map and its final result under Robolectric. The city picker is a two-level list. The title
 * shows the current level, items() reads the adapter as strings, tapItem clicks a row by its text,
 * and the dialog's cancel button steps back a level. Each test starts only after the province load
 * has finished, which open() waits for by polling until the latest dialog is no longer showing.
 */
package com.elrotro.freight.shipper.activity.inputAddress;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotro.freight.Waiter;
import com.elrotro.freight.shipper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputAddressActivityTest {

    private InputAddressActivity mActivity;

    @Before
    public void open() {
        mActivity = Robolectric.buildActivity(InputAddressActivity.class).setup().get();
        // Waiter.until polls the condition until it holds. Provinces are expected to load behind a
        // dialog, so the picker can only be checked after it closes.
        Waiter.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.tv_title)).getText().toString();
    }

    private List<String> items() {
        ListView list = (ListView) mActivity.findViewById(R.id.listView);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add((String) list.getItemAtPosition(i));
        }
        return items;
    }

    /**
     * The value must be in the list, because the position comes straight from indexOf.
     */
    private void tapItem(String value) {
        ListView list = (ListView) mActivity.findViewById(R.id.listView);
        int position = items().indexOf(value);
        list.performItemClick(null, position, position);
    }

    /**
     * Clicks a view and returns the latest toast, so each validation step can be checked by its
     * message alone.
     */
    private String toastAfter(int viewId) {
        mActivity.findViewById(viewId).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void picksACityAndAMapPointAndReturnsTheAddress() {
        // Submit checks the city before the address, and the map row also asks for the city first.
        // Once a city is set, both ask for the detailed address instead.
        assertEquals("请选择城市", toastAfter(R.id.submitButton));
        assertEquals("请先选择城市", toastAfter(R.id.gpsLayout));

        mActivity.findViewById(R.id.cityLayout).performClick();
        assertEquals("全国", title());
        assertEquals(List.of("广东省", "浙江省", "上海市"), items());
        tapItem("广东省");
        assertEquals("广东省", title());
        assertEquals(List.of("广州市", "深圳市"), items());
        // Cancel at the city level goes back to the province list instead of closing the dialog.
        mActivity.findViewById(R.id.btn_dialog_cancel).performClick();
        assertEquals("全国", title());
        tapItem("广东省");
        tapItem("广州市");
        assertEquals("广州市", ((TextView) mActivity.findViewById(R.id.cityView)).getText().toString());
        // After a city is chosen, the first child of the select layout is expected to be hidden.
        assertEquals(View.GONE, ((ViewGroup) mActivity.findViewById(R.id.selectLayout)).getChildAt(0).getVisibility());

        assertEquals("请输入详细地址", toastAfter(R.id.submitButton));
        assertEquals("请先输入详细地址", toastAfter(R.id.gpsLayout));
        ((TextView) mActivity.findViewById(R.id.addressView)).setText("广州塔");
        // With city and address set, submit still refuses until a map point has been returned.
        assertEquals("请在地图上标注详细位置", toastAfter(R.id.submitButton));

        ShadowActivity shadow = shadowOf(mActivity);
        mActivity.findViewById(R.id.gpsLayout).performClick();
        Intent gps = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GpsActivity.class.getName(), gps.getComponent().getClassName());
        assertEquals("广东省", gps.getStringExtra("province"));
        assertEquals("广州市", gps.getStringExtra("city"));
        assertEquals("广州塔", gps.getStringExtra("address"));
        // The map screen's reply is faked with coordinates and a geocoded address. That address is
        // expected in gpsView and later as map_address, while the typed address stays under
        // address.
        shadow.receiveResult(gps, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 23.1064).putExtra("longitude", 113.3245).putExtra("address", "广州市海珠区阅江西路222号"));
        assertEquals("广州市海珠区阅江西路222号", ((TextView) mActivity.findViewById(R.id.gpsView)).getText().toString());

        mActivity.findViewById(R.id.submitButton).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("广东省", result.getStringExtra("province"));
        assertEquals("广州市", result.getStringExtra("city"));
        assertEquals("广州塔", result.getStringExtra("address"));
        assertEquals(23.1064, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(113.3245, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("广州市海珠区阅江西路222号", result.getStringExtra("map_address"));
    }

    @Test
    public void aProvinceWithoutCitiesOffersItself() {
        // A province without cities lists itself as its only city, so the same name is tapped
        // again at the second level.
        mActivity.findViewById(R.id.cityLayout).performClick();
        tapItem("上海市");
        assertEquals(List.of("上海市"), items());
        tapItem("上海市");
        assertEquals("上海市", ((TextView) mActivity.findViewById(R.id.cityView)).getText().toString());
    }

    @Test
    public void anotherProvinceLeftWithoutACityClearsTheCity() {
        // A city is chosen, then the picker is reopened and cancelled back to provinces. Picking
        // another province and cancelling out twice without a city must leave the city empty, so
        // submit asks for a city again.
        mActivity.findViewById(R.id.cityLayout).performClick();
        tapItem("广东省");
        tapItem("广州市");
        mActivity.findViewById(R.id.cityLayout).performClick();
        mActivity.findViewById(R.id.btn_dialog_cancel).performClick();
        tapItem("浙江省");
        mActivity.findViewById(R.id.btn_dialog_cancel).performClick();
        mActivity.findViewById(R.id.btn_dialog_cancel).performClick();
        assertEquals("", ((TextView) mActivity.findViewById(R.id.cityView)).getText().toString());
        ((TextView) mActivity.findViewById(R.id.addressView)).setText("西湖");
        assertEquals("请选择城市", toastAfter(R.id.submitButton));
    }

    @Test
    public void theCityRowBeforeTheProvincesHaveComeLoadsThem() {
        // Only create() runs here, so the provinces may not have loaded yet. The first tap on the
        // city row is expected to start loading them, and the second tap, after the wait, to list
        // them.
        mActivity = Robolectric.buildActivity(InputAddressActivity.class).create().get();
        mActivity.findViewById(R.id.cityLayout).performClick();
        Waiter.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        mActivity.findViewById(R.id.cityLayout).performClick();
        assertEquals(List.of("广东省", "浙江省", "上海市"), items());
    }
}
