/*
 * Stand-in for what the "me" tab asks the app's service (rec.example) and a unit's library (OPAC): users' flower
 * statistics (flowers other users gave them), each user's points ledger and its page, and the library's login
 * check behind "my borrowing". In memory. The signed-in user is told by the passport's "_uid" cookie (the puid);
 * the libraries' readers are seeded below.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MeApi {
    private final Map<String, Set<String>> flowers = new ConcurrentHashMap<>();
    private final Map<String, List<Object[]>> points = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> readers = new ConcurrentHashMap<>();

    static void register(StandInServer s) {
        MeApi api = new MeApi();
        api.readers.put("1001", new HashSet<>(Arrays.asList("20230001", "20230002")));
        s.route("/flower/give", r -> api.give(r.param("uid"), r.param("from")));
        s.route("/flower/count", r -> api.flowers(r.param("uids")));
        s.route("/score/add", r -> api.addPoints(r.param("puid"), r.param("points"), r.param("reason")));
        s.route("/score/total", r -> api.total(PassportApi.cookie(r, "_uid")));
        s.route("/score/page", r -> api.page(PassportApi.cookie(r, "_uid")));
        s.route("/opac/login", r -> api.libraryLogin(r.param("fid"), r.param("loginId")));
    }

    /** One flower from each giver. */
    private Object give(String uid, String from) {
        if (empty(uid) || empty(from)) {
            return PassportApi.map("result", 0, "msg", "uid and from required");
        }
        flowers.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(from);
        return PassportApi.map("result", 1, "data", flowers.get(uid).size());
    }

    private Object flowers(String uids) {
        if (empty(uids)) {
            return PassportApi.map("result", 0, "msg", "uids required");
        }
        List<Object> data = new ArrayList<>();
        for (String uid : uids.split(",")) {
            Set<String> givers = flowers.get(uid);
            data.add(PassportApi.map("uid", uid, "count", PassportApi.map("flower", givers == null ? 0 : givers.size())));
        }
        return PassportApi.map("result", 1, "data", data);
    }

    private Object addPoints(String puid, String amount, String reason) {
        if (empty(puid) || empty(amount)) {
            return PassportApi.map("result", 0, "msg", "puid and points required");
        }
        points.computeIfAbsent(puid, k -> new ArrayList<>()).add(new Object[]{Integer.parseInt(amount), reason});
        return PassportApi.map("result", 1, "data", sum(puid));
    }

    private Object total(String puid) {
        if (empty(puid)) {
            return PassportApi.map("result", 0, "msg", "请先登录");
        }
        return PassportApi.map("result", 1, "data", PassportApi.map("totalPoints", sum(puid),
                "pageUrl", "https://rec.example/score/page"));
    }

    private Object page(String puid) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>积分 ")
                .append(sum(puid)).append("</h3><ul>");
        for (Object[] entry : points.getOrDefault(String.valueOf(puid), new ArrayList<>())) {
            html.append("<li>").append(entry[1]).append(" +").append(entry[0]).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private synchronized int sum(String puid) {
        int total = 0;
        for (Object[] entry : points.getOrDefault(String.valueOf(puid), new ArrayList<>())) {
            total += (Integer) entry[0];
        }
        return total;
    }

    /** The library login of a bound account: its reader id must be one of the unit's readers. */
    private Object libraryLogin(String fid, String loginId) {
        Set<String> unitReaders = fid == null ? null : readers.get(fid);
        if (unitReaders == null || loginId == null || !unitReaders.contains(loginId)) {
            return PassportApi.map("result", 0, "msg", "读者证号不存在");
        }
        return PassportApi.map("result", 1, "msg", "登录成功");
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
