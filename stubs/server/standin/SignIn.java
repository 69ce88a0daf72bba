/*
 * Stand-in for the sign-in service (not the real service): /LoginAutoReg, /Logout, /GetSF and
 * /ConfirmSF under /mcloud/mag and /mcloud/umag, for the users in data/users.json (uid, loginName,
 * userCN, locked).
 *
 * LoginAutoReg takes the form userName (a uid), password and pubKeyFlag. It cannot read the
 * password: the client encrypts it with a public key whose private key only the real service has
 * (pubKeyFlag 0), or sends what it stored encrypted with the dynamic key of an earlier sign-in
 * (pubKeyFlag 1). So any password signs a known, unlocked user in. Answers are JSON with code:
 * 0 opens a session (cookie magot3, see Session) and carries uid, userCN, loginName and
 * dynamicPubKey (a key made at start); 1105 for an unknown uid, 1120 for a locked user.
 *
 * Logout ends the request's session. GetSF (form emailOrTel) and ConfirmSF (form type, code) need a
 * session: GetSF makes a six-digit code for it and "sends" it by writing store/sf/<uid> (the
 * address and the code); ConfirmSF answers 0 for that code, else 1110, and the code is used up.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SignIn {
    static final int UNKNOWN_USER = 1105;
    static final int LOCKED = 1120;
    static final int WRONG_CODE = 1110;

    private static final String DYNAMIC_PUB_KEY = newPublicKey();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A line of users.json. */
    static final class User {
        String uid;
        String loginName;
        String userCN;
        boolean locked;
    }

    private SignIn() {
    }

    static void register() {
        for (String root : new String[] {"/mcloud/mag", "/mcloud/umag"}) {
            StandIn.context(root + "/LoginAutoReg", SignIn::login);
            StandIn.context(root + "/Logout", exchange -> {
                Session.close(exchange);
                answer(exchange, 0, "logged out", null);
            });
            StandIn.context(root + "/GetSF", SignIn::getCode);
            StandIn.context(root + "/ConfirmSF", SignIn::confirm);
        }
    }

    private static void login(HttpExchange exchange) throws IOException {
        String uid = StandIn.params(StandIn.bodyText(exchange)).get("userName");
        User user = user(uid);
        if (user == null) {
            answer(exchange, UNKNOWN_USER, "unknown user " + uid, null);
        } else if (user.locked) {
            answer(exchange, LOCKED, "user " + uid + " is locked", null);
        } else {
            Session.open(exchange, user.uid);
            JsonObject json = userJson(user);
            json.addProperty("dynamicPubKey", DYNAMIC_PUB_KEY);
            answer(exchange, 0, "ok", json);
        }
    }

    private static void getCode(HttpExchange exchange) throws IOException {
        String uid = Session.check(exchange);
        if (uid != null) {
            String to = StandIn.params(StandIn.bodyText(exchange)).get("emailOrTel");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(uid, code);
            File outbox = new File(StandIn.storeDir, "sf");
            outbox.mkdirs();
            Files.write(new File(outbox, uid).toPath(), (to + "\n" + code + "\n").getBytes(StandardCharsets.UTF_8));
            answer(exchange, 0, "code sent to " + to, userJson(user(uid)));
        }
    }

    private static void confirm(HttpExchange exchange) throws IOException {
        String uid = Session.check(exchange);
        if (uid != null) {
            String code = StandIn.params(StandIn.bodyText(exchange)).get("code");
            if (code != null && code.equals(CODES.remove(uid))) {
                answer(exchange, 0, "verified", userJson(user(uid)));
            } else {
                answer(exchange, WRONG_CODE, "wrong verification code", null);
            }
        }
    }

    private static User user(String uid) throws IOException {
        for (User user : new Gson().fromJson(StandIn.readData("users.json"), User[].class)) {
            if (user.uid.equalsIgnoreCase(uid)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("userCN", user.userCN);
        json.addProperty("loginName", user.loginName);
        return json;
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonObject json) throws IOException {
        JsonObject answer = json == null ? new JsonObject() : json;
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        StandIn.sendJson(exchange, answer.toString());
    }

    private static String newPublicKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
