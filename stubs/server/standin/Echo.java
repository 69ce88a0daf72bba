/*
 * Stand-in diagnostics endpoint (no real service has it): answers with what the client sent, as
 * JSON {method, path, query, headers (names in lower case), body}. A request body sent with
 * Lark-Encoding: br is decoded first, and the answer is Brotli-encoded when the client accepts br.
 * The query parameter delay (ms) holds the answer back.
 */
package standin;

import com.aayushatharva.brotli4j.Brotli4jLoader;
import com.aayushatharva.brotli4j.decoder.Decoder;
import com.aayushatharva.brotli4j.encoder.Encoder;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Echo {
    private Echo() {
    }

    static void register() {
        StandIn.context("/mcloud/umag/echo", Echo::echo);
    }

    static void echo(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String delay = StandIn.params(query).get("delay");
        if (delay != null) {
            try {
                Thread.sleep(Long.parseLong(delay));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
        }
        byte[] body = StandIn.body(exchange);
        if ("br".equalsIgnoreCase(headers.get("lark-encoding"))) {
            Brotli4jLoader.ensureAvailability();
            body = Decoder.decompress(body).getDecompressedData();
        }
        Map<String, Object> echo = new LinkedHashMap<>();
        echo.put("method", exchange.getRequestMethod());
        echo.put("path", exchange.getRequestURI().getPath());
        echo.put("query", query);
        echo.put("headers", headers);
        echo.put("body", new String(body, StandardCharsets.UTF_8));
        byte[] answer = new Gson().toJson(echo).getBytes(StandardCharsets.UTF_8);
        String accept = headers.get("accept-encoding");
        if (accept != null && accept.contains("br")) {
            Brotli4jLoader.ensureAvailability();
            answer = Encoder.compress(answer);
            exchange.getResponseHeaders().set("Content-Encoding", "br");
        }
        StandIn.send(exchange, 200, "application/json;charset=UTF-8", answer);
    }
}
