/*
 * Stand-in for the asset-register SOAP service that takes the secure-access SDK's usage reports
 * (operation "register" on /ems/services/HDMSAssetsRegisterImpl, port 9080). It decrypts the
 * "input" parameter as the client's AESEncryptor encrypts it (AES/CBC/PKCS5Padding, key = first 16
 * bytes of SHA-256 of the agreed password, IV before the cipher text, Base64), answers the JSON
 * request by its "dir", and returns the encrypted JSON reply as "registerReturn":
 * 1 stores the reported records, 2 answers the BYOD state stored for the user's app, 3 stores that
 * state, 4 lists the apps reported for the user. What it keeps is under store/usage-report.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

final class UsageReport {
    private static final String NAMESPACE = "http://sercices.hdms.it.example/";
    /** The password the client's AESEncryptor uses. */
    private static final String PASSWORD = "hdms-assets-register";

    private UsageReport() {
    }

    static void register() {
        StandIn.context("/ems/services/HDMSAssetsRegisterImpl", UsageReport::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            request = request(exchange);
        } catch (Exception e) {
            fault(exchange, "not a usage report: " + e);
            return;
        }
        String reply;
        try {
            reply = crypt(Cipher.ENCRYPT_MODE, answer(request).toString());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns:registerResponse xmlns:ns=\"" + NAMESPACE + "\"><registerReturn>" + reply
                + "</registerReturn></ns:registerResponse></soap:Body></soap:Envelope>";
        StandIn.send(exchange, 200, "text/xml;charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** The decrypted JSON of the envelope's "input" parameter. */
    private static JsonObject request(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())) {
            throw new IllegalArgumentException("POST a SOAP envelope");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList inputs = factory.newDocumentBuilder().parse(new ByteArrayInputStream(StandIn.body(exchange)))
                .getElementsByTagNameNS("*", "input");
        if (inputs.getLength() == 0) {
            throw new IllegalArgumentException("no input parameter");
        }
        return new JsonParser().parse(crypt(Cipher.DECRYPT_MODE, inputs.item(0).getTextContent().trim()))
                .getAsJsonObject();
    }

    private static JsonObject answer(JsonObject request) throws IOException {
        File dir = new File(StandIn.storeDir, "usage-report");
        dir.mkdirs();
        File records = new File(dir, "records.json");
        String user = text(request, "user_code");
        File state = new File(dir, "state-" + safe(user) + "-" + safe(text(request, "app_name")));
        JsonObject reply = new JsonObject();
        reply.addProperty("msgcode", "0");
        switch (request.has("dir") ? request.get("dir").getAsInt() : 0) {
            case 1:
                JsonArray received = request.has("records") ? request.getAsJsonArray("records") : new JsonArray();
                StringBuilder lines = new StringBuilder();
                for (JsonElement record : received) {
                    lines.append(record).append('\n');
                }
                Files.write(records.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                reply.addProperty("resultDesc", received.size() + " records received");
                break;
            case 2:
                if (state.exists()) {
                    reply.addProperty("action", new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8));
                    reply.addProperty("resultDesc", "state of " + user);
                } else {
                    reply.addProperty("msgcode", "1");
                    reply.addProperty("resultDesc", "no state reported for " + user);
                }
                break;
            case 3:
                String action = text(request, "action_net");
                Files.write(state.toPath(), action.getBytes(StandardCharsets.UTF_8));
                reply.addProperty("action", action);
                reply.addProperty("resultDesc", "state of " + user + " updated");
                break;
            case 4:
                JsonArray apps = new JsonArray();
                List<String> stored = records.exists() ? Files.readAllLines(records.toPath(), StandardCharsets.UTF_8)
                        : Arrays.<String>asList();
                for (String line : stored) {
                    JsonObject record = new JsonParser().parse(line).getAsJsonObject();
                    JsonElement app = record.get("app_name");
                    if (user.equals(text(record, "user_code")) && app != null && !apps.contains(app)) {
                        apps.add(app);
                    }
                }
                reply.addProperty("apendData", apps.toString());
                reply.addProperty("resultDesc", apps.size() + " apps of " + user);
                break;
            default:
                reply.addProperty("msgcode", "1");
                reply.addProperty("resultDesc", "unknown dir");
        }
        return reply;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsString() : "";
    }

    /** A request value as a file name part. */
    private static String safe(String value) {
        return value.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String crypt(int mode, String text) throws GeneralSecurityException {
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(StandIn.aes(mode, PASSWORD, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        return Base64.getEncoder().encodeToString(StandIn.aes(mode, PASSWORD, text.getBytes(StandardCharsets.UTF_8)));
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + message.replace("&", "&amp;").replace("<", "&lt;")
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        StandIn.send(exchange, 500, "text/xml;charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }
}
