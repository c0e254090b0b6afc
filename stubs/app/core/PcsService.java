package app.core;

import static app.core.OneDriveService.send;
import static app.core.OneDriveService.sendFile;

import com.pelvorix.fs.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A small working replacement for the cloud drive's service (Baidu PCS, a remote service that can't
 * be had here), serving a local folder as the drive of one local account, on loopback. Point the
 * setting "service_url_pcs" at {@link #getUrl()}. It answers the calls PcsFileSystem makes
 * (for FileSystemManager's pcs:// paths, PcsDownloadTask's too) and the token service's
 * (CloudAccountChecker): /login, and its root, the sign-in page AuthDialog opens (signs the local
 * account in at once and redirects with a new code to the app's address,
 * http://www.publisher.example/, or with "os_type" (a sign-in through another site's account) to
 * http://www.vendor-site.example/), /token (a code it handed out, exchanged once for a new token,
 * answered as "access_token"; another code gets 400), and, for a request with a token it issued:
 * /list, /meta, /file (GET, or PUT to write, making its folders as the drive's upload does),
 * /mkdir, /delete, /rename and /share (POST: answers the file's share link), each with the drive
 * path in "path" ("/" for its root), and /shorten (answers a short link /s/N for the link in
 * "url"); a request with no or another token gets 401. The links it made are served to anyone: a
 * shared file's /share link (GET) sends the file, a short link redirects to its link. A file sent
 * is named in its Content-Disposition.
 */
public class PcsService {
    private final File root;
    private final Set<String> shared = new HashSet<>();
    private final Set<String> codes = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> shortLinks = new HashMap<>();
    private HttpServer server;

    /** A drive whose files are those of the folder root. */
    public PcsService(File root) {
        this.root = root;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString());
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

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String action = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = OneDriveService.form(exchange.getRequestURI().getRawQuery());
        if (action.equals("/login") || action.equals("/")) {
            String code = UUID.randomUUID().toString();
            codes.add(code);
            String app = query.containsKey("os_type") ? "http://www.vendor-site.example/" : "http://www.publisher.example/";
            exchange.getResponseHeaders().set("Location", app + "?code=" + code);
            send(exchange, 302, null);
            return;
        }
        if (action.equals("/token")) {
            Map<String, String> params = OneDriveService.form(new String(OneDriveService.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (!codes.remove(params.get("code"))) {
                send(exchange, 400, new JSONObject().put("error", "invalid_grant").toString());
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, new JSONObject().put("access_token", token).toString());
            return;
        }
        if (action.startsWith("/s/")) {
            String link = shortLinks.get(action.substring("/s/".length()));
            if (link != null) {
                exchange.getResponseHeaders().set("Location", link);
            }
            send(exchange, link == null ? 404 : 302, null);
            return;
        }
        boolean sharedRead = action.equals("/share") && method.equals("GET") && shared.contains(query.get("path"));
        if (!sharedRead && !tokens.contains(query.get("token"))) {
            send(exchange, 401, "not signed in");
            return;
        }
        if (action.equals("/shorten")) {
            String code = String.valueOf(shortLinks.size() + 1);
            shortLinks.put(code, query.get("url"));
            send(exchange, 200, getUrl() + "/s/" + code);
            return;
        }
        File file = file(query.get("path"));
        if (file == null) {
            send(exchange, 400, "bad path");
            return;
        }
        if (action.equals("/file") && method.equals("PUT")) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(OneDriveService.read(exchange.getRequestBody()));
            }
            send(exchange, 201, describe(file).toString());
            return;
        }
        if (action.equals("/mkdir")) {
            send(exchange, file.mkdirs() ? 201 : 409, null);
            return;
        }
        if (!file.exists()) {
            send(exchange, 404, "no such file");
        } else if (action.equals("/meta")) {
            send(exchange, 200, describe(file).toString());
        } else if (action.equals("/list") && file.isDirectory()) {
            JSONArray list = new JSONArray();
            File[] files = file.listFiles();
            for (File child : files == null ? new File[0] : files) {
                list.put(describe(child));
            }
            send(exchange, 200, list.toString());
        } else if (action.equals("/share") && method.equals("POST")) {
            shared.add(query.get("path"));
            send(exchange, 200, getUrl() + "/share?path=" + URLEncoder.encode(query.get("path"), "UTF-8"));
        } else if ((action.equals("/file") || sharedRead) && file.isFile()) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
                    + new String(file.getName().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1) + "\"");
            sendFile(exchange, file);
        } else if (action.equals("/delete")) {
            FileUtils.deleteRecursively(file);
            send(exchange, 204, null);
        } else if (action.equals("/rename")) {
            File to = file(query.get("to"));
            send(exchange, to != null && !to.exists() && file.renameTo(to) ? 200 : 409, null);
        } else {
            send(exchange, 400, method + " " + action);
        }
    }

    /** The drive path's file under the root, or null for a path that leaves it. */
    private File file(String path) {
        if (path == null || !path.startsWith("/") || ("/" + path + "/").contains("/../")) {
            return null;
        }
        return new File(root, path);
    }

    private static JSONObject describe(File file) throws Exception {
        return new JSONObject().put("name", file.getName()).put("isdir", file.isDirectory())
                .put("size", file.isDirectory() ? 0 : file.length()).put("mtime", file.lastModified());
    }
}
