// A local stand-in for the app's update, download and app-recommendation servers,
// for runs and tests on this machine. Built on the JDK's com.sun.net.httpserver only.
// Run: java stubs/server/localserver/LocalServer.java <port> <data-folder>
// Data folder: release.properties (update check), apps.tsv (recommendation list),
// and the apk/png files they name, served under /files/<name>.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

public final class LocalServer {
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java LocalServer.java <port> <data-folder>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ serving " + new File(args[1]).getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); the caller stops it with stop(0). */
    public static HttpServer start(int port, File folder) throws IOException {
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("not a folder: " + folder);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File folder) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                sendJson(ex, 405, "{\"error\":\"method not allowed\"}");
            } else if (path.equals("/app_update")) {
                appUpdate(ex, folder);
            } else if (path.equals("/apps/recommended")) {
                recommended(ex, folder);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, folder, path.substring("/files/".length()));
            } else {
                sendJson(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("LocalServer: " + ex.getRequestURI() + ": " + e);
            if (ex.getResponseCode() == -1) { // headers not sent yet
                sendJson(ex, 500, "{\"error\":" + quote(String.valueOf(e)) + "}");
            }
        } finally {
            ex.close();
        }
    }

    private static void appUpdate(HttpExchange ex, File folder) throws IOException {
        File releaseFile = new File(folder, "release.properties");
        if (!releaseFile.isFile()) {
            sendJson(ex, 200, "{\"status\":\"up-to-dated\"}");
            return;
        }
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(releaseFile.toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        int releaseCode = Integer.parseInt(p.getProperty("version_code", "").trim());
        int askedCode;
        try {
            askedCode = Integer.parseInt(query(ex).getOrDefault("version_code", "").trim());
        } catch (NumberFormatException e) {
            sendJson(ex, 400, "{\"error\":\"missing or invalid version_code\"}");
            return;
        }
        if (askedCode >= releaseCode) {
            sendJson(ex, 200, "{\"status\":\"up-to-dated\"}");
            return;
        }
        String fileName = p.getProperty("file", "").trim();
        File apk = new File(folder, fileName);
        if (!validName(fileName) || !apk.isFile()) {
            throw new IOException("release file missing: " + fileName);
        }
        String logs = Arrays.stream(p.getProperty("change_logs", "").split("\\|")).map(String::trim)
                .filter(line -> !line.isEmpty()).map(LocalServer::quote).collect(Collectors.joining(",", "[", "]"));
        sendJson(ex, 200, "{\"display_name\":" + quote(p.getProperty("display_name", "").trim())
                + ",\"platform\":" + quote(p.getProperty("platform", "android").trim())
                + ",\"version_name\":" + quote(p.getProperty("version_name", "").trim())
                + ",\"version_code\":" + releaseCode
                + ",\"mandatory_update\":" + Boolean.parseBoolean(p.getProperty("mandatory_update", "false").trim())
                + ",\"download_url\":" + quote(fileUrl(ex, fileName))
                + ",\"change_logs\":" + logs
                + ",\"md5\":" + quote(md5(apk)) + "}");
    }

    private static void recommended(HttpExchange ex, File folder) throws IOException {
        File tsv = new File(folder, "apps.tsv");
        if (!tsv.isFile()) {
            sendJson(ex, 404, "{\"error\":\"apps.tsv not found\"}");
            return;
        }
        Set<String> groups = new LinkedHashSet<>();
        List<String> apps = new ArrayList<>();
        for (String line : Files.readAllLines(tsv.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f.length != 6) {
                System.err.println("LocalServer: apps.tsv: skipping line without 6 fields: " + line);
                continue;
            }
            groups.add(f[0].trim());
            apps.add("{\"name\":" + quote(f[1].trim()) + ",\"identifier\":" + quote(f[2].trim())
                    + ",\"description\":" + quote(f[3].trim()) + ",\"logo\":" + quote(fileUrl(ex, f[4].trim()))
                    + ",\"download_url\":" + quote(fileUrl(ex, f[5].trim())) + ",\"group\":" + quote(f[0].trim()) + "}");
        }
        sendJson(ex, 200, "{\"group_order\":[" + groups.stream().map(LocalServer::quote).collect(Collectors.joining(","))
                + "],\"data\":[" + String.join(",", apps) + "]}");
    }

    private static void serveFile(HttpExchange ex, File folder, String name) throws IOException {
        File file = new File(folder, name);
        if (!validName(name) || !file.isFile()) {
            sendJson(ex, 404, "{\"error\":\"not found\"}");
            return;
        }
        String lower = name.toLowerCase();
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                : lower.endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        }
    }

    private static boolean validName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..");
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        List<String> accept = ex.getRequestHeaders().getOrDefault("Accept-Encoding", List.of());
        if (String.join(",", accept).toLowerCase().contains("gzip")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(buf)) {
                gz.write(body);
            }
            body = buf.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Absolute URL of /files/<name> on this server, as the client reached it (Host header). */
    private static String fileUrl(HttpExchange ex, String name) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isBlank()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host.trim() + "/files/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in.transferTo(new DigestOutputStream(OutputStream.nullOutputStream(), md));
            return HexFormat.of().formatHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }
}
