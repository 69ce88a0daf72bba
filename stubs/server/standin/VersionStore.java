/*
 * Stand-in for the version store (not the real service): /UnionStoreApi under /mcloud/mag and
 * /mcloud/umag, behind a session (see Session). data/versions.json gives, per alias, the newest
 * version (version, name, bundleId, url, size, infoZh, infoEn) and the lowest version still allowed
 * (minVersion). The version the client sent (header appVCode, for a MAM app check each bundle's
 * version in the header checkParams, or each plug-in's ver in the header installParas) is compared
 * with them, part by dotted number: below minVersion is a forced update, below version a new
 * version, else up to date. The answer takes the form of the store that reqStoreType names, a
 * request with installParas asking for plug-ins:
 * - 1 W3: {status (0 forced, else 1), MS_LATEST_VERSION (1 up to date, else 0), latestVersion,
 *   Versoin, fileSize, LatestVerContent, updateUrl}; an unknown alias gets 404.
 * - 2 MAM: an array with an object per known app or plug-in: bundleId, status (0 up to date, 1
 *   new, 2 forced), versionInfoZh/En, updateInfoZh/En, downLoadUrl.
 * - 3 WeLink: {status 1, msg, result}; result.status of the app 1 up to date, 2 new, 3 forced, and
 *   of each plug-in (result is then an array) 1, 2, 4; an unknown app gets status 0 and a msg.
 * The content texts follow the header lang (zh or else English).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class VersionStore {
    private static final int UP_TO_DATE = 0;
    private static final int NEW = 1;
    private static final int FORCED = 2;

    /** An entry of versions.json. */
    static final class Version {
        String version;
        String minVersion;
        String name;
        int bundleId;
        String url;
        String size;
        String infoZh;
        String infoEn;
    }

    private VersionStore() {
    }

    static void register() {
        StandIn.context("/mcloud/mag/UnionStoreApi", VersionStore::check);
        StandIn.context("/mcloud/umag/UnionStoreApi", VersionStore::check);
    }

    private static void check(HttpExchange exchange) throws IOException {
        if (Session.check(exchange) == null) {
            return;
        }
        Headers headers = exchange.getRequestHeaders();
        Map<String, Version> versions = new Gson().fromJson(StandIn.readData("versions.json"),
                new TypeToken<Map<String, Version>>() { }.getType());
        String store = headers.getFirst("reqStoreType");
        boolean zh = String.valueOf(headers.getFirst("lang")).startsWith("zh");
        String plugins = headers.getFirst("installParas");
        if (plugins != null) {
            JsonArray result = new JsonArray();
            for (JsonElement element : new Gson().fromJson(plugins, JsonObject.class).getAsJsonArray("paras")) {
                JsonObject plugin = element.getAsJsonObject();
                Version version = versions.get(plugin.get("aliasName").getAsString());
                if (version != null) {
                    String client = plugin.get("ver").getAsString();
                    result.add("2".equals(store) ? mam(version, client) : weLinkPlugin(version, client));
                }
            }
            StandIn.sendJson(exchange, ("2".equals(store) ? result : weLink(result)).toString());
            return;
        }
        Version version = versions.get(headers.getFirst("aliasName"));
        String client = headers.getFirst("appVCode");
        if ("1".equals(store)) {
            if (version == null) {
                StandIn.send(exchange, 404, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
            } else {
                StandIn.sendJson(exchange, w3(version, client, zh).toString());
            }
        } else if ("2".equals(store)) {
            JsonArray result = new JsonArray();
            for (JsonElement element : new Gson().fromJson(headers.getFirst("checkParams"), JsonObject.class)
                    .getAsJsonArray("bundleVersionList")) {
                JsonObject bundle = element.getAsJsonObject();
                Version known = versions.get(bundle.get("bundleName").getAsString());
                if (known != null) {
                    result.add(mam(known, bundle.get("version").getAsString()));
                }
            }
            StandIn.sendJson(exchange, result.toString());
        } else if (version == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 0);
            answer.addProperty("msg", "unknown app " + headers.getFirst("aliasName"));
            StandIn.sendJson(exchange, answer.toString());
        } else {
            StandIn.sendJson(exchange, weLink(weLinkApp(version, client)).toString());
        }
    }

    private static JsonObject w3(Version version, String client, boolean zh) {
        int state = state(version, client);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", state == FORCED ? 0 : 1);
        answer.addProperty("MS_LATEST_VERSION", state == UP_TO_DATE ? 1 : 0);
        answer.addProperty("latestVersion", version.version);
        answer.addProperty("Versoin", version.name);
        answer.addProperty("fileSize", version.size);
        answer.addProperty("LatestVerContent", zh ? version.infoZh : version.infoEn);
        answer.addProperty("updateUrl", version.url);
        return answer;
    }

    private static JsonObject mam(Version version, String client) {
        int state = state(version, client);
        JsonObject answer = new JsonObject();
        answer.addProperty("bundleId", version.bundleId);
        answer.addProperty("status", state);
        answer.addProperty("versionInfoZh", version.name);
        answer.addProperty("versionInfoEn", version.name);
        answer.addProperty("updateInfoZh", version.infoZh);
        answer.addProperty("updateInfoEn", version.infoEn);
        answer.addProperty("downLoadUrl", version.url);
        return answer;
    }

    private static JsonObject weLinkApp(Version version, String client) {
        JsonObject answer = weLinkCommon(version, client);
        answer.addProperty("status", new int[] {1, 2, 3}[state(version, client)]);
        return answer;
    }

    private static JsonObject weLinkPlugin(Version version, String client) {
        JsonObject answer = weLinkCommon(version, client);
        answer.addProperty("status", new int[] {1, 2, 4}[state(version, client)]);
        answer.addProperty("tipZH", version.infoZh);
        answer.addProperty("tipEN", version.infoEn);
        return answer;
    }

    private static JsonObject weLinkCommon(Version version, String client) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isTip", state(version, client) == UP_TO_DATE ? 0 : 1);
        answer.addProperty("updateUrl", version.url);
        answer.addProperty("size", version.size);
        answer.addProperty("newVer", version.version);
        answer.addProperty("newVerName", version.name);
        return answer;
    }

    private static JsonObject weLink(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("msg", "ok");
        answer.add("result", result);
        return answer;
    }

    private static int state(Version version, String client) {
        if (compare(client, version.minVersion) < 0) {
            return FORCED;
        }
        return compare(client, version.version) < 0 ? NEW : UP_TO_DATE;
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    private static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = part(left, i) - part(right, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    }
}
