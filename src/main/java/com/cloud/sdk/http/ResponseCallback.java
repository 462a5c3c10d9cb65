/*
 * A one-method callback through which ChunkUploader.post hands each answer, with its parsed body,
 * to the handler that asked for it.
 */
package com.cloud.sdk.http;

import org.json.JSONObject;

/**
 * Receives the answer to one request. json is the answer's body when it is a 200 with a JSON
 * object, else null.
 */
public interface ResponseCallback {
    void onResponse(Response resp, JSONObject json);
}
