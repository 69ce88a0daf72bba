/*
 * Stand-in for the client log collector (not the real service): /fg/ClientLog under /mcloud/mag and
 * /mcloud/umag, behind a session (see Session). The body is one log file, Brotli-encoded when the
 * request says Lark-Encoding: br; it is kept decoded as store/clientlog/<user>/<header fileName>.
 * Answers {errorCode: 0, errorMessage} once kept.
 */
package standin;

import com.aayushatharva.brotli4j.Brotli4jLoader;
import com.aayushatharva.brotli4j.decoder.Decoder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class LogCollector {
    private LogCollector() {
    }

    static void register() {
        StandIn.context("/mcloud/mag/fg/ClientLog", LogCollector::collect);
        StandIn.context("/mcloud/umag/fg/ClientLog", LogCollector::collect);
    }

    private static void collect(HttpExchange exchange) throws IOException {
        String user = Session.check(exchange);
        if (user == null) {
            return;
        }
        String fileName = exchange.getRequestHeaders().getFirst("fileName");
        byte[] body = StandIn.body(exchange);
        if ("br".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Lark-Encoding"))) {
            Brotli4jLoader.ensureAvailability();
            body = Decoder.decompress(body).getDecompressedData();
        }
        File dir = new File(StandIn.storeDir, "clientlog/" + user);
        dir.mkdirs();
        Files.write(new File(dir, new File(fileName).getName()).toPath(), body);
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        answer.addProperty("errorMessage", "kept " + body.length + " bytes");
        StandIn.sendJson(exchange, answer.toString());
    }
}
