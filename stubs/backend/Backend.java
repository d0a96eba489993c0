/*
 * Stand-in backend (not the real servers): a small HTTP server on 127.0.0.1 that answers the
 * app's calls for every host name (the app reaches it as its HTTP proxy). Routes by path only,
 * builds every answer from the in-memory State and the request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class Backend {

    /** One endpoint. Runs holding the State lock, so routes never run at the same time. */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    /** A reply under full control: status, content type, extra headers, body bytes. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<Pattern, Route> PATTERNS = new LinkedHashMap<>();
    private static HttpServer server;

    private Backend() {
    }

    /** Every feature module registers its endpoints here, one line each. */
    private static void registerAll() {
        AccountRoutes.register();
        PropertyRoutes.register();
        PaymentRoutes.register();
        NoticeRoutes.register();
        HomeRoutes.register();
        NeighbourRoutes.register();
        MallRoutes.register();
    }

    public static void route(String path, Route r) {
        ROUTES.put(Request.normalize(path), r);
    }

    /** A route for the paths (normalized: lower case) that match regex and have no route of their own. */
    public static void routeMatching(String regex, Route r) {
        PATTERNS.put(Pattern.compile(regex), r);
    }

    /** Starts the server once per JVM; port 0 picks a free port. Returns the bound port. */
    public static synchronized int start(int port) {
        if (server == null) {
            State.load();
            registerAll();
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Reloads the state from the seed file. */
    public static synchronized void reset() {
        State.load();
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("backend listening on 127.0.0.1:" + port);
    }

    /** {"code":1,"message":"成功","result":[...]}; a single object is wrapped into an array. */
    public static JsonObject ok(Object result) {
        return ok("成功", result);
    }

    public static JsonObject ok(String message, Object result) {
        JsonElement list = GSON.toJsonTree(result);
        if (!list.isJsonArray()) {
            JsonArray one = new JsonArray();
            if (!list.isJsonNull()) {
                one.add(list);
            }
            list = one;
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", message);
        o.add("result", list);
        return o;
    }

    /** {"code":0,"message":"...","result":[]}, sent with HTTP 200. */
    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", message);
        o.add("result", new JsonArray());
        return o;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = "?";
        try {
            Request req = Request.read(ex);
            path = req.path;
            Route route = ROUTES.get(req.path);
            for (Map.Entry<Pattern, Route> p : PATTERNS.entrySet()) {
                if (route == null && p.getKey().matcher(req.path).matches()) {
                    route = p.getValue();
                }
            }
            if (route == null) {
                reply = Reply.text(404, "no such endpoint: " + req.path);
            } else {
                Object out;
                synchronized (State.class) {
                    out = route.handle(req);
                }
                reply = toReply(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e.getMessage()));
        }
        if (Boolean.getBoolean("backend.log")) {
            System.err.println("backend: " + ex.getRequestMethod() + " " + path + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    private static Reply toReply(Object out) {
        if (out instanceof Reply) {
            return (Reply) out;
        }
        if (out instanceof String) {
            return Reply.text(200, (String) out);
        }
        byte[] json = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        return new Reply(200, "application/json; charset=utf-8", json);
    }
}
