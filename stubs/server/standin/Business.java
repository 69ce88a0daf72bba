/*
 * Stand-in for the app's business endpoints (not the real service; UrlServices names them under
 * the gateway prefix). It answers from the codes in data/codes.json (status, expiry, business
 * code, photo count and size, verify flag, document type), behind the signed-in session, in the
 * envelope responseCode / responseDesc / responseData. A scan marks a code scanned; a saved upload
 * result is kept in the store (upload-results/<uniqueID>.json) and ends the code.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Business {
    private static final String PREFIX = "/mcloud/umag/ProxyForText/appupload_pro_cn";

    /** The codes by uniqueID; their status changes as they are scanned and uploaded. */
    private static final Map<String, JsonObject> CODES = new ConcurrentHashMap<>();
    private static String appTokenUrl;

    private interface Endpoint {
        /** Answers for a known code; the request's fields are in request. */
        void answer(HttpExchange exchange, String user, JsonObject code, JsonObject request) throws IOException;
    }

    private Business() {
    }

    static void register() throws IOException {
        JsonObject data = new JsonParser().parse(StandIn.readData("codes.json")).getAsJsonObject();
        appTokenUrl = data.get("appTokenURL").getAsString();
        for (JsonElement code : data.getAsJsonArray("codes")) {
            CODES.put(code.getAsJsonObject().get("uniqueID").getAsString(), code.getAsJsonObject());
        }
        endpoint("/qr/qrService/updateQrcodeStatus", Business::updateQrcodeStatus);
        endpoint("/config/basedata/queryAppBaseInfo", Business::queryAppBaseInfo);
        endpoint("/qr/qrService/queryExpiredStatus", Business::queryExpiredStatus);
        endpoint("/config/uploadConfig/queryUploadCofgAuth", Business::queryUploadCofgAuth);
        endpoint("/upd/updService/saveUploadResultInfo", Business::saveUploadResultInfo);
    }

    /** Behind the session; an unknown uniqueID answers 4000 with the cause notFound. */
    private static void endpoint(String path, Endpoint endpoint) {
        StandIn.context(PREFIX + path, exchange -> {
            String user = Session.check(exchange);
            if (user == null) {
                return;
            }
            JsonObject request = new JsonParser().parse(StandIn.bodyText(exchange)).getAsJsonObject();
            JsonObject code = request.has("uniqueID") ? CODES.get(request.get("uniqueID").getAsString()) : null;
            if (code == null) {
                JsonObject data = new JsonObject();
                data.addProperty("cause", "notFound");
                reply(exchange, "4000", "uniqueID not found", data);
            } else {
                synchronized (code) {
                    endpoint.answer(exchange, user, code, request);
                }
            }
        });
    }

    /** The scan: an ended or expired code fails with its cause, any other becomes scanned. */
    private static void updateQrcodeStatus(HttpExchange exchange, String user, JsonObject code, JsonObject request)
            throws IOException {
        String cause = "end".equals(code.get("status").getAsString()) ? "end" : expired(code) ? "expiry" : null;
        if (cause != null) {
            JsonObject data = new JsonObject();
            data.addProperty("cause", cause);
            reply(exchange, "4000", "QR code " + cause, data);
            return;
        }
        code.addProperty("status", "scanned");
        code.addProperty("scannedBy", user);
        reply(exchange, "200", "success", new JsonObject());
    }

    private static void queryAppBaseInfo(HttpExchange exchange, String user, JsonObject code, JsonObject request)
            throws IOException {
        JsonObject data = new JsonObject();
        for (String field : new String[] {"bizCode", "picCount", "picSize", "verifyFlag"}) {
            data.add(field, code.get(field));
        }
        reply(exchange, "200", "success", data);
    }

    private static void queryExpiredStatus(HttpExchange exchange, String user, JsonObject code, JsonObject request)
            throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("expiredFlag", expired(code) ? "Y" : "N");
        reply(exchange, "200", "success", data);
    }

    /** The document store's token URL and document type, for uploads of type EDM only. */
    private static void queryUploadCofgAuth(HttpExchange exchange, String user, JsonObject code, JsonObject request)
            throws IOException {
        if (!request.has("uploadType") || !"EDM".equals(request.get("uploadType").getAsString())) {
            reply(exchange, "4000", "unsupported uploadType", new JsonObject());
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("appTokenURL", appTokenUrl);
        data.add("docType", code.get("docType"));
        reply(exchange, "200", "success", data);
    }

    /** Keeps the result (with the user and time) and ends the code; edocID is required. */
    private static void saveUploadResultInfo(HttpExchange exchange, String user, JsonObject code, JsonObject request)
            throws IOException {
        if (!request.has("edocID") || request.get("edocID").getAsString().isEmpty()) {
            reply(exchange, "4000", "edocID missing", new JsonObject());
            return;
        }
        request.addProperty("user", user);
        request.addProperty("savedAt", System.currentTimeMillis());
        File dir = new File(StandIn.storeDir, "upload-results");
        dir.mkdirs();
        Files.write(new File(dir, code.get("uniqueID").getAsString() + ".json").toPath(),
                request.toString().getBytes(StandardCharsets.UTF_8));
        code.addProperty("status", "end");
        reply(exchange, "200", "success", new JsonObject());
    }

    /** Expired after its expiry day. */
    private static boolean expired(JsonObject code) {
        return LocalDate.parse(code.get("expiry").getAsString()).isBefore(LocalDate.now());
    }

    private static void reply(HttpExchange exchange, String responseCode, String responseDesc, JsonObject data)
            throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("responseCode", responseCode);
        body.addProperty("responseDesc", responseDesc);
        body.add("responseData", data);
        StandIn.sendJson(exchange, body.toString());
    }
}
