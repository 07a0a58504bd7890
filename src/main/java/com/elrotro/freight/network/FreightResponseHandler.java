package com.elrotro.freight.network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the outcome of one request to the server: a JSON object, a JSON array, or an error.
 */
public interface FreightResponseHandler {

    void onSuccess(JSONObject response);

    void onSuccess(JSONArray response);

    void onFailure(ServerError serverError);
}
