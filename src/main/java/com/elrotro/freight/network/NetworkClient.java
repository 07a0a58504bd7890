/*
 * Shared HTTP helper around one AsyncHttpClient, created on the first shareInstance call. Both get
 * and post accept either a base URL plus a relative path, joined with no separator, or a full URL.
 * They then add the device's mac and device_id to the parameters, add agent_id only when the
 * caller has not set one, and wrap the caller's handler in JsonResponseHandler before sending.
 */
package com.elrotro.freight.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.utils.AppUtils;

public class NetworkClient {

    private static NetworkClient mClient;
    protected AsyncHttpClient mHttpClient;

    // Base Url
    public static final String commonBaseUrl = "https://api.freight-app.example/freight/";
    public static final String shipperBaseUrl = "https://api.freight-app.example/shipper/";
    public static final String driverBaseUrl = "https://api.freight-app.example/driver/";

    private NetworkClient(){
        mHttpClient = new AsyncHttpClient();
    }

    public static NetworkClient shareInstance(){
        if (mClient == null){
            synchronized (NetworkClient.class){
                if (mClient == null){
                    mClient = new NetworkClient();
                }
            }
        }
        return mClient;
    }

    public RequestHandle get(Context context, String baseUrl, String relativeUrl, RequestParams params, FreightResponseHandler responseHandler){
        // For example, commonBaseUrl with "dic/truck_model" gives the freight base followed
        // directly by that path, so each base URL must end with a slash.
        return get(context, String.format("%s%s", baseUrl, relativeUrl), params, responseHandler);
    }

    public RequestHandle get(Context context, String url, RequestParams params, FreightResponseHandler responseHandler) {

        // A null params is replaced with an empty set so the device fields can still be added.
        if (params == null){
            params = new RequestParams();
        }
        params.put("mac", AppUtils.getMac());
        params.put("device_id", AppUtils.getDeviceId());
        // A caller may supply its own agent id, but mac and device_id are always overwritten.
        if (!params.has("agent_id")){
            params.put("agent_id", AppUtils.getAgentId());
        }

        return mHttpClient.get(context, url, params, new JsonResponseHandler(responseHandler));
    }

    public RequestHandle post(Context context, String baseUrl, String relativeUrl, RequestParams params, FreightResponseHandler responseHandler){
        return post(context, String.format("%s%s", baseUrl, relativeUrl), params, responseHandler);
    }

    public RequestHandle post(Context context, String url, RequestParams params, FreightResponseHandler responseHandler) {

        if (params == null){
            params = new RequestParams();
        }
        params.put("mac", AppUtils.getMac());
        params.put("device_id", AppUtils.getDeviceId());
        if (!params.has("agent_id")){
            params.put("agent_id", AppUtils.getAgentId());
        }

        return mHttpClient.post(context, url, params, new JsonResponseHandler(responseHandler));
    }

    public void cancel(Context context){
        // Cancels every request started with this context, interrupting any that are running.
        mHttpClient.cancelRequests(context, true);
    }

}
