package io.github.sampledev.panes.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server (POST {url}/api/key and /api/report), which is an outside server
 * that runs and tests here must not reach. It listens on this machine only and always refuses: a key
 * request gets {"ok":false,"reason":"refused"}, a report {"ok":false}. Start it and set the system
 * property {@link #PROPERTY} to {@link #url()}; LicenseManager2 then posts here instead of to the
 * addresses it names.
 */
public final class LicenseServerStandIn implements AutoCloseable {

    /** The setting that LicenseManager2.getServerUrls reads. */
    public static final String PROPERTY = "panes.license.server";

    private final HttpServer server;

    public LicenseServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String answer = exchange.getRequestURI().getPath().endsWith("/key")
                    ? "{\"ok\":false,\"reason\":\"refused\"}" : "{\"ok\":false}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Starts the stand-in and points the code at it. */
    public static LicenseServerStandIn startAndPoint() throws IOException {
        LicenseServerStandIn standIn = new LicenseServerStandIn();
        System.setProperty(PROPERTY, standIn.url());
        return standIn;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
