/*
 * Wraps the outcome of one storage request in a single int code, plus an error text when there is
 * one, and sorts it into three kinds: isSuccess accepts only 200, canRetry says whether
 * ChunkUploader tries again, and shouldUseFallbackHost says whether that retry moves to the backup
 * host. The negative codes can never clash with HTTP statuses, so one field carries both network
 * outcomes and server answers.
 */
package com.cloud.sdk.http;

/**
 * The outcome of one storage request: the HTTP status, or one of the negative codes below when
 * there was no usable answer.
 */
public final class Response {
    /** No answer: the connection failed (an IOException). Retried, on the backup host. */
    public static final int NETWORK_ERROR = -1;
    /** The upload was aborted through its cancellation signal (see cancelled()). */
    public static final int CANCELLED = -2;
    /** A 200 whose body was not the expected JSON, or whose crc32 did not match, every time. */
    public static final int BAD_ANSWER = -3;
    /** A missing file, key or token, or a file that could not be read; nothing was sent. */
    public static final int INVALID_ARGUMENT = -4;

    public final int code;
    private final String error;

    public Response(int code, String error) {
        this.code = code;
        this.error = error;
    }

    /** The answer reported for an aborted upload. */
    public static Response cancelled() {
        return new Response(CANCELLED, "cancelled");
    }

    public boolean isSuccess() {
        return code == 200;
    }

    /**
     * Worth another try: a network failure, a 5xx other than 579 (the storage gave up on the
     * request for good), 406 (the storage asks to send again) and 996 (a busy storage).
     */
    public boolean canRetry() {
        return code == NETWORK_ERROR || isServerError() || code == 406 || code == 996;
    }

    /** The host itself may be the problem: a network failure or a 5xx other than 579. */
    public boolean shouldUseFallbackHost() {
        return code == NETWORK_ERROR || isServerError();
    }

    private boolean isServerError() {
        // 579 is left out here, so it causes neither a retry nor a host switch. For example, 503
        // retries on the backup host, while 579 ends the upload.
        return code >= 500 && code < 600 && code != 579;
    }

    @Override
    public String toString() {
        // The error part is left out when error is null, as it is for every 200 that
        // ChunkUploader.post builds, which gives "Response{code=200}".
        return "Response{code=" + code + (error == null ? "" : ", error=" + error) + "}";
    }
}
