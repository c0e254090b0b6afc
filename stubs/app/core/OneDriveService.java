package app.core;

import com.pelvorix.fs.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A small working replacement for Microsoft Graph's OneDrive API and its sign-in service (remote
 * services that can't be had here), serving a local folder as the drive of one local account, on
 * loopback. Point the settings "service_url_onedrive_graph" and "service_url_onedrive_login" at
 * {@link #getUrl()}. It answers only the calls OneDriveFileSystem makes: /authorize (signs the
 * local account in at once and redirects to the redirect_uri with a code), /token (a code or a
 * refresh token for an access token), /me, and under /me/drive: root, items/ID, their children
 * (list, or POST a new folder), content (GET, or PUT to root:/NAME:/content or items/ID:/NAME:/content),
 * createLink (a link served at /shared/ID until taken back), permissions (GET, and DELETE of the
 * link), PATCH (rename) and DELETE. Graph calls need a bearer token it issued: an expired one gets
 * 401 "request_token_expired", an unknown one 401.
 */
public class OneDriveService {
    private final Map<String, File> items = new HashMap<>();
    private final Map<String, Boolean> tokens = new HashMap<>();
    private final Map<String, Boolean> codes = new HashMap<>();
    private final Map<String, Boolean> refreshTokens = new HashMap<>();
    private final Set<String> shared = new HashSet<>();
    private HttpServer server;

    /** A drive whose files are those of the folder root. */
    public OneDriveService(File root) {
        items.put("root", root);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, error("generalException", e.toString()));
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets every access token issued so far expire, as time would. */
    public synchronized void expireTokens() {
        tokens.replaceAll((token, valid) -> false);
    }

    /** Takes the sign-in back: its refresh tokens are no longer accepted. */
    public synchronized void revokeSignIn() {
        refreshTokens.clear();
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("/authorize")) {
            String code = UUID.randomUUID().toString();
            codes.put(code, true);
            exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code);
            send(exchange, 302, null);
            return;
        }
        if (path.equals("/token")) {
            Map<String, String> params = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            boolean known = "authorization_code".equals(params.get("grant_type")) ? codes.remove(params.get("code")) != null
                    : refreshTokens.containsKey(params.get("refresh_token"));
            if (!known) {
                send(exchange, 400, new JSONObject().put("error", "invalid_grant").toString());
                return;
            }
            String token = UUID.randomUUID().toString();
            String refreshToken = UUID.randomUUID().toString();
            tokens.put(token, true);
            refreshTokens.remove(params.get("refresh_token"));
            refreshTokens.put(refreshToken, true);
            send(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "bearer")
                    .put("refresh_token", refreshToken).put("expires_in", 3600).toString());
            return;
        }
        if (path.startsWith("/shared/")) {
            String id = path.substring("/shared/".length());
            sendFile(exchange, shared.contains(id) ? items.get(id) : null);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Boolean valid = auth == null ? null : tokens.get(auth.substring(auth.indexOf(' ') + 1));
        if (valid == null || !valid) {
            send(exchange, 401, error(valid == null ? "InvalidAuthenticationToken" : "request_token_expired", "Access token is not valid"));
            return;
        }
        if (path.equals("/me")) {
            send(exchange, 200, new JSONObject().put("id", "local").put("displayName", "Local").toString());
            return;
        }
        if (!path.startsWith("/me/drive/")) {
            send(exchange, 404, error("itemNotFound", path));
            return;
        }
        // items/ID[/rest] or root[/rest], where rest may be ":/NAME:/content"
        String rest = path.substring("/me/drive/".length());
        String id;
        if (rest.startsWith("root")) {
            id = "root";
            rest = rest.substring(4);
        } else if (rest.startsWith("items/")) {
            rest = rest.substring(6);
            int end = 0;
            while (end < rest.length() && rest.charAt(end) != '/' && rest.charAt(end) != ':') {
                end++;
            }
            id = rest.substring(0, end);
            rest = rest.substring(end);
        } else {
            send(exchange, 404, error("itemNotFound", path));
            return;
        }
        File item = items.get(id);
        if (item == null || !item.exists()) {
            send(exchange, 404, error("itemNotFound", "The resource could not be found."));
            return;
        }
        if (rest.startsWith(":/") && rest.endsWith(":/content") && method.equals("PUT")) {
            String name = URLDecoder.decode(URLDecoder.decode(rest.substring(2, rest.length() - ":/content".length()), "UTF-8"), "UTF-8");
            File file = new File(item, name);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(read(exchange.getRequestBody()));
            }
            send(exchange, 201, describe(file).toString());
        } else if (rest.isEmpty() && method.equals("GET")) {
            send(exchange, 200, describe(item).toString());
        } else if (rest.isEmpty() && method.equals("DELETE")) {
            FileUtils.deleteRecursively(item);
            send(exchange, 204, null);
        } else if (rest.isEmpty() && method.equals("PATCH")) {
            JSONObject body = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            File renamed = new File(item.getParentFile(), body.getString("name"));
            if (!item.renameTo(renamed)) {
                send(exchange, 409, error("nameAlreadyExists", renamed.getName()));
                return;
            }
            items.put(id, renamed);
            send(exchange, 200, describe(renamed).toString());
        } else if (rest.equals("/children") && method.equals("POST")) {
            JSONObject body = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            File folder = new File(item, body.getString("name"));
            if (!folder.mkdir()) {
                send(exchange, 409, error("nameAlreadyExists", folder.getName()));
                return;
            }
            send(exchange, 201, describe(folder).toString());
        } else if (rest.equals("/children") && method.equals("GET")) {
            JSONArray value = new JSONArray();
            File[] files = item.listFiles();
            for (File file : files == null ? new File[0] : files) {
                value.put(describe(file));
            }
            send(exchange, 200, new JSONObject().put("value", value).toString());
        } else if (rest.equals("/content") && method.equals("GET")) {
            sendFile(exchange, item);
        } else if (rest.equals("/createLink") && method.equals("POST")) {
            shared.add(id);
            send(exchange, 200, new JSONObject().put("link", new JSONObject().put("type", "edit")
                    .put("webUrl", getUrl() + "/shared/" + id)).toString());
        } else if (rest.equals("/permissions") && method.equals("GET")) {
            JSONArray value = new JSONArray().put(new JSONObject().put("id", "owner").put("roles", new JSONArray().put("owner")));
            if (shared.contains(id)) {
                value.put(new JSONObject().put("id", "link").put("roles", new JSONArray().put("write"))
                        .put("link", new JSONObject().put("type", "edit").put("webUrl", getUrl() + "/shared/" + id)));
            }
            send(exchange, 200, new JSONObject().put("value", value).toString());
        } else if (rest.equals("/permissions/link") && method.equals("DELETE") && shared.remove(id)) {
            send(exchange, 204, null);
        } else {
            send(exchange, 400, error("invalidRequest", method + " " + path));
        }
    }

    /** The item's Graph form; a file keeps its id for as long as the service runs. */
    private JSONObject describe(File file) throws Exception {
        String id = null;
        for (Map.Entry<String, File> entry : items.entrySet()) {
            if (entry.getValue().equals(file)) {
                id = entry.getKey();
            }
        }
        if (id == null) {
            id = "item" + items.size();
            items.put(id, file);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject json = new JSONObject().put("id", id).put("name", file.getName())
                .put("lastModifiedDateTime", format.format(new Date(file.lastModified())));
        if (file.isDirectory()) {
            String[] names = file.list();
            json.put("size", 0).put("folder", new JSONObject().put("childCount", names == null ? 0 : names.length));
        } else {
            json.put("size", file.length()).put("file", new JSONObject());
        }
        return json;
    }

    private static String error(String code, String message) {
        return "{\"error\":{\"code\":\"" + code + "\",\"message\":" + JSONObject.quote(message) + "}}";
    }

    static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    static void sendFile(HttpExchange exchange, File file) throws Exception {
        if (file == null || !file.isFile()) {
            send(exchange, 404, error("itemNotFound", "The resource could not be found."));
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(read(in));
            }
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
