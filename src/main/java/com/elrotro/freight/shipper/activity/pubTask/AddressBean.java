/*
 * Holds one picked place, read once from a Bundle, and exposes its parts plus a space-joined
 * display string; the fields are never changed after construction.
 */
package com.elrotro.freight.shipper.activity.pubTask;

import android.os.Bundle;

public class AddressBean {
    private String province, city, address, mapAddress;
    private double latitude, longitude;

    /**
     * A missing string key leaves its field null, and a missing double gives 0.0, following
     * Bundle's getters; the keys must match those the passed Bundle carries.
     */
    public AddressBean(Bundle bundle) {
        province = bundle.getString("province");
        city = bundle.getString("city");
        address = bundle.getString("address");
        mapAddress = bundle.getString("map_address");
        latitude = bundle.getDouble("latitude");
        longitude = bundle.getDouble("longitude");
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Joins province, city and address with single spaces, so "A", "B" and "C" give "A B C"; a
     * null part appears as the text "null".
     */
    public String getFullAddress() {
        return new StringBuilder(String.valueOf(province)).append(" ").append(city).append(" ").append(address).toString();
    }

    public String getMapAddress() {
        return mapAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
