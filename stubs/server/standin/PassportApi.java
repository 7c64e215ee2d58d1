/*
 * Stand-in for the passport / SSO sign-in service (passport2-api.account.example, sso.account.example): a user
 * table in memory, register-or-login by name and password or SMS code, outside-account (third-party) sign-in, and
 * the SSO session kept by a cookie. The SMS gateway is the server log: each code "sent" is logged as "SMS <phone> <code>".
 */
package standin;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class PassportApi {
    private static final String PASSPORT = "https://passport2-api.account.example/";
    private static final String SSO = "https://sso.account.example/";
    private static final String BIND_PAGE = PASSPORT + "v5/login?status=bind&retainStatus=1";

    private static final class User {
        final String uid;
        final String puid;
        final String name;
        final String password;
        final String outsideId;

        User(String uid, String puid, String name, String password, String outsideId) {
            this.uid = uid;
            this.puid = puid;
            this.name = name;
            this.password = password;
            this.outsideId = outsideId;
        }
    }

    private final StandInServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, User> tickets = new ConcurrentHashMap<>();
    private final Map<String, String> outsideTokens = new ConcurrentHashMap<>();
    private final Map<String, User> outsideLinks = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final SecureRandom random = new SecureRandom();

    private PassportApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        PassportApi api = new PassportApi(server);
        server.route("/v11/loginregister", api::loginOrRegister);
        server.route("/api/sendcaptcha", api::sendCaptcha);
        server.route("/api/fanyalogin", api::outsideLogin);
        server.route("/api/session", api::session);
        server.route("/api/sso", api::sso);
        server.route("/api/token", api::token);
    }

    /** loginType 1: password (an unknown name is registered with it); 2: the SMS code last sent to the name. */
    private Object loginOrRegister(StandInServer.Request request) {
        String name = request.param("uname");
        String code = request.param("code");
        if (empty(name) || empty(code)) {
            return map("status", false, "mes", "请输入账号和密码");
        }
        User user = users.get(name);
        if ("2".equals(request.param("loginType"))) {
            if (!code.equals(smsCodes.get(name))) {
                return map("status", false, "mes", "验证码错误");
            }
            smsCodes.remove(name);
            if (user == null) {
                user = newUser(name, null, null);
            }
        } else if (user == null) {
            user = newUser(name, code, null);
        } else if (!code.equals(user.password)) {
            return map("status", false, "mes", "密码错误");
        }
        return passed(user);
    }

    private Object sendCaptcha(StandInServer.Request request) {
        String phone = request.param("uname");
        if (empty(phone)) {
            return map("status", false, "mes", "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        server.log.add("SMS " + phone + " " + code);
        return map("status", true, "mes", "验证码已发送");
    }

    /** An outside account linked to a user signs in; an unlinked one is sent to bind, or to go on unbound (ignoreUrl). */
    private Object outsideLogin(StandInServer.Request request) throws Exception {
        String outsideId = request.header("fanya-token");
        if (empty(outsideId)) {
            return map("status", false, "mes", "第三方账号无效");
        }
        User linked = outsideLinks.get(outsideId);
        if (linked != null) {
            return passed(linked);
        }
        String token = newToken();
        outsideTokens.put(token, outsideId);
        String ignoreUrl = SSO + "api/token?token=" + token;
        return map("status", true, "type", 3, "ignoreUrl", ignoreUrl,
                "bindUrl", BIND_PAGE + "&ignoreUrl=" + URLEncoder.encode(ignoreUrl, "UTF-8"));
    }

    /** Opens the session of the ticket the passport step handed out (once). */
    private Object session(StandInServer.Request request) {
        User user = tickets.remove(String.valueOf(request.param("ticket")));
        if (user == null) {
            return map("result", 0, "errorCode", 1001, "errorMsg", "登录凭证无效");
        }
        return openSession(request, user);
    }

    /** Silent sign-in by the session cookie. */
    private Object sso(StandInServer.Request request) {
        User user = sessions.get(String.valueOf(cookie(request, "sso_session")));
        if (user == null) {
            return map("result", 0, "errorCode", 2000, "errorMsg", "登录已过期，请重新登录");
        }
        return map("result", 1, "msg", account(user));
    }

    /** Certification by URL: the outside account of the token goes on unbound; a spent token leads back to binding. */
    private Object token(StandInServer.Request request) {
        String outsideId = outsideTokens.remove(String.valueOf(request.param("token")));
        if (outsideId == null) {
            return map("result", 0, "errorCode", -5, "msg", map("url", BIND_PAGE));
        }
        User user = newUser(outsideId, null, outsideId);
        outsideLinks.put(outsideId, user);
        return openSession(request, user);
    }

    private User newUser(String name, String password, String outsideId) {
        int id = ids.incrementAndGet();
        User user = new User(String.valueOf(id), String.valueOf(id + 50000), name, password, outsideId);
        if (outsideId == null) {
            users.put(name, user);
        }
        return user;
    }

    private Map<String, Object> passed(User user) {
        String ticket = newToken();
        tickets.put(ticket, user);
        return map("status", true, "type", 1, "url", SSO + "api/session?ticket=" + ticket);
    }

    private Map<String, Object> openSession(StandInServer.Request request, User user) {
        String sessionId = newToken();
        sessions.put(sessionId, user);
        request.replyHeaders.add("Set-Cookie", "sso_session=" + sessionId + "; Path=/");
        // Who is signed in, for the other services of the same site (MeApi's points).
        request.replyHeaders.add("Set-Cookie", "_uid=" + user.puid + "; Path=/");
        return map("result", 1, "msg", account(user));
    }

    /** The account as the app reads it; an outside account is bound and logged in as type 2. */
    private static Map<String, Object> account(User user) {
        int outside = user.outsideId == null ? 0 : 2;
        return map("uid", user.uid, "puid", user.puid, "name", user.name, "uname", user.name,
                "boundaccount", outside, "loginId", outside);
    }

    static String cookie(StandInServer.Request request, String name) {
        String header = request.header("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
