/*
 * Stand-in server (not the real services): one small program that serves, with its state in memory,
 * the app's backend at https://localhost/, and the outside hosts that the app and its bundled
 * libraries call (named in ../../../hosts). Seeded from data.json beside it; every answer is
 * computed from the request and the state. Codes that the backend mails or texts go to the outbox,
 * which it prints.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final String BACKEND = "localhost";
    public static final Gson GSON = new Gson();

    /** Answers a request; null closes the connection unanswered. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One request: its host, method, path, headers and parameters (query and k=v&k=v body). */
    public static final class Request {
        public final String host, method, path, query, body;
        public final Map<String, String> params = new LinkedHashMap<>();
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String body) {
            this.exchange = exchange;
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h == null ? BACKEND : h.replaceAll(":\\d+$", "").toLowerCase();
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.body = body;
            parse(query, true);
            String type = header("Content-Type");
            if (type == null || !type.contains("json")) {
                parse(body, type != null && type.contains("urlencoded"));
            }
        }

        private void parse(String text, boolean decode) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq), value = pair.substring(eq + 1);
                params.put(decode ? decode(key) : key, decode ? decode(value) : value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String otherName) {
            return params.containsKey(name) ? params.get(name) : params.get(otherName);
        }
    }

    /** An answer: status, body and content type (a PNG's body holds its bytes as ISO-8859-1 chars). */
    public static final class Reply {
        public final int status;
        public final String body, type;

        public Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Reply json(Object body) {
            return new Reply(200, body instanceof String ? (String) body : GSON.toJson(body), "application/json");
        }

        public static Reply error(int status, int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            return new Reply(status, error.toString(), "application/json");
        }
    }

    private static StubServer running;

    /** The state, seeded from data.json. Handlers change it under a lock on the server. */
    public final JsonObject data;
    public final List<String> outbox = new ArrayList<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private StubServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (running != null) {
            return running;
        }
        String dir = System.getProperty("stub.dir", "stubs");
        JsonObject data;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dir + "/server/stub/server/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        StubServer server = new StubServer(data);
        Backend.register(server);
        FanpointApi.register(server);
        VjApi.register(server);
        TrackerApi.register(server);

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(dir, "keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        // Under Robolectric, Conscrypt comes first among the providers once a test runs, and the JDK's
        // TLS fails under it: there the server's TLS is Conscrypt's too.
        SSLContext ssl;
        try {
            ssl = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            ssl = SSLContext.getInstance("TLS");
        }
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", server::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        running = server;
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on :443 and :80");
        Thread.currentThread().join();
    }

    /** Serves path on host; a path that ends with '/' serves everything below it. */
    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** Puts a mailed or texted message into the outbox and prints it. */
    public synchronized void send(String to, String text) {
        outbox.add(to + ": " + text);
        System.out.println("[outbox] " + to + ": " + text);
    }

    public synchronized String lastSentTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).startsWith(to + ": ")) {
                return outbox.get(i).substring(to.length() + 2);
            }
        }
        return null;
    }

    public JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    private Handler find(String host, String path) {
        String key = host + path;
        Handler handler = routes.get(key);
        int slash = key.length();
        while (handler == null && (slash = key.lastIndexOf('/', slash - 1)) > 0) {
            handler = routes.get(key.substring(0, slash + 1));
        }
        return handler;
    }

    private void serve(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(exchange, body);
            Handler handler = find(request.host, request.path);
            Reply reply;
            if (handler == null) {
                reply = Reply.error(404, 404, "no such path: " + request.host + request.path);
            } else {
                synchronized (this) {
                    reply = handler.handle(request);
                }
            }
            if (reply == null) {
                return; // no answer: the connection closes unanswered
            }
            byte[] bytes = reply.body.getBytes(reply.type.equals("image/png") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    public static JsonObject object(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            String k = (String) keysAndValues[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? null : v.toString());
            }
        }
        return o;
    }
}
