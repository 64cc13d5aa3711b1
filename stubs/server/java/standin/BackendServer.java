package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's REST backend (the RestUrls API on api2.eventhub.example) and for the other
 * HTTP hosts the app calls. One plain HTTP and one HTTPS server on the
 * loopback address answer every host name of stubs/hosts; requests are dispatched by their Host
 * header, method and path to the handler of each area. Data lives in {@link Store}.
 *
 * System properties: standin.http.port (80), standin.https.port (443), standin.keystore
 * (target/standin.jks, made by the build with keytool), standin.keystore.password (changeit),
 * standin.seed (stubs/seed.json), standin.log (false: print one line per request). It starts the
 * app's XMPP server with itself ({@link Prosody}).
 */
public final class BackendServer {

    /** Answers one matched request. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    /**
     * System property set (to the ports) while a server runs in this JVM. Robolectric loads these
     * classes once per sandbox class loader, so the static field alone would not stop a second
     * copy from binding the same ports.
     */
    private static final String RUNNING_KEY = "standin.backend.running";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static BackendServer instance;

    private final Store store;
    private final Map<String, List<Route>> routes = new HashMap<>();
    private final boolean log = Boolean.getBoolean("standin.log");

    private BackendServer(Store store) {
        this.store = store;
    }

    /**
     * Starts the servers on the first call in this JVM; later calls return the running one. Where
     * a copy of this class from another class loader (another Robolectric sandbox) started them,
     * it answers for this JVM and the handle returned here serves nothing itself.
     */
    public static synchronized BackendServer start() {
        if (instance != null) {
            return instance;
        }
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING_KEY) != null) {
                // started by this class from another class loader: that copy serves this JVM
                instance = new BackendServer(null);
                return instance;
            }
            try {
                BackendServer server = new BackendServer(
                        Store.load(Paths.get(System.getProperty("standin.seed", "stubs/seed.json"))));
                new AuthHandler(server.store).register(server);
                new ProfileHandler(server.store).register(server);
                new PeopleHandler(server.store).register(server);
                Pushes pushes = new Pushes(server.store);
                new MeetingsHandler(server.store, pushes).register(server);
                new GcmHandler().register(server);
                new FacebookHandler(server.store).register(server);
                new VkHandler(server.store).register(server);
                new TwitterHandler(server.store).register(server);
                new EventsHandler(server.store).register(server);
                new ChatHandler(server.store).register(server);
                new CompanyHandler(server.store).register(server);
                new GroupChatHandler(server.store, pushes).register(server);
                new TicketsHandler(server.store).register(server);
                HotelsHandler hotels = new HotelsHandler(server.store);
                hotels.register(server);
                ScansAndPositionsHandler scansAndPositions = new ScansAndPositionsHandler(server.store);
                scansAndPositions.register(server);
                new EventContentHandler(server.store).register(server);
                new EventPeopleHandler(server.store, pushes).register(server);
                TransportHandler transport = new TransportHandler(server.store);
                transport.register(server);
                TaxiGroupsHandler taxi = new TaxiGroupsHandler(server.store);
                new TripPlanHandler(server.store, transport, hotels, taxi).register(server);
                new LegacyTrainsHandler(server.store, transport).register(server);
                new RideOffersHandler(server.store).register(server);
                new LegacyTaxiHandler(server.store, taxi::order, taxi::join).register(server);
                taxi.register(server);
                taxi.positions = scansAndPositions::position;
                scansAndPositions.showLocation = taxi::showLocation;
                new LegacyHandler(server.store).register(server);
                new LegacyTripsHandler(server.store, transport).register(server);
                System.setProperty(RUNNING_KEY, server.listen());
                Prosody.start();
                RideChatServer.start(server.store);
                instance = server;
                return server;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in backend did not start: " + e, e);
            }
        }
    }

    /**
     * What the server keeps of a device's push registration (PUSH_REG_ID): the id of the user it
     * was sent for, "" when sent before sign-in, null when the server has not had it. For tests,
     * which see the push registration's effect only here.
     */
    public String pushIdOwner(String pushId) {
        if (store == null) {
            throw new IllegalStateException("the stand-in backend of this JVM was started by another class loader");
        }
        return store.pushOwner(pushId);
    }

    /**
     * Registers a handler. The URL names host and path; a path segment "*" (or a String.format
     * "%s" / "%d" of a RestUrls constant) matches any one segment, read back with Call.param.
     * The query part and a trailing slash are ignored. Both ports answer every route. Where two
     * routes match a path, the one with fewer "*" segments answers.
     */
    public void on(String method, String url, Handler handler) {
        URI uri = URI.create(url.replace("%s", "*").replace("%d", "*"));
        String host = uri.getHost().toLowerCase();
        List<Route> hostRoutes = routes.get(host);
        if (hostRoutes == null) {
            hostRoutes = new ArrayList<>();
            routes.put(host, hostRoutes);
        }
        hostRoutes.add(new Route(method, segments(uri.getRawPath()), handler));
    }

    /** Binds and starts both servers; returns their ports, as "http,https". */
    private String listen() throws Exception {
        SSLContext ssl = sslContext();
        // standin.bind: the loopback address the stand-ins listen on (the hosts file points there)
        InetAddress loopback = InetAddress.getByName(System.getProperty("standin.bind", "127.0.0.1"));
        final HttpServer http = HttpServer.create(
                new InetSocketAddress(loopback, Integer.getInteger("standin.http.port", 80)), 0);
        final HttpsServer https = HttpsServer.create(
                new InetSocketAddress(loopback, Integer.getInteger("standin.https.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));

        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer server : Arrays.asList(http, https)) {
            server.setExecutor(workers);
            server.createContext("/", this::dispatch);
        }
        // The dispatcher threads take the daemon flag of the thread that starts them: started from
        // a daemon thread they do not keep the JVM alive after the tests or the start command.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return http.getAddress().getPort() + "," + https.getAddress().getPort();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", "target/standin.jks");
        char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            Route route = find(call);
            if (route != null) {
                route.handler.handle(call);
            } else if (!call.pathKnown) {
                call.error(404, "No such resource: " + call.host + call.path);
            } else {
                call.error(405, "Method " + call.method + " not allowed on " + call.host + call.path);
            }
        } catch (JsonParseException e) {
            if (!call.sent) {
                call.error(400, "Malformed JSON: " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!call.sent) {
                call.error(500, "Server error: " + e);
            }
        } finally {
            if (log) {
                System.err.println("standin: " + call.method + " " + call.host + exchange.getRequestURI()
                        + " -> " + call.status);
            }
            exchange.close();
        }
    }

    private Route find(Call call) {
        List<Route> hostRoutes = routes.get(call.host);
        if (hostRoutes == null) {
            return null;
        }
        List<String> path = segments(call.path);
        // a route with fewer "*" segments wins: "events/all" before "events/*"
        Route best = null;
        for (Route route : hostRoutes) {
            if (route.matches(path, new ArrayList<String>())) {
                if (route.method.equals(call.method)) {
                    if (best == null || route.wildcards < best.wildcards) {
                        best = route;
                    }
                }
                call.pathKnown = true;
            }
        }
        if (best != null) {
            best.matches(path, call.params);
        }
        return best;
    }

    private static List<String> segments(String path) {
        List<String> result = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return result;
    }

    private static final class Route {
        final String method;
        final List<String> pattern;
        final Handler handler;
        /** The "*" segments of the pattern. */
        final int wildcards;

        Route(String method, List<String> pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
            this.wildcards = Collections.frequency(pattern, "*");
        }

        boolean matches(List<String> path, List<String> params) {
            if (path.size() != pattern.size()) {
                return false;
            }
            List<String> found = new ArrayList<>();
            for (int i = 0; i < path.size(); i++) {
                if (pattern.get(i).equals("*")) {
                    found.add(decode(path.get(i)));
                } else if (!pattern.get(i).equals(path.get(i))) {
                    return false;
                }
            }
            params.clear();
            params.addAll(found);
            return true;
        }
    }

    /** One request and its answer. */
    public static final class Call {
        final HttpExchange exchange;
        final String method;
        final String host;
        final String path;
        final List<String> params = new ArrayList<>();
        private final Map<String, String> query = new HashMap<>();
        private final String rawBody;
        private JsonObject body;
        int status;
        boolean sent;
        boolean pathKnown;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String name = hostHeader == null ? "" : hostHeader.trim().toLowerCase();
            int colon = name.lastIndexOf(':');
            this.host = colon > 0 && name.indexOf(']') < colon ? name.substring(0, colon) : name;
            this.path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                // the app appends "?lang=" to URLs that already have a query: take "?" as "&"
                parseForm(rawQuery.replace('?', '&'), query);
            }
            this.rawBody = readAll(exchange.getRequestBody());
        }

        /** The i-th "*" segment of the matched route. */
        public String param(int i) {
            return params.get(i);
        }

        /** A query parameter, or null. */
        public String query(String name) {
            return query.get(name);
        }

        /** All query parameters. */
        public Map<String, String> queryParams() {
            return new java.util.TreeMap<>(query);
        }

        /** The request's path, without the query. */
        public String path() {
            return path;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String rawBody() {
            return rawBody;
        }

        /**
         * The body as a JSON object: a JSON body as sent, a form body as string members; empty
         * when there is none or it is not an object.
         */
        public JsonObject body() {
            if (body == null) {
                body = new JsonObject();
                String text = rawBody.trim();
                if (text.startsWith("{")) {
                    JsonElement parsed = JsonParser.parseString(text);
                    if (parsed.isJsonObject()) {
                        body = parsed.getAsJsonObject();
                    }
                } else if (!text.isEmpty() && !text.startsWith("[")) {
                    Map<String, String> form = new HashMap<>();
                    parseForm(text, form);
                    for (Map.Entry<String, String> e : form.entrySet()) {
                        body.addProperty(e.getKey(), e.getValue());
                    }
                }
            }
            return body;
        }

        /** The caller's token: header USER-AUTH, else a "token" query or body member; or null. */
        public String token() {
            String token = header("USER-AUTH");
            if (blank(token)) {
                token = query("token");
            }
            if (blank(token)) {
                token = Store.text(body(), "token");
            }
            return blank(token) ? null : token.trim();
        }

        public void send(int status, JsonElement json) throws IOException {
            byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            this.status = status;
            this.sent = true;
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** A text answer: an HTML page, or the form-encoded answer of an OAuth 1.0a call. */
        public void sendText(int status, String contentType, String text) throws IOException {
            sendBytes(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** An answer of that content type: a text, or an image. */
        public void sendBytes(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            this.status = status;
            this.sent = true;
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** A 302 redirect: where a sign-in page sends the browser after the user signed in. */
        public void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            this.status = 302;
            this.sent = true;
            exchange.sendResponseHeaders(302, -1);
        }

        /** A query parameter, else a member of a form or JSON body; or null. */
        public String form(String name) {
            String value = query(name);
            return value != null ? value : Store.text(body(), name);
        }

        /** An error answer: {"error": message}. */
        public void error(int status, String message) throws IOException {
            JsonObject json = new JsonObject();
            json.addProperty("error", message);
            send(status, json);
        }

        private static boolean blank(String s) {
            return s == null || s.trim().isEmpty() || s.trim().equals("null");
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
