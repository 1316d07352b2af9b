/*
 * What the HTTP stand-ins (geo.GeoServer, paygate.PayGateServer) share: an HTTP server on 127.0.0.1
 * that hands every request to the stand-in, answers a request that fails with a RuntimeException
 * through the stand-in's own error answer (code 500) and closes each exchange; the data file read
 * as JSON; an answer sent with its content type.
 */
package httpstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class StubHttpServer {

    private HttpServer server;

    /** Starts serving on 127.0.0.1:port (0 takes a free one); called once the stand-in is set up. */
    protected final void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    sendInternalError(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Answers one request. */
    protected abstract void serve(HttpExchange exchange) throws IOException;

    /** Answers a request whose handling failed (code 500). */
    protected abstract void sendInternalError(HttpExchange exchange) throws IOException;

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected static JsonObject readJson(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    protected static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
