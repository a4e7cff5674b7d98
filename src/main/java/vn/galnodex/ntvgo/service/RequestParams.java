package vn.galnodex.ntvgo.service;

import java.util.concurrent.ConcurrentHashMap;

/** The parameters of one ApiClient request; a null value is left out. */
public class RequestParams {
    private final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public ConcurrentHashMap<String, String> getParams() {
        return params;
    }
}
