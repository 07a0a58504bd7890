/*
 * Collects a shipping address: a province and city chosen from a list loaded from the server, a
 * typed detail address and a map point from GpsActivity, all returned together as the activity
 * result. The province list is fetched into mProvinces on start, and tapping the city row opens
 * one reused SelectCell whose tag tells province mode from city mode. Choosing a province switches
 * the cell to that province's cities, and choosing a city closes it. The map step needs a city and
 * a typed address first, and submit needs the map point as well.
 */
package com.elrotro.freight.shipper.activity.inputAddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.shipper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputAddressActivity extends Activity implements SelectCell.OnSelectListener {

    /**
     * Tags 1 and 2 tell the SelectCell callbacks which list is open; 3 is the request code for
     * GpsActivity.
     */
    private static final int TAG_SELECT_TYPE_PROVINCE = 1;
    private static final int TAG_SELECT_TYPE_CITY = 2;
    private static final int TAG_MARK_GPS = 3;

    /**
     * Null until the province request returns an array; elements carry province_name and may carry
     * a cities array.
     */
    private JSONArray mProvinces;
    /**
     * Chosen positions from SelectCell, -1 while nothing is chosen; the city index returns to -1
     * whenever a province is chosen.
     */
    private int mSelectProvinceIndex;
    private int mSelectCityIndex;
    private View mCityLayout;
    private TextView mCityView;
    private LinearLayout mSelectLayout;
    private TextView mAddressView;
    private View mGpsLayout;
    private TextView mGpsView;
    private Button mSubmitButton;
    private SelectCell mSelectCell;
    private ProgressHUD mHud;
    private RequestHandle mProvinceRequestHandle;

    private String mSelectProvince;
    private String mSelectCity;

    private double mLatitude;
    private double mLongitude;
    /**
     * Address GpsActivity returned for the marked point, sent back as map_address beside the typed
     * address.
     */
    private String mMapAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_address);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }

        mSelectProvinceIndex = -1;
        mSelectCityIndex = -1;

        mCityLayout = findViewById(R.id.cityLayout);
        mCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a province is chosen, the province list opens. After that, the city list
                // of the chosen province opens, and Cancel there goes back to provinces. Without a
                // province list, as after a failed request, it is loaded again.
                if (mProvinces == null) {
                    loadProvinceList();
                } else if (mSelectProvinceIndex == -1) {
                    showProvinces(mSelectProvinceIndex);
                } else {
                    showCities(mSelectProvinceIndex, mSelectCityIndex);
                }
            }
        });
        mCityView = (TextView) findViewById(R.id.cityView);
        mSelectLayout = (LinearLayout) findViewById(R.id.selectLayout);
        mAddressView = (TextView) findViewById(R.id.addressView);
        mGpsLayout = findViewById(R.id.gpsLayout);
        mGpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks come first because GpsActivity uses the city and address to search
                // and to label the marker.
                String province = mSelectProvince;
                String city = mSelectCity;
                if (province == null || city == null) {
                    Toast.makeText(InputAddressActivity.this, "请先选择城市", Toast.LENGTH_LONG).show();
                    return;
                }

                String address = mAddressView.getText().toString();
                if (address == null || address.equals("")) {
                    Toast.makeText(InputAddressActivity.this, "请先输入详细地址", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(InputAddressActivity.this, GpsActivity.class);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("address", address);
                startActivityForResult(intent, TAG_MARK_GPS);
            }
        });
        mGpsView = (TextView) findViewById(R.id.gpsView);
        mSubmitButton = (Button) findViewById(R.id.submitButton);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String province = mSelectProvince;
                String city = mSelectCity;
                if (province == null || city == null) {
                    Toast.makeText(InputAddressActivity.this, "请选择城市", Toast.LENGTH_LONG).show();
                    return;
                }

                String address = mAddressView.getText().toString();
                if (address == null || address.equals("")) {
                    Toast.makeText(InputAddressActivity.this, "请输入详细地址", Toast.LENGTH_LONG).show();
                    return;
                }

                // Coordinates of 0 mean the map step has not returned a point yet.
                if (mLatitude == 0 || mLongitude == 0) {
                    Toast.makeText(InputAddressActivity.this, "请在地图上标注详细位置", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("province", mSelectProvince);
                intent.putExtra("city", mSelectCity);
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("address", address);
                intent.putExtra("map_address", mMapAddress);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Loads provinces at once; the list is shown only when the city row is tapped.
        loadProvinceList();
    }

    @Override
    protected void onDestroy() {
        // Requests are started with this activity as context, and the same activity is passed to
        // cancel here before the HUD closes.
        NetworkClient.shareInstance().cancel(this);
        dismissHUD();

        super.onDestroy();
    }

    private void loadProvinceList() {
        // An earlier province request is canceled so only the newest one can fill mProvinces; its
        // handle is kept for the next cancel.
        mHud = ProgressHUD.show(this, "请稍候...", false, false, null);
        cancelProvinceRequest();
        RequestParams params = new RequestParams();
        mProvinceRequestHandle = NetworkClient.shareInstance().get(
                this, "https://api.shipper.example/freight/", "dic/province", params, new FreightResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dismissHUD();
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        mProvinces = response;

                        dismissHUD();
                    }

                    @Override
                    public void onFailure(ServerError serverError) {
                        // Shows the server's message and leaves mProvinces as it was.
                        Toast.makeText(InputAddressActivity.this, serverError.getErrorMsg(), Toast.LENGTH_LONG).show();

                        dismissHUD();
                    }
                });
    }

    private void cancelProvinceRequest() {
        if (mProvinceRequestHandle != null) {
            mProvinceRequestHandle.cancel(true);
            mProvinceRequestHandle = null;
        }
    }

    private void dismissHUD() {
        if (mHud != null) {
            mHud.dismiss();
            mHud = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The up button finishes without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the cell once, after clearing the layout, so both lists share one view that starts
     * hidden.
     */
    private void initSelectCell() {
        if (mSelectCell == null) {
            mSelectLayout.removeAllViews();

            mSelectCell = (SelectCell) LayoutInflater.from(this).inflate(R.layout.select_cell, null);
            mSelectCell.setVisibility(View.GONE);
            mSelectLayout.addView(mSelectCell);
        }
    }

    private void showProvinces(int selectedProvinceIndex) {
        initSelectCell();

        List<String> items = new ArrayList<String>();
        String title = "全国";

        // Non-object entries are skipped, and the title is a fixed label.
        int len = mProvinces.length();
        JSONObject province;
        for (int i = 0; i < len; ++i) {
            province = mProvinces.optJSONObject(i);
            if (province != null) {
                items.add(province.optString("province_name"));
            }
        }

        mSelectCell.setData(title, items, selectedProvinceIndex, TAG_SELECT_TYPE_PROVINCE, this);
        mSelectCell.setVisibility(View.VISIBLE);
    }

    private void showCities(int selectedProvinceIndex, int selectedCityIndex) {
        initSelectCell();

        // Callers pass an index here only after a province has been chosen.
        JSONObject province = mProvinces.optJSONObject(selectedProvinceIndex);
        JSONArray cities = province.optJSONArray("cities");
        List<String> items = new ArrayList<String>();
        String title = province.optString("province_name");

        // A province without a cities array offers its own name as the only city; choosing item 0
        // of that one-item list sets mSelectCity to the province name.
        if (cities == null) {
            items.add(title);
        } else {
            int len = cities.length();
            JSONObject city;
            for (int i = 0; i < len; ++i) {
                city = cities.optJSONObject(i);
                if (city != null) {
                    items.add(city.optString("city_name"));
                }
            }
        }

        mSelectCell.setData(title, items, selectedCityIndex, TAG_SELECT_TYPE_CITY, this);
        mSelectCell.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(int tag, SelectCell cell) {
        // Cancel hides the province list, but from the city list it goes back to provinces with
        // the current province marked.
        if (tag == TAG_SELECT_TYPE_PROVINCE) {
            cell.setVisibility(View.GONE);
        } else if (tag == TAG_SELECT_TYPE_CITY) {
            showProvinces(mSelectProvinceIndex);
        }
    }

    @Override
    public void onSubmit(int tag, SelectCell cell) {

    }

    @Override
    public void onClick(int tag, SelectCell cell, int pos, String value) {
        if (tag == TAG_SELECT_TYPE_PROVINCE) {
            // Choosing a province resets the city and opens its city list, so no city of another
            // province stays chosen.
            mSelectProvinceIndex = pos;
            mSelectProvince = value;
            mSelectCityIndex = -1;
            mSelectCity = null;
            mCityView.setText(null);
            showCities(mSelectProvinceIndex, mSelectCityIndex);
        } else if (tag == TAG_SELECT_TYPE_CITY) {
            // A city choice ends selection: it is stored, shown in the city row, and the cell is
            // hidden.
            mSelectCityIndex = pos;
            mSelectCity = value;
            mCityView.setText(value);
            cell.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass.
        if (requestCode == TAG_MARK_GPS) {
            if (resultCode == RESULT_OK) {
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                String address = data.getStringExtra("address");

                // An OK result stores the point and its map address and shows that address; a
                // cancel keeps the earlier point.
                mLatitude = latitude;
                mLongitude = longitude;
                mMapAddress = address;

                mGpsView.setText(mMapAddress);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
