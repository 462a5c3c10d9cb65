// Stand-in for the app's upload storage (and the REST server's token issuing), which can't be
// had here. Chunked upload under /storage/, all POST with "Authorization: UpToken <token>":
//   mkblk/<blockSize>                      body: a block's first chunk  -> {ctx, crc32, offset}
//   bput/<ctx>/<offsetInBlock>             body: the block's next chunk -> {ctx, crc32, offset}
//   mkfile/<fileSize>/key/<base64url key>  body: the blocks' last ctxs, comma-joined -> {key, hash}
// Unknown or stale ctx (or offset mismatch): 701; token not issued or key not the token's file
// name: 401; bad sizes: 400. Files are kept in memory by key.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

final class UploadStore {

    static final int MAX_BLOCK = 4 * 1024 * 1024;

    private record Grant(String fileName, long user) {}

    private static final class Block {
        final String token;
        final int size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        String ctx;
        Block(String token, int size) { this.token = token; this.size = size; }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> grants = new HashMap<>();  // by token
    private final Set<String> names = new HashSet<>();          // file names handed out
    private final Map<String, Block> blocks = new HashMap<>();  // by the block's latest ctx
    private final Map<String, byte[]> files = new HashMap<>();  // by key

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** A fresh token bound to the user and a fresh unique file name: {token, fileName}. */
    synchronized String[] issue(long user) {
        String name;
        do {
            name = randomHex(16) + ".jpg";
        } while (!names.add(name));
        String token = "upt-" + randomHex(24);
        grants.put(token, new Grant(name, user));
        return new String[] {token, name};
    }

    /** Whether the storage holds the named file (a URL or path is matched by its last part). */
    synchronized boolean holds(String name) {
        if (name == null || name.isEmpty()) return false;
        return files.containsKey(name) || files.containsKey(name.substring(name.lastIndexOf('/') + 1));
    }

    synchronized byte[] file(String name) {
        byte[] b = files.get(name);
        return b == null ? null : b.clone();
    }

    synchronized StandInServer.Reply handle(String route, String authorization, byte[] body) throws JSONException {
        String token = authorization != null && authorization.startsWith("UpToken ")
                ? authorization.substring(8).trim() : null;
        Grant grant = token == null ? null : grants.get(token);
        if (grant == null) return StandInServer.Reply.error(401, "upload token missing or not issued by the server");
        String[] p = route.split("/");
        try {
            switch (p[0]) {
                case "mkblk": {
                    if (p.length != 2) break;
                    int size = Integer.parseInt(p[1]);
                    if (size <= 0 || size > MAX_BLOCK) return StandInServer.Reply.error(400, "block size must be 1.." + MAX_BLOCK);
                    if (body.length > size) return StandInServer.Reply.error(400, "chunk larger than its block");
                    return append(new Block(token, size), body);
                }
                case "bput": {
                    if (p.length != 3) break;
                    Block b = blocks.get(p[1]);
                    if (b == null || !b.token.equals(token)) return StandInServer.Reply.error(701, "unknown or stale ctx");
                    if (Integer.parseInt(p[2]) != b.data.size()) return StandInServer.Reply.error(701, "offset does not match the block");
                    if (b.data.size() + body.length > b.size) return StandInServer.Reply.error(400, "chunk overruns its block");
                    return append(b, body);
                }
                case "mkfile": {
                    if (p.length < 4 || !"key".equals(p[2])) break;
                    long size = Long.parseLong(p[1]);
                    String key = new String(Base64.getUrlDecoder().decode(p[3]), StandardCharsets.UTF_8);
                    if (!key.equals(grant.fileName())) return StandInServer.Reply.error(401, "key is not the token's file name");
                    String list = new String(body, StandardCharsets.UTF_8).trim();
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    Set<String> ctxs = new HashSet<>();
                    for (String ctx : list.isEmpty() ? new String[0] : list.split(",")) {
                        Block b = blocks.get(ctx.trim());
                        if (b == null || !b.token.equals(token)) return StandInServer.Reply.error(701, "unknown or stale ctx");
                        all.writeBytes(b.data.toByteArray());
                        ctxs.add(ctx.trim());
                    }
                    if (all.size() != size) {
                        return StandInServer.Reply.error(400, "blocks hold " + all.size() + " bytes, not " + size);
                    }
                    byte[] content = all.toByteArray();
                    files.put(key, content);
                    blocks.keySet().removeAll(ctxs);
                    return StandInServer.Reply.of(200, new JSONObject().put("key", key).put("hash", sha1(content)));
                }
                default: break;
            }
        } catch (IllegalArgumentException e) {  // bad number or bad base64
            return StandInServer.Reply.error(400, "bad request: " + e.getMessage());
        }
        return StandInServer.Reply.error(404, "no such storage operation: " + route);
    }

    /** Adds a chunk to a block, gives the block a new ctx (the old one goes stale) and answers. */
    private StandInServer.Reply append(Block b, byte[] chunk) throws JSONException {
        b.data.write(chunk, 0, chunk.length);
        if (b.ctx != null) blocks.remove(b.ctx);
        b.ctx = "ctx-" + randomHex(12);
        blocks.put(b.ctx, b);
        CRC32 crc = new CRC32();
        crc.update(chunk);
        return StandInServer.Reply.of(200, new JSONObject()
                .put("ctx", b.ctx).put("crc32", crc.getValue()).put("offset", b.data.size()));
    }

    private static String sha1(byte[] content) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(content)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
