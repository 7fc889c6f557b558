// Stand-in for the Tosin position service (a server that can't be had): a loopback HTTP server that
// answers GET /position?codeId=X with that code id's position from positions.json, or 404.
package positionservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class PositionServer {
    private PositionServer() {
    }

    /** Starts the server on 127.0.0.1 at the given port (0: any free port). */
    public static HttpServer start(int port) throws IOException {
        JSONObject positions;
        try (InputStream in = PositionServer.class.getResourceAsStream("positions.json")) {
            positions = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("positions.json unreadable", e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/position", exchange -> answer(exchange, positions));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JSONObject positions) throws IOException {
        String codeId = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("codeId=")) codeId = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            }
        }
        JSONObject position = positions.optJSONObject(codeId);
        byte[] body = (position != null ? position.toString() : "{\"msg\":\"unknown codeId\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(position != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
