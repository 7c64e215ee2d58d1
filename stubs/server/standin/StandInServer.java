/*
 * Stand-in server: answers, on 127.0.0.1, the calls the app makes to the servers its code names (notes,
 * files, passport/SSO, ...). Plain Java (com.sun.net.httpserver), in-memory state; each area's endpoints live
 * in their own class of this package and register themselves in the constructor below.
 * Started in-process by the tests and by the start command; by hand: see README ("Stand-in server").
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** One endpoint: returns the reply body (a String, an HTML page when it starts with <!DOCTYPE html>, byte[], or any object written as JSON; null: 404). */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** An uploaded file of a multipart request. */
    public static final class Part {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A request as the endpoints read it: method, path, headers, and every parameter (query, form, multipart). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final byte[] body;
        /** Headers of the reply (e.g. Set-Cookie). */
        public final Headers replyHeaders;

        Request(HttpExchange exchange, byte[] body) {
            this.replyHeaders = exchange.getResponseHeaders();
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyText());
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    params.put(key, value);
                }
            }
        }

        private void parseMultipart(String boundary) {
            byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, marker, 0);
            while (start >= 0) {
                int headerStart = start + marker.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(body, marker, headerStart);
                if (headerEnd < 0 || next < 0) {
                    return;
                }
                String head = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] data = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    String contentType = null;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            contentType = line.substring(13).trim();
                        }
                    }
                    files.put(name, new Part(fileName, contentType, data));
                } else if (name != null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) {
                i = head.indexOf(";" + key + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + key.length() + 3;
            return head.substring(from, head.indexOf('"', from));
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
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        // Each area's endpoints (one line an area):
        PassportApi.register(this);
        NotesApi.register(this);
        WebAppApi.register(this);
        UserPagesApi.register(this);
        MeApi.register(this);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    /** Registers the endpoint answering the given path (any method). */
    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Request request = new Request(exchange, body);
            log.add(request.method + " " + request.path);
            Endpoint endpoint = endpoints.get(request.path);
            if (endpoint == null) {
                // Prefix routes (download/<id>): the longest registered path ending in '/' that starts the path.
                String best = null;
                for (String path : endpoints.keySet()) {
                    if (path.endsWith("/") && request.path.startsWith(path) && (best == null || path.length() > best.length())) {
                        best = path;
                    }
                }
                endpoint = best == null ? null : endpoints.get(best);
            }
            Object result = endpoint == null ? null : endpoint.handle(request);
            if (result == null) {
                reply(exchange, 404, "text/plain", ((endpoint == null ? "no endpoint " : "not found ") + request.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (result instanceof byte[]) {
                reply(exchange, 200, "application/octet-stream", (byte[]) result);
            } else {
                String text = result instanceof String ? (String) result : GSON.toJson(result);
                String type = text.startsWith("<!DOCTYPE html>") ? "text/html" : "application/json";
                reply(exchange, 200, type + ";charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server by hand: {@code StandInServer [port]}; prints its URL. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
