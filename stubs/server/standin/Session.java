/*
 * Stand-in for the sign-in gateway's sessions (not the real service). A session is opened for a
 * user by the sign-in endpoints and travels in the cookie magot3. It lasts 30 minutes from its last
 * use; every use sends the cookie again, which the client takes as the new session date. A request
 * whose session is unknown or expired gets the header magRequestStatus: 1000.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Session {
    static final String COOKIE = "magot3";
    static final long LIFETIME_MS = 30 * 60 * 1000L;

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    private final String user;
    private volatile long expires;

    private Session(String user) {
        this.user = user;
        this.expires = System.currentTimeMillis() + LIFETIME_MS;
    }

    /** A path behind the session, answering as the echo does. */
    static void register() {
        StandIn.context("/mcloud/umag/session/echo", exchange -> {
            if (check(exchange) != null) {
                Echo.echo(exchange);
            }
        });
    }

    /** Opens a session for the user and sets its cookie on the response (before it is sent). */
    static String open(HttpExchange exchange, String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, new Session(user));
        setCookie(exchange, token);
        return token;
    }

    /**
     * The user of the request's live session, whose life starts again. Without one, answers
     * 401 with magRequestStatus: 1000 and returns null: the caller then sends nothing more.
     */
    static String check(HttpExchange exchange) throws IOException {
        String token = StandIn.cookie(exchange, COOKIE);
        Session session = token == null ? null : SESSIONS.get(token);
        if (session == null || session.expires < System.currentTimeMillis()) {
            if (token != null) {
                SESSIONS.remove(token);
            }
            exchange.getResponseHeaders().set("magRequestStatus", "1000");
            StandIn.send(exchange, 401, "text/plain", "session expired".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        session.expires = System.currentTimeMillis() + LIFETIME_MS;
        setCookie(exchange, token);
        return session.user;
    }

    /** Ends the request's session, if it has one (sign-out). */
    static void close(HttpExchange exchange) {
        String token = StandIn.cookie(exchange, COOKIE);
        if (token != null) {
            SESSIONS.remove(token);
        }
    }

    private static void setCookie(HttpExchange exchange, String token) {
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
    }
}
