/*
 * A loopback HTTP proxy for tests: installing it points the app's backend URL at a local server,
 * and every request that server gets is recorded as its path and body, then replayed against the
 * test backend with the answer passed back. Tests read the recorded bodies through last on the
 * test thread while forward runs on the server's threads, so both take the object's lock.
 */
package com.belnelor.irestore.qamanager.dashboard;

import com.belnelor.irestore.qamanager.Application.Global;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backendstub.BackendServer;

/** Sits between the app and the backend stand-in and keeps the body of every call, to see what the app sent. */
final class BackendLog {
    private final HttpServer server;
    private final String target;
    private final List<String[]> calls = new ArrayList<>();

    private BackendLog(BackendServer backend) throws IOException {
        target = backend.baseUrl();
        // Port 0 lets the system pick a free port, read back when the app's URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::forward);
        server.start();
        // This replaces the URL AppTestSupport.startServers set, so install comes after the
        // servers start.
        Global.setBackend("http://localhost:" + server.getAddress().getPort() + "/");
    }

    static BackendLog install(BackendServer backend) throws IOException {
        return new BackendLog(backend);
    }

    void stop() {
        server.stop(0);
    }

    /** The body of the latest call to this path (e.g. "jobs/list"). */
    synchronized JSONObject last(String path) throws Exception {
        // Walking backwards makes the newest call to the path win.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(path)) {
                return new JSONObject(calls.get(i)[1]);
            }
        }
        throw new AssertionError("no call to " + path);
    }

    private void forward(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        // Leading slashes are stripped, so /jobs/list is recorded as jobs/list and appends
        // directly to the target URL.
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
        synchronized (this) {
            calls.add(new String[]{path, new String(body, StandardCharsets.UTF_8)});
        }
        String query = ex.getRequestURI().getRawQuery();
        HttpURLConnection c = (HttpURLConnection) new URL(target + path + (query == null ? "" : "?" + query)).openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            // Only custom x- headers and Content-Type are copied; the connection sets its own Host
            // and length.
            if (h.getKey().toLowerCase().startsWith("x-") || h.getKey().equalsIgnoreCase("Content-Type")) {
                c.setRequestProperty(h.getKey(), h.getValue().get(0));
            }
        }
        // Output is enabled only when a body came in, since enabling it makes HttpURLConnection
        // send a GET as a POST.
        if (body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        byte[] answer;
        // For status 400 and above getInputStream throws, so the error stream is read, and a
        // missing one gives an empty body.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            answer = in == null ? new byte[0] : in.readAllBytes();
        }
        String type = c.getContentType();
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/json" : type);
        // HttpServer takes -1 to mean no body, while 0 would mean a chunked one.
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }
}
