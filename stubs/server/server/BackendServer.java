// Stands in for the app's back-end server: the interface/v3 API of every host that the app names, the files
// that its answers point at, and the identity provider's login page, served from one origin on 127.0.0.1
// with the JDK's HTTP server. It starts from its data file (data.json beside it) and keeps what is posted.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    private HttpServer http;
    private Backend backend;
    private String baseUrl;

    /** Starts on 127.0.0.1:port (0 = any free port) from the data file, and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        if (http != null) {
            return baseUrl;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            backend = new Backend(baseUrl, Backend.utf8(readAll(in)));
        } catch (Exception e) {
            http = null;
            throw new IOException("data.json: " + e, e);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return baseUrl;
    }

    public synchronized void stop() {
        holdFile(null);
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private final Object fileGate = new Object();
    private String heldFile;

    /**
     * Holds the answers to requests for the named file or API page, e.g. "GetKnowledgeBase.aspx" (null
     * releases them), as a slow network would, so that a test can act on a download or a request in flight.
     */
    public void holdFile(String name) {
        synchronized (fileGate) {
            heldFile = name;
            fileGate.notifyAll();
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** A copy of everything the server holds: users, likes, comments, bookmarks, inboxes, uploads... */
    public JSONObject snapshot() {
        synchronized (backend) {
            try {
                return backend.snapshot();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Publishes a release of the app ("FORCE" or "OPTIONAL"), which CheckForUpdate.aspx then offers. */
    public void publishRelease(String type, String version, String notes) {
        synchronized (backend) {
            try {
                backend.channel.getJSONObject("upgrade").put("upgrade_type", type).put("latest_version", version)
                        .put("release_notes", notes);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Publishes a content (the data file's content shape): it joins its categories and every user's inbox. */
    public void publish(String contentJson) {
        synchronized (backend) {
            try {
                JSONObject content = new JSONObject(contentJson.replace("{base}", baseUrl));
                backend.contents.put(content.getString("cid"), content);
                for (String uid : backend.users.keySet()) {
                    backend.pushContent(uid, content.getString("cid"), "ADMIN", content.optString("modify_date"));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Adds an app or folder to the home (the data file's action_button shape), which GetKnowledgeBase.aspx then lists. */
    public void publishButton(String buttonJson) {
        synchronized (backend) {
            try {
                String text = buttonJson.replace("{base}", baseUrl);
                for (Map.Entry<String, Backend.Blob> file : backend.files.entrySet()) {
                    text = text.replace("{sha1:" + file.getKey() + "}", Blobs.sha1(file.getValue().bytes))
                            .replace("{size:" + file.getKey() + "}", String.valueOf(file.getValue().bytes.length));
                }
                backend.knowledgeBase.getJSONArray("action_button").put(new JSONObject(text));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets a field of the app's meta (GetAppMeta.aspx), e.g. its banner_url, as a new version of the meta. */
    public void publishAppMeta(String key, String value) {
        synchronized (backend) {
            try {
                JSONObject meta = backend.channel.getJSONObject("app_meta");
                meta.put(key, value.replace("{base}", baseUrl)).put("modify_date", backend.date());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Moves the server's clock on, so that tokens run out as they would after that time. */
    public void advanceClock(long millis) {
        synchronized (backend) {
            backend.clockOffset += millis;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            if (lower.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (lower.startsWith("/eidp/")) {
                eidp(ex, lower, body);
            } else if (lower.startsWith("/interface/v3/") && lower.endsWith(".aspx")) {
                awaitRelease(path.substring(path.lastIndexOf('/') + 1));
                String answer;
                synchronized (backend) {
                    answer = api(ex, lower.substring(lower.lastIndexOf('/') + 1), body);
                }
                send(ex, 200, answer.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                        answer.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json", Backend.resp("0").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The request's JSON: a raw JSON body, a form field "user" (or the only field), or a multipart "data" part. */
    private static String requestJson(HttpExchange ex, byte[] body, Map<String, byte[]> parts) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            byte[] json = parts.containsKey("data") ? parts.get("data") : parts.get("user");
            return json == null ? "{}" : Backend.utf8(json);
        }
        String text = Backend.utf8(body).trim();
        if (text.equals("") && ex.getRequestURI().getRawQuery() != null) {
            text = ex.getRequestURI().getRawQuery();
        }
        if (text.startsWith("{") || text.equals("")) {
            return text.equals("") ? "{}" : text;
        }
        Map<String, String> form = formFields(text);
        if (form.containsKey("user")) {
            return form.get("user");
        }
        return form.size() == 1 ? form.values().iterator().next() : "{}";
    }

    private String api(HttpExchange ex, String name, byte[] body) throws Exception {
        Backend b = backend;
        Map<String, byte[]> parts = multipart(ex, body);
        JSONObject req;
        try {
            req = new JSONObject(requestJson(ex, body, parts));
        } catch (JSONException e) {
            req = null;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).trim();
        boolean upload = name.equals("multipartupload.aspx") || name.equals("userprofileimgupload.aspx");
        if (req == null && !upload) {
            return Backend.resp("1").toString();
        }
        switch (name) {
        case "loginviaoauth.aspx":
            return b.login(req).toString();
        case "getuserauth.aspx":
        case "forgotpassword.aspx":
        case "migrateuser.aspx":
        case "refreshtoken.aspx":
            if (!auth.startsWith("Basic ") || !b.validClient(decode(auth.substring(6)))) {
                return Backend.resp("100").toString();
            }
            switch (name) {
            case "getuserauth.aspx":
                return b.getUserAuth(req).toString();
            case "forgotpassword.aspx":
                return b.forgotPassword(req).toString();
            case "migrateuser.aspx":
                return b.migrateUser(req).toString();
            default:
                return b.refreshToken(req).toString();
            }
        default:
            break;
        }
        Backend.Session s = auth.startsWith("Bearer ") ? b.session(decode(auth.substring(7))) : null;
        if (s == null) {
            return Backend.resp("3").toString();
        }
        if (upload) {
            byte[] file = parts.isEmpty() ? body : new byte[0];
            for (String k : parts.keySet()) {
                if (k.equals("file") || (file.length == 0 && parts.containsKey(k + ".name"))) {
                    file = parts.get(k);
                }
            }
            String ext = uploadExtension(ex, parts);
            return name.equals("multipartupload.aspx") ? b.multipartUpload(file, ext, s) : b.profileImage(file, ext, s).toString();
        }
        return answer(name, req, s);
    }

    /** The answer of an endpoint that needs a signed-in user. */
    private String answer(String name, JSONObject req, Backend.Session s) throws Exception {
        Backend b = backend;
        switch (name) {
        case "useraccount.aspx":
            return b.userAccount(req, s).toString();
        case "getappmeta.aspx":
            return b.appMeta().toString();
        case "getknowledgebase.aspx":
            return b.knowledgeBase(s).toString();
        case "checkforupdate.aspx":
            return b.checkForUpdate(req).toString();
        case "registerpushtoken.aspx":
            return b.registerPushToken(req, s).toString();
        case "getcategorycontent.aspx":
            return b.categoryContent(req, s).toString();
        case "contentinbox.aspx":
            return b.contentInbox(req, s).toString();
        case "contentaction.aspx":
            return b.contentAction(req, s).toString();
        case "contentdownload.aspx":
            return b.contentDownload(req, s).toString();
        case "getstreamurl.aspx":
            return b.streamUrl(req).toString();
        case "community.aspx":
            return b.community(req, s).toString();
        case "contentaccessed.aspx":
            return b.contentAccessed(req, s).toString();
        case "appcatalogue.aspx":
            return b.appCatalogue(req, s).toString();
        case "ugc.aspx":
            return b.ugc(req, s).toString();
        case "getcontent.aspx":
            return b.getContent(s).toString();
        case "deferredhits.aspx":
            // The requests that the app could not send, keyed "<n>:<Name>.aspx": each is answered now.
            JSONObject held = Backend.data(req);
            for (java.util.Iterator<String> it = held.keys(); it.hasNext();) {
                String key = it.next();
                int colon = key.indexOf(':');
                if (colon > 0 && key.toLowerCase(Locale.ROOT).endsWith(".aspx")) {
                    String hit = String.valueOf(held.opt(key));
                    answer(key.substring(colon + 1).toLowerCase(Locale.ROOT), hit.startsWith("{") ? new JSONObject(hit) : new JSONObject(), s);
                }
            }
            return b.record(name, req, s).toString();
        case "videoaccessed.aspx":
        case "timespent.aspx":
            return b.record(name, req, s).toString();
        default:
            return Backend.resp("1").toString();
        }
    }

    /** The file's extension: a query or form field, the part's file name, or the content type. */
    private static String uploadExtension(HttpExchange ex, Map<String, byte[]> parts) {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> q = query == null ? new LinkedHashMap<String, String>() : formFields(query);
        for (String k : new String[] {"ext", "file_ext", "fileExt", "extension"}) {
            if (q.containsKey(k)) {
                return q.get(k);
            }
            if (parts.containsKey(k)) {
                return Backend.utf8(parts.get(k));
            }
        }
        try {
            String ext = new JSONObject(Backend.utf8(parts.get("data"))).optString("file_ext");
            if (!ext.equals("")) {
                return ext;
            }
        } catch (Exception e) {
            // no data part, or no JSON in it
        }
        if (parts.containsKey("file.name")) {
            String n = Backend.utf8(parts.get("file.name"));
            return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String[][] known = {{"png", "png"}, {"jpeg", "jpg"}, {"pdf", "pdf"}, {"mp4", "mp4"}, {"mpeg", "mp3"}};
        for (String[] k : known) {
            if (type.contains(k[0])) {
                return k[1];
            }
        }
        return "";
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Map<String, String> formFields(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return m;
    }

    /** The parts of a multipart/form-data body by name; a part's file name under "name.name". */
    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/") || at < 0) {
            return parts;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
                int end = next - 2; // the CRLF before the delimiter
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
                String name = attribute(headers, "name");
                if (name != null) {
                    parts.put(name, content);
                    String file = attribute(headers, "filename");
                    if (file != null) {
                        parts.put(name + ".name", file.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Waits while the named file or API page is held. */
    private void awaitRelease(String name) throws InterruptedException {
        synchronized (fileGate) {
            while (name.equalsIgnoreCase(heldFile)) {
                fileGate.wait();
            }
        }
    }

    /** A file, whole or the byte range asked for. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        try {
            awaitRelease(name);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        Backend.Blob blob;
        synchronized (backend) {
            blob = backend.files.get(name);
        }
        if (blob == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            int from = r[0].isEmpty() ? Math.max(0, blob.bytes.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            int to = r[0].isEmpty() || r[1].isEmpty() ? blob.bytes.length - 1 : Math.min(Integer.parseInt(r[1]), blob.bytes.length - 1);
            if (from >= blob.bytes.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + blob.bytes.length);
                send(ex, 416, blob.type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + blob.bytes.length);
            send(ex, 206, blob.type, java.util.Arrays.copyOfRange(blob.bytes, from, to + 1));
            return;
        }
        send(ex, 200, blob.type, blob.bytes);
    }

    /** The identity provider's login page: a good e-mail and password go on to the callback with a one-time code. */
    private void eidp(HttpExchange ex, String path, byte[] body) throws IOException {
        String message = "";
        if (path.equals("/eidp/login") && ex.getRequestMethod().equalsIgnoreCase("POST")) {
            Map<String, String> form = formFields(Backend.utf8(body));
            String code;
            String callback;
            synchronized (backend) {
                code = backend.eidpCode(String.valueOf(form.get("email")), String.valueOf(form.get("password")));
                callback = backend.channel.optString("callback_url");
            }
            if (code != null) {
                ex.getResponseHeaders().set("Location", callback + "?code=" + code);
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            message = "<p>Wrong e-mail or password.</p>";
        } else if (!path.equals("/eidp/login")) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body>Signed in.</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>" + message
                + "<form method=\"post\" action=\"/eidp/login\"><input name=\"email\" type=\"email\" placeholder=\"E-mail\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\"><button type=\"submit\">Sign in</button></form></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the process ends: java server.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }
}
