// Stand-in for the app's backend server, for the Qiniu upload host and for DashScope text
// generation, on one local port (the JDK's HTTP server, state in memory):
//   POST <base><path>.do                  the endpoints Http.post2 calls (BackendApi), form-urlencoded,
//                                         ency=true bodies carry only encryParam (AES/CBC, AesUtil's key/IV)
//   GET|POST <base>views/<x>.html         the static pages (Seed.PAGES)
//   POST <base>  (multipart)              the upload SDK's form upload: fields token, key, crc32, file
//   GET <base>files/<key>                 an uploaded file (Range supported)
//   POST <base>api/v1/services/aigc/text-generation/generation   DashScope (DashScopeStandIn)
// Start: java -cp <classes>:gson.jar backend.BackendServer [port, default 8080] [bind address]
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's form-encoded .do API, the static pages, a multipart upload host, the uploaded
 * files and a text-generation endpoint from one JDK HttpServer, with state held in memory. Every
 * request goes through handle, which drops any scheme-and-host prefix, collapses repeated slashes
 * and routes by path prefix or suffix. serveApi merges query and body form fields, replaces them
 * with the decrypted encryParam JSON when that field is present, calls BackendApi and wraps the
 * result in a code/message/data envelope, adding paginationVo for a page result. An upload passes
 * the signed-token check, then the optional crc32 check and the check against bytes already stored
 * under the key, before it lands in api.files. serveFile then reads it from there, with
 * single-range support.
 */
public final class BackendServer {

    /** The app's AesUtil.KEY and AesUtil.IV (the request encoding of ency=true calls). */
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String AES_IV = "IvZWSXEDCRFVTGBY";

    /** Upload tokens: "<AK>:<urlsafe base64 HMAC-SHA1(SK, policy)>:<urlsafe base64 policy>". */
    static final String UPLOAD_ACCESS_KEY = "stand-in-access-key";
    static final String UPLOAD_SECRET_KEY = "stand-in-secret-key";
    static final String UPLOAD_SCOPE = "yeastjun";

    /** Endpoints the app calls untyped (data read as text): a refusal carries no data, so they see a failure. */
    private static final java.util.Set<String> UNTYPED = new java.util.HashSet<>(Arrays.asList("user/v1/follow.do",
            "user/v1/cancelfollow.do", "user/v1/addBlackUser.do", "sharePost/delete.do", "like/add.do", "like/delete.do",
            "collection/add2.do", "collection/sharepostDelete.do", "notification/updateReadStatus.do", "report/info.do",
            "email/getVerificationCode.do", "code/getVerification.do", "upload/getToken.do"));

    private final HttpServer server;
    private final ExecutorService pool;
    private final PrintStream log;
    private final BackendApi api;

    private BackendServer(HttpServer server, ExecutorService pool, PrintStream log) {
        this.server = server;
        this.pool = pool;
        this.log = log;
        this.api = new BackendApi(log);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port, PrintStream log) {
        return start(InetAddress.getLoopbackAddress(), port, log);
    }

    static BackendServer start(InetAddress address, int port, PrintStream log) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(address, port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            BackendServer s = new BackendServer(http, pool, log);
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            log.println("backend stand-in listening at " + s.baseUrl() + " (tester account "
                    + Seed.TESTER_EMAIL + " / " + Seed.TESTER_PASSWORD + ")");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        InetAddress address = args.length > 1 ? InetAddress.getByName(args[1]) : InetAddress.getLoopbackAddress();
        start(address, port, System.out);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) {
        try {
            // "//views/x.html" (base ending in "/" plus "/views/...") would parse as an authority:
            // collapse the slashes of the raw target first, then decode.
            String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
            int q = raw.indexOf('?');
            String query = q < 0 ? null : raw.substring(q + 1);
            String path = new URI(raw.substring(0, q < 0 ? raw.length() : q).replaceAll("/+", "/")).getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            String method = ex.getRequestMethod();
            if (path.startsWith("files/") && (method.equals("GET") || method.equals("HEAD"))) {
                serveFile(ex, path.substring("files/".length()));
            } else if (path.startsWith("views/") && path.endsWith(".html")) {
                servePage(ex, path.substring("views/".length(), path.length() - ".html".length()));
            } else if (path.endsWith("services/aigc/text-generation/generation") && method.equals("POST")) {
                DashScopeStandIn.handle(ex, readAll(ex.getRequestBody()), log);
            } else if (path.endsWith(".do")) {
                serveApi(ex, path, query);
            } else if (method.equals("POST") && (path.isEmpty() || path.equals("upload"))) {
                serveUpload(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log.println("error on " + ex.getRequestURI() + ": " + e);
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    /** The base the request came in on, so stored file URLs work from the caller's side too. */
    private String requestBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
    }

    // ------------------------------------------------------------------ API (Http.post2)

    private void serveApi(HttpExchange ex, String path, String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(query, params);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        JsonObject env = new JsonObject();
        try {
            if (BackendApi.opt(params, "encryParam") != null) {
                params = decryptParams(params.get("encryParam"));
            }
            Object result = api.call(path, params, requestBase(ex));
            if (result == null) {
                log.println(ex.getRequestMethod() + " " + path + " -> 404 unknown endpoint");
                send(ex, 404, "application/json; charset=utf-8",
                        "{\"code\":404,\"message\":\"unknown endpoint\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            env.addProperty("code", 0);
            env.addProperty("message", "success");
            if (result instanceof BackendApi.Page) {
                BackendApi.Page page = (BackendApi.Page) result;
                env.add("data", page.items);
                JsonObject pv = new JsonObject();
                pv.addProperty("pageNo", page.pageNo);
                pv.addProperty("totalCount", page.totalCount);
                env.add("paginationVo", pv);
            } else {
                env.add("data", (JsonElement) result);
            }
        } catch (BackendApi.Fail f) {
            // No data (Http.post2 reports a failure); typed endpoints get data null below.
            env.addProperty("code", f.code);
            env.addProperty("message", f.getMessage());
        } catch (RuntimeException e) {
            env.addProperty("code", 500);
            env.addProperty("message", "bad request: " + e.getMessage());
        }
        env.addProperty("isEny", false);
        int code = env.get("code").getAsInt();
        // A typed call gets obj null and shows the message; a missing session stays a failure (no data),
        // whose handlers end the screens' refresh.
        if (code != 0 && code != BackendApi.NO_USER && !UNTYPED.contains(path)) {
            env.add("data", com.google.gson.JsonNull.INSTANCE);
        }
        log.println(ex.getRequestMethod() + " " + path + " -> " + code + (code == 0 ? "" : " " + env.get("message").getAsString()));
        send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!k.isEmpty()) {
                into.put(k, v);
            }
        }
    }

    /** encryParam: Base64 (the app's Base64.DEFAULT breaks lines) of AES/CBC/PKCS5 over UTF-8 JSON. */
    private static Map<String, String> decryptParams(String encryParam) {
        JsonObject json;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encryParam.replaceAll("\\s", "")));
            json = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new BackendApi.Fail(2, "encryParam cannot be decrypted");
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonNull()) {
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return params;
    }

    // ------------------------------------------------------------------ upload host (form upload)

    static String makeUpToken(long ttlSeconds) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", UPLOAD_SCOPE);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + ttlSeconds);
        String encoded = urlSafe(policy.toString().getBytes(StandardCharsets.UTF_8));
        return UPLOAD_ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** Null when the token is one this server issued and still valid, else why not. */
    static String checkUpToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        // Only the signature and the policy's deadline are checked; the scope in the policy is
        // never read. Qiniu, by contrast, applies the put policy's scope, for example limiting a
        // token whose scope is "bucket:key" to that one key.
        if (parts.length != 3 || !parts[0].equals(UPLOAD_ACCESS_KEY) || !parts[1].equals(sign(parts[2]))) {
            return "bad token";
        }
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                return "expired token";
            }
        } catch (RuntimeException e) {
            return "bad token";
        }
        return null;
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(UPLOAD_SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return urlSafe(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlSafe(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    /** The upload service's etag: 0x16 + SHA-1 for one 4 MB block, else 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) throws Exception {
        int block = 4 * 1024 * 1024;
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        if (data.length <= block) {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            return urlSafe(concat((byte) 0x16, d));
        }
        for (int off = 0; off < data.length; off += block) {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data, off, Math.min(block, data.length - off));
            all.update(md.digest());
        }
        return urlSafe(concat((byte) 0x96, all.digest()));
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private void serveUpload(HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (type == null || !type.startsWith("multipart/form-data") || b < 0) {
            uploadAnswer(ex, 400, "{\"error\":\"multipart/form-data expected\"}");
            return;
        }
        String boundary = type.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        Map<String, String> fields = new HashMap<>();
        byte[][] file = new byte[1][];
        String[] fileType = new String[1];
        parseMultipart(readAll(ex.getRequestBody()), boundary, fields, file, fileType);
        String bad = checkUpToken(fields.get("token"));
        if (bad != null) {
            uploadAnswer(ex, 401, "{\"error\":\"" + bad + "\"}");
            return;
        }
        if (file[0] == null) {
            uploadAnswer(ex, 400, "{\"error\":\"file not specified in form\"}");
            return;
        }
        if (fields.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file[0]);
            if (!String.valueOf(crc.getValue()).equals(fields.get("crc32"))) {
                uploadAnswer(ex, 406, "{\"error\":\"crc32 not match\"}");
                return;
            }
        }
        String hash = etag(file[0]);
        String key = fields.containsKey("key") ? fields.get("key") : hash;
        BackendApi.StoredFile old = api.files.get(key);
        if (old != null && !Arrays.equals(old.bytes, file[0])) {
            uploadAnswer(ex, 614, "{\"error\":\"file exists\"}");
            return;
        }
        String contentType = fileType[0];
        if (contentType == null || contentType.startsWith("application/octet-stream")) {
            contentType = guessType(key);
        }
        api.files.put(key, new BackendApi.StoredFile(file[0], contentType));
        log.println("upload stored: " + key + " (" + file[0].length + " bytes, " + contentType + ") at "
                + requestBase(ex) + "files/" + BackendApi.urlEncode(key).replace("+", "%20"));
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        uploadAnswer(ex, 200, o.toString());
    }

    private void uploadAnswer(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        if (status != 200) {
            log.println("upload refused: " + status + " " + json);
        }
        send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Fills fields (text parts) and the part named "file" (bytes and its Content-Type). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       byte[][] file, String[] fileType) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // CRLF before the delimiter
            String name = null;
            boolean isFile = false;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(line);
                    name = m.find() ? m.group(1) : null;
                    isFile = lower.contains("filename=");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if ("file".equals(name) || (isFile && file[0] == null)) {
                file[0] = content;
                fileType[0] = partType;
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String guessType(String key) {
        String lower = key.toLowerCase();
        String[][] known = {{".mp4", "video/mp4"}, {".mov", "video/quicktime"}, {".webp", "image/webp"},
                {".zip", "application/zip"}, {".heic", "image/heic"}, {".mkv", "video/x-matroska"}};
        for (String[] k : known) {
            if (lower.endsWith(k[0])) {
                return k[1];
            }
        }
        String guessed = URLConnection.guessContentTypeFromName(key);
        return guessed != null ? guessed : "application/octet-stream";
    }

    // ------------------------------------------------------------------ files and pages

    private void serveFile(HttpExchange ex, String key) throws IOException {
        // Uploaded files exist only in api.files in memory and are served from this same port, so
        // they are lost when the process stops. Qiniu instead keeps objects in the bucket and
        // serves them from the bucket's own download domain.
        BackendApi.StoredFile f = api.files.get(key);
        if (f == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        int to = f.bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",") && f.bytes.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            try {
                if (r[0].isEmpty()) {
                    from = Math.max(0, f.bytes.length - Integer.parseInt(r[1].trim()));
                } else {
                    from = Integer.parseInt(r[0].trim());
                    if (!r[1].isEmpty()) {
                        to = Math.min(to, Integer.parseInt(r[1].trim()));
                    }
                }
            } catch (NumberFormatException e) {
                from = f.bytes.length; // unsatisfiable
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + f.bytes.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.bytes.length);
        }
        byte[] body = Arrays.copyOfRange(f.bytes, from, to + 1);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", f.contentType);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        send(ex, status, f.contentType, body);
    }

    private static void servePage(HttpExchange ex, String name) throws IOException {
        for (String[] page : Seed.PAGES) {
            if (page[0].equals(name)) {
                StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                        .append(escape(page[1])).append("</title></head>\n<body><h1>").append(escape(page[1])).append("</h1>\n");
                for (int i = 2; i < page.length; i++) {
                    html.append("<p>").append(escape(page[i])).append("</p>\n");
                }
                html.append("</body></html>\n");
                send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("no page " + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ io

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
