/*
 * Caches the truck model list as a JSON array, kept both in memory and in a private preferences
 * file under the key "json". The first getInstance call builds the single instance and loads the
 * stored text. If nothing usable is stored, it fetches the list from the server; on success the
 * response replaces the array, is written back and the data is marked ready. getModels returns an
 * empty array until one of these loads has succeeded.
 */
package com.elrotro.freight.dic;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TruckModel {

    /**
     * Name of the preferences file that loadData reads and saveData writes.
     */
    private static final String PreferencesTruckModel = "truck_model";

    private static TruckModel mInstance;

    private Context mContext;

    private JSONArray mModelArray;

    /**
     * Set once mModelArray holds a parsed or fetched array; getModels checks it before handing the
     * array out.
     */
    private boolean mIsReady;

    private RequestHandle mModelRequest;

    /**
     * Guards reload so a call made while a request is in flight starts nothing; success and
     * failure both clear it.
     */
    private boolean mIsReading;

    private TruckModel(Context context){
        mContext = context.getApplicationContext();
        mIsReady = false;
    }

    /**
     * The context is used only on the first call, where its application context is kept; later
     * calls return the existing instance whatever context they pass.
     */
    public static TruckModel getInstance(Context context){
        if (mInstance == null){
            synchronized (TruckModel.class){
                if (mInstance == null){
                    mInstance = new TruckModel(context);
                    mInstance.loadData();
                }
            }
        }
        return mInstance;
    }

    private void loadData(){
        SharedPreferences preferences = mContext.getSharedPreferences(PreferencesTruckModel, Context.MODE_PRIVATE);
        String jsonString = preferences.getString("json", "");
        // Only stored text that begins with a bracket is parsed, so a missing value goes straight
        // to a network reload.
        if (jsonString.startsWith("[")){
            try {
                // Malformed text throws JSONException and leaves mIsReady false, so the fetch
                // below still runs.
                mModelArray = (JSONArray) new JSONTokener(jsonString).nextValue();
                mIsReady = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!mIsReady){
            reload();
        }
    }

    private void saveData(){
        String jsonString = mModelArray.toString();
        SharedPreferences preferences = mContext.getSharedPreferences(PreferencesTruckModel, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("json", jsonString);
        editor.commit();
    }

    public void reload(){
        if (!mIsReading) {
            mIsReading = true;
            if (mModelRequest != null) {
                // Cancels and drops any earlier request handle before a new request is issued.
                mModelRequest.cancel(true);
                mModelRequest = null;
            }
            mModelRequest = NetworkClient.shareInstance()
                    .get(null, NetworkClient.commonBaseUrl, "dic/truck_model", null, new FreightResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject response) {

                        }

                        @Override
                        public void onSuccess(JSONArray response) {
                            // The server's array replaces the cache and is saved before the ready
                            // flag is set.
                            mModelArray = response;
                            saveData();
                            mIsReady = true;
                            mIsReading = false;
                        }

                        @Override
                        public void onFailure(ServerError serverError) {
                            mIsReading = false;
                            Toast.makeText(mContext, serverError.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    public void cancel(){
        if (mModelRequest != null){
            mModelRequest.cancel(true);
            mModelRequest = null;
        }
    }

    public JSONArray getModels(){
        // Before data is ready, callers get a fresh empty array rather than null.
        return mIsReady ? mModelArray : new JSONArray();
    }

}
