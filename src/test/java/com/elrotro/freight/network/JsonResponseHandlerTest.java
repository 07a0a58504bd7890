package com.elrotro.freight.network;

import com.elrotro.freight.Waiter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseHandlerTest {

    private String mOutcome;

    private String fetch(String url) {
        mOutcome = null;
        NetworkClient.shareInstance().get(null, url, null, new FreightResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                mOutcome = "object";
            }

            @Override
            public void onSuccess(JSONArray response) {
                mOutcome = "array";
            }

            @Override
            public void onFailure(ServerError serverError) {
                mOutcome = serverError.getErrorMsg();
            }
        });
        Waiter.until(() -> mOutcome != null);
        return mOutcome;
    }

    @Test
    public void failuresReachOnFailureWithTheServersMessageOrTheStatus() {
        assertEquals("手机号或密码错误", fetch(NetworkClient.shipperBaseUrl + "login?mobile=1&password=2"));
        assertEquals("服务器错误（HTTP 404）", fetch("http://api.freight-app.example/files/missing.png"));
    }
}
