package com.inet.lib.json;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the host server's JSON reader and writer, done by Gson on the objects' fields.
 */
public class Json {

    private final Gson gson = new Gson();

    public <T> T fromJson(InputStream in, Class<T> type) {
        return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
