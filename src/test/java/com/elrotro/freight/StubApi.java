package com.elrotro.freight;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONTokener;

/** Calls the stand-in server directly, as the driver app or a look at the server's data would. */
public final class StubApi {

    public static Object call(String method, String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.freight-app.example/" + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return new JSONTokener(body.toString(StandardCharsets.UTF_8.name())).nextValue();
    }
}
