package com.prisazo.nj58tax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.cloud.sdk.http.Response;
import com.cloud.sdk.storage.Configuration;
import com.cloud.sdk.storage.Uploader;
import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.JsonHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private ServiceApi api;
    private HttpServer server;
    /**
     * Empty means every request is answered as a working storage would.
     */
    private int[] script = {};
    /**
     * Synchronized because the handler adds to it on the server's threads while the test thread
     * reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // The service AppHost.start returns is bound directly, and its binder is used as the
        // ServiceApi.
        api = (ServiceApi) AppHost.start().onBind(new Intent());
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void photoGoesUpInChunksThroughTheService() throws Exception {
        String base = AppHost.server.baseUrl();
        JSONObject account = new JSONObject().put("mobile", AppHost.newPhone()).put("password", "secret1");
        assertEquals(0, JsonHttpClient.postJson(base + "signup", account).getInt("success"));
        assertEquals(0, JsonHttpClient.postJson(base + "signin", account).getInt("success"));

        api.requestUploadToken();
        // State 1 means a request is still running; the test waits until it changes and then
        // expects 2.
        AppHost.waitUntil("upload token", () -> api.getInfoState() != 1);
        assertEquals(2, api.getInfoState());
        // The token sits at index 0 and the file name to upload under at index 1.
        String token = (String) api.getUploadTokens().get(0), name = (String) api.getUploadTokens().get(1);

        byte[] bytes = new byte[30000];  // chunks of 9999: four requests, then mkfile
        // A fixed seed makes the same 30000 bytes on every run.
        new Random(3).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        api.uploadFile(file, token);
        AppHost.waitUntil("upload", () -> api.getInfoState() != 1);

        assertEquals(2, api.getInfoState());
        assertArrayEquals(bytes, AppHost.server.storedFile(name));
        // the result inserts the name at 1, each progress its percent at 2
        assertEquals(Arrays.asList(token, name, name, "100", "99", "66", "33"), api.getUploadTokens());
    }

    @Test
    public void storageAnswersDecideTheNextRequest() throws Exception {
        // a crc32 that does not match: the same chunk again
        assertEquals(200, upload(at(storage(0, 1)), "t").code);
        // With chunkSize 10, the 25 bytes go as mkblk 10, bput 10 and bput 5. The path is the ctx
        // and offset, and the ctx is "c" plus the request's index. Request 1 gets a crc32 one too
        // high, so that same bput is sent again, still on c0.
        assertEquals(Arrays.asList("mkblk/25 abcdefghij", "bput/c0/10 klmnopqrst", "bput/c0/10 klmnopqrst",
                "bput/c2/20 uvwxy", "mkfile/25/key/cGhvdG8uanBn c3"), requests);

        // 701: the block starts again
        assertEquals(200, upload(at(storage(0, 0, 701)), "t").code);
        // Request 2 answers 701, so the whole block starts again from mkblk; the ctx numbers keep
        // counting, c3 to c5.
        assertEquals(Arrays.asList("mkblk/25 abcdefghij", "bput/c0/10 klmnopqrst", "bput/c1/20 uvwxy",
                "mkblk/25 abcdefghij", "bput/c3/10 klmnopqrst", "bput/c4/20 uvwxy",
                "mkfile/25/key/cGhvdG8uanBn c5"), requests);

        // a fatal answer (401), and one that is neither fatal nor worth a retry (403): no more requests
        for (int code : new int[] {401, 403}) {
            // Request 1 answers with the code, the Uploader stops, and that status comes back as
            // the result.
            assertEquals(code, upload(at(storage(0, code)), "t").code);
            assertEquals(Arrays.asList("mkblk/25 abcdefghij", "bput/c0/10 klmnopqrst"), requests);
        }
    }

    @Test
    public void networkFailureMovesToFallbackHostAndMissingTokenSendsNothing() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket is closed as the block ends, so this port was free a moment ago and
            // nothing listens on it now.
            closed = s.getLocalPort();
        }
        // Nothing listens on the main host, so every request, starting from mkblk, has to go to
        // the fallback host.
        assertEquals(200, upload(at("http://127.0.0.1:" + closed + "/").fallbackHost(storage()), "t").code);
        assertEquals(Arrays.asList("mkblk/25 abcdefghij", "bput/c0/10 klmnopqrst", "bput/c1/20 uvwxy",
                "mkfile/25/key/cGhvdG8uanBn c2"), requests);

        requests.clear();
        // A null token ends the upload with INVALID_ARGUMENT before any request is sent.
        assertEquals(Response.INVALID_ARGUMENT, upload(at(storage()), null).code);
        assertTrue(requests.isEmpty());
    }

    /**
     * The test's storage: request n is answered by script[n] (1: a wrong crc32, else that status)
     * or, when 0 or past the script, as the storage would, with ctx "c" + n.
     */
    private String storage(int... answers) throws Exception {
        script = answers;
        requests.clear();
        // The server is created on the first call of a test and reused after; later calls only
        // swap the script and clear requests.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                // n is this request's index, taken before it is added, and it both picks the
                // script entry and names the ctx.
                int n = requests.size();
                byte[] body = ex.getRequestBody().readAllBytes();
                String path = ex.getRequestURI().getPath().substring(1);
                requests.add(path + " " + new String(body, StandardCharsets.US_ASCII));
                // 0, or past the script's end, answers normally; 1 adds one to the crc32; above 1
                // becomes that HTTP status with an error body.
                int answer = n < script.length ? script[n] : 0;
                CRC32 crc = new CRC32();
                crc.update(body);
                String out = answer > 1 ? "{\"error\":\"no\"}" : path.startsWith("mkfile")
                        ? "{\"key\":\"photo.jpg\",\"hash\":\"h\"}"
                        : "{\"ctx\":\"c" + n + "\",\"crc32\":" + (crc.getValue() + answer) + "}";
                byte[] b = out.getBytes(StandardCharsets.UTF_8);
                // Answers 0 and 1 both go out with status 200; only the JSON differs.
                ex.sendResponseHeaders(answer > 1 ? answer : 200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static Configuration.Builder at(String host) {
        // A chunk of 10 makes the 25-byte test file three chunks in one block.
        return new Configuration.Builder().chunkSize(10).host(host);
    }

    /** Uploads 25 bytes as "photo.jpg" on a worker thread; the result must come on the main thread. */
    private static Response upload(Configuration.Builder config, String token) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), "abcdefghijklmnopqrstuvwxy".getBytes(StandardCharsets.US_ASCII));
        AtomicReference<Response> result = new AtomicReference<>();
        AtomicBoolean onMain = new AtomicBoolean();
        // The upload runs on its own thread so the callback can report whether it came on the main
        // looper.
        Thread worker = new Thread(() -> new Uploader(config.build()).upload(file, "photo.jpg", token,
                (key, resp, obj) -> {
                    onMain.set(Looper.myLooper() == Looper.getMainLooper());
                    result.set(resp);
                }, null));
        worker.start();
        // Waits for the callback, then joins the worker with a 20 s limit before checking which
        // thread the callback ran on.
        AppHost.waitUntil("upload result", () -> result.get() != null);
        worker.join(20000);
        assertTrue("result on the main thread", onMain.get());
        return result.get();
    }
}
