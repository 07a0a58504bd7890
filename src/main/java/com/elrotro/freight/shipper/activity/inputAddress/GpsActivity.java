/*
 * Lets the user pick one point on a map together with its address, and hands back latitude,
 * longitude and address as the activity result. On start it searches the caller's city as a POI
 * keyword, centers the map on the first hit and opens SearchAddressActivity; a point picked there
 * is marked with the address it returns. Tapping the map or a POI, or dragging the marker, moves
 * the single marker and clears the address until a reverse geocode fills it in and labels it in an
 * info window. mLatitude, mLongitude and mResultAddress hold that selection, and the select menu
 * item returns it only once all three are set.
 */
package com.elrotro.freight.shipper.activity.inputAddress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.umeng.analytics.MobclickAgent;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.shipper.R;

public class GpsActivity extends Activity implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {

    /**
     * Page name given to the analytics page start and end calls in onResume and onPause.
     */
    private static final String TAG_ACTIVITY = "GpsActivity";
    /**
     * Request code for SearchAddressActivity; onActivityResult acts on no other code.
     */
    private static final int REQUEST_SEARCH_ADDRESS = 1;

    private String mProvince;
    private String mCity;
    /**
     * Starts as the caller's address and is replaced by any query submitted in the search box; it
     * is sent to SearchAddressActivity as the starting text.
     */
    private String mSearchAddress;
    private SearchView mSearchView;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    BitmapDescriptor mMarkerIcon;
    /**
     * The single marker on the map; both addMarker overloads remove it before adding a new one.
     */
    private Marker mMarker;
    private InfoWindow mInfoWindow;
    /**
     * One HUD reference shared by the city search and the reverse geocodes; the result callbacks
     * close it through dismissHUD.
     */
    private ProgressHUD mHud;
    private PoiSearch mPoiSearch = null;
    private GeoCoder mGeoCoder;

    /**
     * Current selection; onOptionsItemSelected treats a coordinate of exactly 0 as unset.
     */
    private double mLatitude;
    private double mLongitude;
    private String mResultAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);

        mMarkerIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);

        Intent intent = getIntent();
        mProvince = intent.getStringExtra("province");
        mCity = intent.getStringExtra("city");
        mSearchAddress = intent.getStringExtra("address");

        mMapView = (MapView) findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();

        // Zoom 14 is set first; the later city and search updates only set the center.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);

        // Markers are draggable because addMarker builds them that way, and only the current
        // marker is handled.
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {

            }

            public void onMarkerDragEnd(Marker marker) {
                if (marker == mMarker) {
                    // The dropped position becomes the selection, and its address is requested
                    // again below.
                    mLatitude = marker.getPosition().latitude;
                    mLongitude = marker.getPosition().longitude;

                    mResultAddress = null;

                    mHud = ProgressHUD.show(GpsActivity.this, "正在获取位置...", false, false, null);
                    ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(marker.getPosition());
                    mGeoCoder.reverseGeoCode(option);
                }

            }
            public void onMarkerDragStart(Marker marker) {

                if (marker == mMarker) {
                    mBaiduMap.hideInfoWindow();
                }
            }
        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // A plain tap moves the marker there, and addMarker starts the reverse geocode for
                // it.
                mLatitude = point.latitude;
                mLongitude = point.longitude;
                mResultAddress = null;
                addMarker(point);
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // A POI tap uses the POI's position only; addMarker clears the address and
                // geocodes it, so the POI's own name is not used.
                mLatitude = poi.getPosition().latitude;
                mLongitude = poi.getPosition().longitude;
                addMarker(poi.getPosition());

                return false;
            }
        });

        // Stays up until onGetPoiResult, which closes it on success and on failure alike.
        mHud = ProgressHUD.show(this, "正在定位城市...", false, false, null);

        // 初始化搜索
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        PoiCitySearchOption option = new PoiCitySearchOption();

        // The city name serves as both the search region and the keyword, page 0, so the first hit
        // gives a point inside the city to center on.
        option.city(mCity);
        option.keyword(mCity);
        option.pageNum(0);
        mPoiSearch.searchInCity(option);

        // 位置搜索
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);

        // 搜索框
        mSearchView = (SearchView) findViewById(R.id.searchAddressView);
        // A submitted query is not searched here; it reopens SearchAddressActivity with the query
        // as the address.
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchAddress = query;
                openSearchAddressActivity();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        mSearchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the Home key the current text is set again with submit on, which runs
                // onQueryTextSubmit and opens the search activity.
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    mSearchView.setQuery("" + mSearchView.getQuery(), true);
                }

                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The search objects are released before the map view, and the icon is released after it,
        // since markers may still use the icon. An open HUD is closed first, with its window.
        dismissHUD();
        mPoiSearch.destroy();
        mGeoCoder.destroy();
        mBaiduMap = null;
        mMapView.onDestroy();
        mMapView = null;

        if (mMarkerIcon != null) {
            mMarkerIcon.recycle();
            mMarkerIcon = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The map view gets the lifecycle call before the superclass does; onResume follows the
        // same order.
        mMapView.onPause();

        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG_ACTIVITY);
    }

    @Override
    protected void onResume() {
        mMapView.onResume();

        super.onResume();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG_ACTIVITY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_position, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.action_select) {
            // All three parts must be set, so a point whose reverse geocode is still pending or
            // has failed brings up the toast instead of returning.
            if (mLatitude == 0 || mLongitude == 0 || mResultAddress == null) {
                Toast.makeText(this, "请在地图上选择地址", Toast.LENGTH_LONG).show();
            } else {
                // InputAddressActivity reads these same three keys back.
                Intent intent = new Intent();
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("address", mResultAddress);

                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        Toast.makeText(this, "detail" ,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // Only the first POI is used, and only to move the map; the address search then opens with
        // the city and the caller's address.
        if(result.error == SearchResult.ERRORNO.NO_ERROR){
            LatLng ll = result.getAllPoi().get(0).location;
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);

            openSearchAddressActivity();
        }else{
            Toast.makeText(this, "定位城市失败" ,Toast.LENGTH_LONG).show();
        }

        dismissHUD();
    }

    /**
     * Used after the city is located and on each submitted query; the answer arrives in
     * onActivityResult.
     */
    private void openSearchAddressActivity() {
        Intent intent = new Intent(this, SearchAddressActivity.class);
        intent.putExtra("city", mCity);
        intent.putExtra("address", mSearchAddress);
        startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);
    }

    private void dismissHUD() {
        if (mHud != null) {
            mHud.dismiss();
            mHud = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result changes anything; a canceled search leaves the map and selection as
        // they were.
        if (requestCode == REQUEST_SEARCH_ADDRESS) {
            if (resultCode == RESULT_OK) {
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                String address = data.getStringExtra("address");

                LatLng ll = new LatLng(latitude, longitude);

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                // Centers at once without animation, then stores the returned point and address as
                // the selection.
                mBaiduMap.setMapStatus(u);

                mLatitude = latitude;
                mLongitude = longitude;
                mResultAddress = address;

                // This overload uses the returned address directly, so no reverse geocode runs.
                addMarker(ll, address);
            }
        }
    }

    /**
     * Replaces the marker and labels it with an address already known; the selection fields are
     * left to the caller.
     */
    private void addMarker(LatLng ll, String address) {
        if (mMarker != null) {
            mMarker.remove();
        }

        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions oo = new MarkerOptions().position(ll).icon(mMarkerIcon).zIndex(9).draggable(true);
        mMarker = (Marker) mBaiduMap.addOverlay(oo);
        showInfoWindow(ll, address);
    }

    /**
     * Replaces the marker, makes ll the selection with no address and starts a reverse geocode;
     * the HUD stays up until onGetReverseGeoCodeResult.
     */
    private void addMarker(LatLng ll) {
        if (mMarker != null) {
            mMarker.remove();
        }

        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions oo = new MarkerOptions().position(ll).icon(mMarkerIcon).zIndex(9).draggable(true);
        mMarker = (Marker) mBaiduMap.addOverlay(oo);
        mLatitude = ll.latitude;
        mLongitude = ll.longitude;
        mResultAddress = null;

        mHud = ProgressHUD.show(GpsActivity.this, "正在获取位置...", false, false, null);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(ll);
        mGeoCoder.reverseGeoCode(option);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // This replaces the address cleared by addMarker or by a drag. Select works again only
        // after this point, and not at all for a point without an address.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // The label is placed at the location the geocoder returns.
            mResultAddress = result.getAddress();

            showInfoWindow(result.getLocation(), mResultAddress);
        } else {
            // On failure the label is hidden and mResultAddress stays null, so select keeps
            // refusing this point.
            mBaiduMap.hideInfoWindow();
            Toast.makeText(this, "获取位置失败", Toast.LENGTH_LONG).show();
        }

        dismissHUD();
    }

    /**
     * Labels a button with province, city and address and shows it as the map's info window.
     */
    private void showInfoWindow(LatLng ll, String address) {
        Button button = new Button(getApplicationContext());
        button.setText(mProvince + " " + mCity + " " + address);

        // The anchor is moved 60 screen pixels up and converted back to map coordinates; a point
        // drawn at screen (200, 500) gets its window at the map position under (200, 440), so the
        // distance on the map changes with zoom.
        Point p = mBaiduMap.getProjection().toScreenLocation(ll);
        p.y -= 60;
        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

        mInfoWindow = new InfoWindow(button, llInfo, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
            }
        });

        mBaiduMap.showInfoWindow(mInfoWindow);
    }
}
