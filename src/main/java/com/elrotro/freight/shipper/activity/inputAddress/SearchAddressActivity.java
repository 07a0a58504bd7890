/*
 * Searches places by keyword in one city with the map search service and lists the matches. The
 * city and the first keyword come from the intent, and the first search starts at once. Each
 * further search is started by submitting the search field. Answers arrive through onGetPoiResult
 * and replace the list. Tapping a row returns that place's coordinates and address to the caller
 * and closes the screen.
 */
package com.elrotro.freight.shipper.activity.inputAddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.elrotro.freight.shipper.R;

/**
 * Searches the "city" extra for the "address" extra and for each new query. A tapped place comes
 * back with RESULT_OK as "latitude", "longitude" and "address".
 */
public class SearchAddressActivity extends Activity implements OnGetPoiSearchResultListener {

    /**
     * Set once from the intent; every search, including those typed later, stays within this city.
     */
    private String mCity;
    private PoiSearch mPoiSearch;
    private ArrayAdapter<PoiInfo> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);

        mCity = getIntent().getStringExtra("city");
        String address = getIntent().getStringExtra("address");

        // The search object lives as long as the activity and is released in onDestroy.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // The custom getView fills both the name and the address views. The plain ArrayAdapter
        // would only put each item's toString() into titleView.
        mAdapter = new ArrayAdapter<PoiInfo>(this, R.layout.search_address_item, R.id.titleView) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                PoiInfo place = getItem(position);
                ((TextView) view.findViewById(R.id.titleView)).setText(place.name);
                ((TextView) view.findViewById(R.id.addressView)).setText(place.address);
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo place = mAdapter.getItem(position);
                Intent intent = new Intent();
                // Latitude and longitude go back as doubles; the caller must read them with
                // getDoubleExtra.
                intent.putExtra("latitude", place.location.latitude);
                intent.putExtra("longitude", place.location.longitude);
                intent.putExtra("address", place.address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSubmitButtonEnabled(true);
        // Only pre-fills the field; false does not submit, so the first search is the explicit
        // call below.
        searchView.setQuery(address, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false with no search means typing alone triggers nothing; only a
                // submit runs a query.
                return false;
            }
        });

        search(address);
    }

    @Override
    protected void onDestroy() {
        mPoiSearch.destroy();
        super.onDestroy();
    }

    private void search(String address) {
        // A null keyword becomes "". pageNum(0) asks for the first page only, and no later page is
        // requested.
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity).keyword(address == null ? "" : address).pageNum(0));
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // Clears first, so the list only ever shows the latest answer, and on error it stays empty
        // beside the toast.
        mAdapter.clear();
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            mAdapter.addAll(result.getAllPoi());
        } else {
            Toast.makeText(this, "没有找到相关地址", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }
}
