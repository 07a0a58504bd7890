package com.elrotro.freight.network;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands each outcome of a loopj request to a FreightResponseHandler: a JSON body by its type, and
 * every failure as a ServerError with the body's error_msg, or a message naming the HTTP status.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {

    private FreightResponseHandler mHandler;

    public JsonResponseHandler(FreightResponseHandler handler) {
        mHandler = handler;
        // A body that is no JSON reaches onSuccess(String) or onFailure(String) instead of failing
        // inside loopj.
        setUseRFC5179CompatibilityMode(false);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        mHandler.onSuccess(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        mHandler.onSuccess(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        mHandler.onFailure(statusError(statusCode));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        String errorMsg = errorResponse == null ? "" : errorResponse.optString("error_msg");
        mHandler.onFailure(errorMsg.equals("") ? statusError(statusCode) : new ServerError(errorMsg));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        mHandler.onFailure(statusError(statusCode));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        mHandler.onFailure(statusError(statusCode));
    }

    private static ServerError statusError(int statusCode) {
        return new ServerError(statusCode == 0 ? "网络连接失败" : String.format("服务器错误（HTTP %d）", statusCode));
    }
}
