package com.fenvezo.union.core;

import org.json.JSONObject;

/**
 * The material of one loaded ad as the server sent it.
 */
public class NativeMaterial {
    private JSONObject data = new JSONObject();

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
