/*
 * Stand-in for the document store (EDM) and the SOA token service in front of it (not the real
 * services). Paths, on every host:
 * - the SOA token URL /mcloud/umag/ProxyForText/irmiddle_uat/anonymous/irportal/EN/portal/getToken/1
 *   answers {"token": a new SOA token};
 * - /edoc/mobile/public/auth (header Hw-Soa-Token, Hw-Imei-Number) answers a new EDM token, its
 *   secret key and the sites of data/edm-sites.json. A device holds one live EDM token: a new one
 *   makes the device's older token invalid (EDM-0910). An unknown SOA token gets EDM-0909;
 * - /edoc/mobile/public/upload (header EDM-Token; EDM-BIZ {docType, docName, docId?} and EDM-CTL
 *   {type 10 or 20, offset, length, crc, cid?} AES-encrypted with the token's secret key, as the
 *   client's EdmAESHelper does) takes the file block by block: a block without cid opens an upload
 *   and gets one, each block must start where the held bytes end (else EDM-0913: upload the file
 *   again through its last block), and the last block (type 20) must bring the file to the CRC32
 *   given (else EDM-0903). The finished file is kept as store/edm/<docId>/<docVersion>/<docName>
 *   (docId new, or the given one for a new version V1, V2...). Answers {cid[, docId, docVersion]},
 *   encrypted;
 * - /edoc/mobile/public/download/<segment> (header EDM-Token) decrypts the segment {docId,
 *   docVersion?} and sends that version of the document (default: the latest).
 * Errors answer 401 (tokens), 404 (unknown document) or 400 with the EDM code in the text.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

final class DocumentStore {
    private static final String SOA_TOKEN_PATH =
            "/mcloud/umag/ProxyForText/irmiddle_uat/anonymous/irportal/EN/portal/getToken/1";
    private static final String PUBLIC = "/edoc/mobile/public";
    private static final int TYPE_FINISHED = 20;

    private static final Map<String, Boolean> SOA_TOKENS = new ConcurrentHashMap<>();
    /** EDM token to its secret key, and each device's live token. */
    private static final Map<String, String> SECRET_KEYS = new ConcurrentHashMap<>();
    private static final Map<String, String> DEVICE_TOKENS = new ConcurrentHashMap<>();
    /** Uploads in progress by cid. */
    private static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();

    /** An upload in progress: the document it makes and the bytes held so far. */
    private static final class Upload {
        final File part;
        final JsonObject biz;
        long held;

        Upload(File part, JsonObject biz) {
            this.part = part;
            this.biz = biz;
        }
    }

    /** An error answer. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private DocumentStore() {
    }

    static void register() {
        StandIn.context(SOA_TOKEN_PATH, exchange -> {
            String token = UUID.randomUUID().toString();
            SOA_TOKENS.put(token, Boolean.TRUE);
            StandIn.sendJson(exchange, "{\"token\":\"" + token + "\"}");
        });
        StandIn.context(PUBLIC + "/auth", DocumentStore::auth);
        StandIn.context(PUBLIC + "/upload", exchange -> answer(exchange, true));
        StandIn.context(PUBLIC + "/download/", exchange -> answer(exchange, false));
    }

    private static void auth(HttpExchange exchange) throws IOException {
        String soaToken = exchange.getRequestHeaders().getFirst("Hw-Soa-Token");
        if (soaToken == null || !SOA_TOKENS.containsKey(soaToken)) {
            StandIn.send(exchange, 401, "text/plain", "EDM-0909 SOA token invalid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String secretKey = UUID.randomUUID().toString().replace("-", "");
        SECRET_KEYS.put(token, secretKey);
        String device = String.valueOf(exchange.getRequestHeaders().getFirst("Hw-Imei-Number"));
        String older = DEVICE_TOKENS.put(device, token);
        if (older != null) {
            SECRET_KEYS.remove(older);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("secretKey", secretKey);
        answer.add("sitelist", new JsonParser().parse(StandIn.readData("edm-sites.json")));
        StandIn.sendJson(exchange, answer.toString());
    }

    private static void answer(HttpExchange exchange, boolean upload) throws IOException {
        try {
            String key = SECRET_KEYS.get(String.valueOf(exchange.getRequestHeaders().getFirst("EDM-Token")));
            if (key == null) {
                throw new Refusal(401, "EDM-0910 EDM token invalid or expired");
            }
            if (upload) {
                String reply = upload(exchange, key).toString();
                StandIn.send(exchange, 200, "text/plain", crypt(Cipher.ENCRYPT_MODE, key, reply)
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                String path = exchange.getRequestURI().getPath();
                StandIn.send(exchange, 200, "application/octet-stream",
                        Files.readAllBytes(find(open(key, path.substring(path.lastIndexOf('/') + 1))).toPath()));
            }
        } catch (Refusal e) {
            StandIn.send(exchange, e.status, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static JsonObject upload(HttpExchange exchange, String key) throws IOException, Refusal {
        JsonObject biz = open(key, exchange.getRequestHeaders().getFirst("EDM-BIZ"));
        JsonObject ctl = open(key, exchange.getRequestHeaders().getFirst("EDM-CTL"));
        byte[] block = StandIn.body(exchange);
        long offset = ctl.get("offset").getAsLong();
        if (block.length != ctl.get("length").getAsLong()) {
            throw new Refusal(400, "EDM-0904 block of " + block.length + " bytes, not " + ctl.get("length"));
        }
        String cid = ctl.has("cid") ? ctl.get("cid").getAsString() : null;
        Upload upload = cid == null ? null : UPLOADS.get(cid);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            File dir = new File(StandIn.storeDir, "edm/uploads");
            dir.mkdirs();
            upload = new Upload(new File(dir, cid), biz);
            UPLOADS.put(cid, upload);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cid", cid);
        if (upload == null) {
            throw refuseOffset(cid, offset);
        }
        synchronized (upload) {
            if (offset != upload.held) {
                throw refuseOffset(cid, offset);
            }
            try (OutputStream out = new FileOutputStream(upload.part, true)) {
                out.write(block);
            }
            upload.held += block.length;
            if (ctl.get("type").getAsInt() == TYPE_FINISHED) {
                UPLOADS.remove(cid);
                keep(upload, ctl.get("crc").getAsLong(), reply);
            }
        }
        return reply;
    }

    private static Refusal refuseOffset(String cid, long offset) {
        return new Refusal(400, "EDM-0913 no upload of cid " + cid + " goes on at offset " + offset
                + ": upload the file again through its last block");
    }

    /** Checks the finished file's CRC32 and keeps it as a new document or a new version. */
    private static void keep(Upload upload, long crc, JsonObject reply) throws IOException, Refusal {
        byte[] bytes = Files.readAllBytes(upload.part.toPath());
        Files.delete(upload.part.toPath());
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        if (crc32.getValue() != crc) {
            throw new Refusal(400, "EDM-0903 CRC32 " + crc32.getValue() + " of the file, not " + crc);
        }
        boolean known = upload.biz.has("docId");
        String docId = known ? upload.biz.get("docId").getAsString() : UUID.randomUUID().toString().replace("-", "");
        File doc = new File(StandIn.storeDir, "edm/" + docId);
        if (known && !doc.isDirectory()) {
            throw new Refusal(404, "EDM-0906 no document " + docId);
        }
        String docVersion;
        synchronized (DocumentStore.class) {
            String[] versions = doc.list();
            docVersion = "V" + (versions == null ? 1 : versions.length + 1);
            File dir = new File(doc, docVersion);
            dir.mkdirs();
            Files.write(new File(dir, new File(upload.biz.get("docName").getAsString()).getName()).toPath(), bytes);
        }
        reply.addProperty("docId", docId);
        reply.addProperty("docVersion", docVersion);
    }

    /** The stored file of the segment's document and version (default: the latest). */
    private static File find(JsonObject doc) throws Refusal {
        File dir = new File(StandIn.storeDir, "edm/" + new File(doc.get("docId").getAsString()).getName());
        String[] versions = dir.list();
        String version = doc.has("docVersion") ? doc.get("docVersion").getAsString()
                : versions == null ? null : "V" + versions.length;
        File[] files = version == null ? null : new File(dir, new File(version).getName()).listFiles();
        if (files == null || files.length == 0) {
            throw new Refusal(404, "EDM-0906 no document " + new Gson().toJson(doc));
        }
        return files[0];
    }

    private static JsonObject open(String key, String text) throws Refusal {
        try {
            return new JsonParser().parse(crypt(Cipher.DECRYPT_MODE, key, text)).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Refusal(400, "EDM-0902 can't decrypt " + text);
        }
    }

    /** {@link StandIn#aes} with the secret key, in URL-safe Base64. */
    private static String crypt(int mode, String secretKey, String text) throws GeneralSecurityException {
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(StandIn.aes(mode, secretKey, Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(StandIn.aes(mode, secretKey, text.getBytes(StandardCharsets.UTF_8)));
    }
}
