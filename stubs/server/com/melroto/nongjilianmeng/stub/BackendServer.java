// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The backend stand-in: a small HTTP server on 127.0.0.1 answering {@code <base>/<Module>/<Method>}
 * from in-memory state. Every answer is HTTP 200 JSON {"code":int,"message":string,"data":any}.
 */
public final class BackendServer {
    /** One endpoint: returns the answer's data (or a {@link Reply}), or throws {@link ApiError}. */
    public interface Handler {
        /**
         * Runs under the store lock, after any signature check. A returned Raw is sent as it is, a
         * Reply sets its own message, and any other value becomes the envelope's data. A thrown
         * ApiError becomes the envelope's code and message.
         */
        Object handle(Call call);
    }

    /** A success answer with its own message (the default message is "成功"). */
    public record Reply(String message, Object data) {
    }

    /** A success answer that is not JSON: these bytes with this content type (e.g. an image). */
    public record Raw(String contentType, byte[] bytes) {
    }

    /**
     * serializeNulls keeps "data":null in error answers and in answers from handlers that return
     * null. disableHtmlEscaping leaves characters such as <, = and & unescaped in message texts.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /**
     * Keys are routes without their outer slashes, e.g. "Sys/SendMobileCode". HashMap.put replaces
     * an earlier entry, so if two areas register the same route, the one registered later wins.
     */
    private final Map<String, Handler> routes = new HashMap<>();
    private final Store store;
    private final HttpServer server;

    private BackendServer(Store store, HttpServer server) {
        this.store = store;
        this.server = server;
        // Each area registers its "Module/Method" handlers here; add one line per new area.
        LoginEndpoints.register(routes);
        MemberEndpoints.register(routes);
        ProductEndpoints.register(routes);
        OrderEndpoints.register(routes);
        AccountEndpoints.register(routes);
        WithdrawEndpoints.register(routes);
        CourseEndpoints.register(routes);
        AddressEndpoints.register(routes);
        FarmEndpoints.register(routes);
        TeamEndpoints.register(routes);
        ToolEndpoints.register(routes);
        ShopApplyEndpoints.register(routes);
        WriteOffEndpoints.register(routes);
    }

    /**
     * Port 0 lets the system pick a free port, which port() then reads back. imageHost needs that
     * bound port, so it is set after construction and before start(), which means the first
     * request already sees it.
     */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer s = new BackendServer(Store.load(), http);
        s.store.imageHost = s.baseUrl() + "upload/";
        http.createContext("/", s::exchange);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * With no argument the server listens on 8080 and prints its base URL.
     */
    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // Image paths skip routing, signing and the JSON envelope.
        if (path.startsWith("/upload/")) {
            serveFile(ex, path.substring("/upload/".length()));
            return;
        }
        Object answer;
        try {
            answer = answer(ex);
        } catch (ApiError e) {
            answer = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = envelope(ApiError.INTERNAL, String.valueOf(e), null);
        }
        // The length passed to sendResponseHeaders is the UTF-8 byte count, not the character
        // count. Each Chinese character in a message takes three bytes.
        byte[] out = answer instanceof Raw r ? r.bytes() : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof Raw r ? r.contentType() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A file on the image host (upload/), or 404. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] file;
        // This uses the same lock that handlers hold, so reading the file map cannot overlap a
        // handler that changes it.
        synchronized (store) {
            file = store.files.get(path);
        }
        if (file == null) {
            // A length of -1 sends no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // The content type is guessed from the extension, e.g. "a.png" gives image/png. An unknown
        // extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(path);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, file.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(file);
        }
    }

    private Object answer(HttpExchange ex) throws IOException {
        // Outer slashes are stripped, so "/Sys/GetCityInfo/" becomes "Sys/GetCityInfo". Slashes
        // inside the path are kept.
        String route = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] raw = ex.getRequestBody().readAllBytes();
        // String.valueOf turns a missing header into the text "null", so type is never null.
        // Lowercasing makes the contains checks below ignore case.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8);
        // Query fields are read first. A form body's fields are then parsed into this same map.
        Map<String, String> fields = Call.parseFields(ex.getRequestURI().getRawQuery(), Call.noFields());
        JsonObject body = null;
        // A body is read as JSON when the type says json, or when the type does not mention form
        // and the text starts with "{". For example, a text/plain JSON body is parsed here. A
        // multipart/form-data body matches neither branch and reaches the handler only as raw
        // bytes.
        if (type.contains("json") || (!type.contains("form") && text.trim().startsWith("{"))) {
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(ApiError.BAD_REQUEST, "请求不是JSON对象");
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            Call.parseFields(text, fields);
        }
        Handler h = routes.get(route);
        // An unknown route answers code 404 inside an HTTP 200 reply.
        if (h == null) throw new ApiError(ApiError.NOT_FOUND, "no such method " + route);
        Call call = new Call(store, route, body, fields, type, raw);
        // One lock covers both the sign check and the handler. Handlers therefore run one at a
        // time against a consistent store.
        synchronized (store) {
            if (call.signed()) call.checkSign();
            Object result = h.handle(call);
            if (result instanceof Raw) return result;
            // For example, a handler that returns null answers
            // {"code":0,"message":"成功","data":null}.
            return result instanceof Reply r ? envelope(0, r.message(), r.data()) : envelope(0, "成功", result);
        }
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        // A JsonElement is used as it is; any other value, including null, goes through Gson's
        // toJsonTree.
        o.add("data", data instanceof JsonElement e ? e : GSON.toJsonTree(data));
        return o;
    }
}
