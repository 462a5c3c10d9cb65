/*
 * Runs a chunked upload as a small state machine on the caller's thread. start queues offset 0,
 * and the loop in requestChunk calls send, which fails, cancels, makes the file or sends the next
 * chunk. post delivers each answer to a handler, which queues the next step through requestChunk
 * again. post and sendChunk write lastResponse and expectedCrc, the handlers write failed, and the
 * next send reads them, so every step must run in this one sequence. The outcome leaves only
 * through finish, on the main thread.
 */
package com.cloud.sdk.storage;

import android.util.Base64;

import com.cloud.sdk.http.Response;
import com.cloud.sdk.http.ResponseCallback;
import com.cloud.sdk.util.MainThreadPoster;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Uploads one file in chunks of config.chunkSize inside 4 MB blocks, on the
 * calling thread. A block's first chunk makes it (mkblk), later ones append to it (bput), and
 * ChunkResponseHandler judges each answer and asks for the next request; once every byte is up,
 * the file is made from the blocks' last contexts (mkfile). The outcome goes to resultCallback on
 * the main thread.
 */
class ChunkUploader {
    /**
     * 4194304 bytes, that is 4 MiB. Dividing an offset by it gives the block index into
     * chunkContexts, so block boundaries never move when the chunk size changes.
     */
    static final int BLOCK_SIZE = 4194304;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    final Configuration config;
    final File file;
    final int size;
    final String rootKey;
    final String token;
    final ResultCallback resultCallback;
    final UploadOptions options;
    /** The last ctx the storage returned for each block. */
    final String[] chunkContexts;

    /** CRC32 of the chunk last sent; the storage's crc32 must match it. */
    long expectedCrc;
    /** Set by ChunkResponseHandler on a fatal answer: the next request reports the failure. */
    boolean failed;
    private Response lastResponse;

    // requestChunk runs requests in a loop rather than nesting one call per chunk: a request
    // asked for from inside a handler waits here until that handler has returned.
    private boolean running;
    private boolean pending;
    private int nextOffset;
    private int nextAttempt;
    private String nextHost;

    ChunkUploader(Configuration config, File file, String key, String token,
            ResultCallback callback, UploadOptions options) {
        this.config = config;
        this.file = file;
        this.size = (int) file.length();
        this.rootKey = key;
        this.token = token;
        this.resultCallback = callback;
        this.options = options;
        // Ceiling division gives one slot per started block. For example, a 10485760-byte file
        // gives (10485760 + 4194303) / 4194304 = 3 slots. An empty file gives 0 slots, so the
        // upload goes straight to mkfile with an empty context list.
        this.chunkContexts = new String[(size + BLOCK_SIZE - 1) / BLOCK_SIZE];
    }

    void start() {
        // The upload starts at offset 0, with no failed attempts yet, on the primary host.
        requestChunk(this, 0, 0, config.host);
    }

    boolean isAborted() {
        // This is checked before each request, so an abort takes effect at the next chunk and not
        // in the middle of a request.
        return options.cancellation != null && options.cancellation.isCanceled();
    }

    /** Answers that no retry can mend: a bad request, a bad token, a refused or broken file. */
    static boolean isFatalError(ChunkUploader owner, Response resp) {
        int code = resp.code;
        return code == 400 || code == 401 || code == 579 || code == 614;
    }

    /** Called when the bytes before offset are up. */
    void reportProgress(int offset) {
        if (options.progress != null) {
            // The fraction is offset / size as a double. For example, 262144 bytes up out of
            // 1048576 reports 0.25.
            options.progress.progress(rootKey, offset / (double) size);
        }
    }

    /**
     * Sends the chunk at offset (attempt counts the requests gone wrong so far) to host, or, at the
     * end of the file, makes the file; or reports the failure or abort that stops the upload.
     */
    static void requestChunk(ChunkUploader d, int offset, int attempt, String host) {
        // The arguments are stored before anything else. A call made from inside a handler
        // therefore only records the next step and returns, and the outermost call runs it.
        d.nextOffset = offset;
        d.nextAttempt = attempt;
        d.nextHost = host;
        d.pending = true;
        if (d.running) {
            return;
        }
        d.running = true;
        while (d.pending) {
            // pending is cleared before send. A handler that queues another step sets it again and
            // keeps the loop going, while a step that ends in finish queues nothing and the loop
            // stops.
            d.pending = false;
            d.send(d.nextOffset, d.nextAttempt, d.nextHost);
        }
        d.running = false;
    }

    private void send(int offset, int attempt, String host) {
        // This branch is checked first, so a fatal answer or a used-up attempt count wins over
        // cancellation and end of file. The answer reported is the last one post recorded.
        if (failed || attempt >= config.maxAttempts) {
            fail(lastResponse);
        } else if (isAborted()) {
            finish(Response.cancelled());
        } else if (offset >= size) {
            makeFile(attempt, host);
        } else {
            sendChunk(offset, attempt, host);
        }
    }

    private void sendChunk(int offset, int attempt, String host) {
        // A worked example with the default 262144-byte chunks and a 5000000-byte file, at offset
        // 4456448: blockStart is 4194304, blockSize is min(4194304, 805696) = 805696, and length
        // is min(262144, 5000000 - 4456448 = 543552) = 262144. A chunk never crosses the end of
        // its block.
        int blockStart = offset / BLOCK_SIZE * BLOCK_SIZE;
        int blockSize = Math.min(BLOCK_SIZE, size - blockStart);
        int length = Math.min(config.chunkSize, blockStart + blockSize - offset);

        byte[] chunk = new byte[length];
        // The file is opened again for each chunk, so a retry reads the same bytes from disk
        // again.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            in.readFully(chunk);
        } catch (IOException e) {
            // A read failure ends the upload as INVALID_ARGUMENT, with nothing sent and no retry.
            finish(new Response(Response.INVALID_ARGUMENT, "cannot read " + file + ": " + e));
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(chunk);
        expectedCrc = crc.getValue();

        // A chunk at a block boundary creates the block and names its full size. Any other chunk
        // appends to the block, using the block's last context and the chunk's offset inside the
        // block, so the previous chunk of that block must already have stored its context.
        String path = offset == blockStart
                ? "mkblk/" + blockSize
                : "bput/" + chunkContexts[offset / BLOCK_SIZE] + "/" + (offset - blockStart);
        post(host + path, "application/octet-stream", chunk,
                new ChunkResponseHandler(this, offset, attempt, host, length));
    }

    private void makeFile(int attempt, String host) {
        // The key is encoded as URL-safe Base64 without line breaks, so it fits in one path
        // segment.
        String encodedKey = Base64.encodeToString(rootKey.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
        String url = host + "mkfile/" + size + "/key/" + encodedKey;
        // The body is the contexts in block order, joined by commas, so every slot must hold its
        // block's final ctx by this point.
        byte[] body = String.join(",", chunkContexts).getBytes(StandardCharsets.UTF_8);
        post(url, "text/plain", body, (resp, json) -> {
            // Only a 200 with a JSON object counts as done. A 200 whose body does not parse
            // reaches fail, which reports it as BAD_ANSWER.
            if (resp.isSuccess() && json != null) {
                finish(resp);
            } else if (!resp.isSuccess() && resp.canRetry()) {
                // For example, a 503 is retried on fallbackHost and a 406 on the same host. Either
                // one uses up one attempt of maxAttempts.
                String next = resp.shouldUseFallbackHost() ? config.fallbackHost : host;
                // The retry is queued through requestChunk rather than called directly, so send
                // checks the attempt limit and cancellation again before mkfile goes out.
                requestChunk(this, size, attempt + 1, next);
            } else {
                fail(resp);
            }
        });
    }

    /** Reports a failure; a "success" that was never good enough becomes BAD_ANSWER. */
    private void fail(Response resp) {
        // null covers a stop for which no answer was ever recorded.
        if (resp == null || resp.isSuccess()) {
            resp = new Response(Response.BAD_ANSWER, "no valid answer from the storage");
        }
        finish(resp);
    }

    void finish(Response resp) {
        // The callback runs on the main thread, after this thread has moved on.
        MainThreadPoster.runOnMainThread(new CallbackRunnable(resultCallback, rootKey, resp));
    }

    /** POSTs body to url with the token and hands the answer to handler. */
    private void post(String url, String contentType, byte[] body, ResponseCallback handler) {
        Response resp;
        JSONObject json = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", "UpToken " + token);
            conn.setRequestProperty("Content-Type", contentType);
            // Fixed-length streaming sends the known body length up front, so the connection does
            // not buffer the whole body.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            // For codes of 400 and up, the body is in the error stream. readAll turns a missing
            // stream into an empty string.
            String text = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (code == 200) {
                // json stays null when a 200 body is not a JSON object. The Response still counts
                // as a success, and the handler decides what to do.
                json = parseObject(text);
                resp = new Response(code, null);
            } else {
                // The body text becomes the error. When the body is empty, the HTTP status message
                // is used instead.
                resp = new Response(code, text.isEmpty() ? conn.getResponseMessage() : text);
            }
        } catch (IOException e) {
            // Any IOException, from connecting through to reading, becomes NETWORK_ERROR, which is
            // retried on the backup host.
            resp = new Response(Response.NETWORK_ERROR, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The answer is kept so that a later send which gives up can report it.
        lastResponse = resp;
        // The handler is called only after the connection has been closed, so the next request it
        // queues never runs while this connection is still open.
        handler.onResponse(resp, json);
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = s.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // The text is trimmed, so a body of only whitespace counts as empty in post.
            return out.toString("UTF-8").trim();
        }
    }

    private static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // null tells post's caller that the body was not a JSON object.
            return null;
        }
    }
}
