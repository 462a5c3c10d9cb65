/*
 * Receives a key, its Response, and a JSON object that may be null.
 */
package com.cloud.sdk.storage;

import com.cloud.sdk.http.Response;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(String key, Response resp, JSONObject obj);
}
