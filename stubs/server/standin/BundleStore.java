/*
 * Stand-in bundle store behind the MAG gateway (not the real service), for the bundle runtime: the
 * version check answers, from bundle-versions.json, each bundle of the request whose stored build
 * code is newer than the one sent; the download path serves the files in data/bundles (demo-bundle-4.apk
 * is the demo bundle of the tests at version 4, made by aapt).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class BundleStore {
    private static final String DOWNLOAD = "/mcloud/mag/bundle/download/";

    private BundleStore() {
    }

    static void register() {
        StandIn.context("/mcloud/mag/bundle/version/check", BundleStore::check);
        StandIn.context(DOWNLOAD, BundleStore::download);
    }

    static void check(HttpExchange exchange) throws IOException {
        JsonParser parser = new JsonParser();
        JsonArray installed = parser.parse(StandIn.bodyText(exchange)).getAsJsonObject()
                .getAsJsonArray("bundleVersionList");
        JsonArray store = parser.parse(StandIn.readData("bundle-versions.json")).getAsJsonArray();
        JsonArray result = new JsonArray();
        for (JsonElement bundle : installed) {
            JsonObject sent = bundle.getAsJsonObject();
            for (JsonElement entry : store) {
                JsonObject latest = entry.getAsJsonObject();
                if (latest.get("bundleName").getAsString().equals(sent.get("bundleName").getAsString())
                        && latest.get("buildCode").getAsInt() > sent.get("buildCode").getAsInt()) {
                    result.add(latest);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        StandIn.sendJson(exchange, answer.toString());
    }

    static void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(DOWNLOAD.length());
        File file = new File(new File(StandIn.dataDir, "bundles"), name);
        if (name.contains("/") || !file.isFile()) {
            StandIn.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandIn.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }
}
