/*
 * Checks the place search screen, which starts with a city and a query and lists PoiInfo hits read
 * back by name. Each new SearchView submission searches the same city again, and tapping a hit
 * returns its coordinates and address. The main looper is idled after every search, so the results
 * reach the list before the asserts.
 */
package com.elrotro.freight.shipper.activity.inputAddress;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elrotro.freight.shipper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAddressActivityTest {

    /**
     * Reads the name of each PoiInfo in the adapter, in list order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((PoiInfo) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    @Test
    public void searchesTheCityAgainOnEachQueryAndReturnsTheTappedPlace() {
        Intent intent = new Intent().putExtra("city", "广州市").putExtra("address", "广州");
        SearchAddressActivity activity = Robolectric.buildActivity(SearchAddressActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(List.of("广州市", "广州塔", "广州南站"), names(list));

        SearchView searchView = (SearchView) activity.findViewById(R.id.searchView);
        // Passing true submits the query rather than only setting the text. A query with no hits
        // should show a toast and empty the list.
        searchView.setQuery("西湖", true);
        ShadowLooper.idleMainLooper();
        assertEquals("没有找到相关地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());

        searchView.setQuery("海珠区", true);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("广州塔"), names(list));
        // Tapping the only hit should set RESULT_OK with that place's latitude, longitude and full
        // address.
        list.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(23.1064, shadow.getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(113.3245, shadow.getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("广州市海珠区阅江西路222号", shadow.getResultIntent().getStringExtra("address"));
    }
}
