package com.elrotro.freight;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONTokener;

/** Calls the stand-in server directly, as the driver app or a look at the server's data would. */
public final class StubApi {

    /** Publishes for the user: split weight 0 makes one order, else a group. Gives the new orders. */
    public static JSONArray publish(String userId, String weight, String splitWeight) throws Exception {
        return (JSONArray) call("POST", "shipper/pub_task", "user_id", userId, "from_province", "广东省", "from_city", "广州市",
                "from_addr", "天河路1号", "to_province", "上海市", "to_city", "上海市", "to_addr", "外滩1号", "goods", "钢材",
                "weight", weight, "size", "3", "charge_unit", "0", "price", "100", "split", splitWeight.equals("0") ? "0" : "1",
                "split_weight", splitWeight, "load_time", "明天", "load_pay", "50");
    }

    /** The shipper's action on one order, as TaskActionBar posts it. */
    public static Object act(String userId, String taskId, int actionId) throws Exception {
        return call("POST", "shipper/batch_process_task", "user_id", userId, "task_ids", "0," + taskId, "action_id", String.valueOf(actionId));
    }

    public static Object call(String method, String path, String... fields) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(fields[i]).append("=").append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.freight-app.example/" + path + query).openConnection();
        connection.setRequestMethod(method);
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return new JSONTokener(body.toString(StandardCharsets.UTF_8.name())).nextValue();
    }
}
