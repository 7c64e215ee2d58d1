/*
 * Stand-in for the app's own service (rec.example) as the web-app pages use it: units with their invite
 * codes, the invite-code check, the page where a code is typed, and the resources each unit hands its
 * users. In memory; the units are seeded below. The check: a guest must log in (3); an account of a unit the
 * server does not know is no longer valid (-3); an unknown code (-1) or a closed one (-4) is refused; a code of
 * another unit (or an account with no unit) needs a new account there (-2); a code of the account's own unit
 * answers its home configuration for type 1 (2), its configuration for type 2 (4), else is the account's (1).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class WebAppApi {
    /** A unit: its invite code (dwcode), how its accounts log in, and the resources it hands out. */
    static final class Unit {
        final String fid;
        final String name;
        final String dxfid;
        final String dwcode;
        final int loginid;
        final boolean codeOpen;
        final List<Map<String, Object>> resources = new ArrayList<>();

        Unit(String fid, String name, String dxfid, String dwcode, int loginid, boolean codeOpen) {
            this.fid = fid;
            this.name = name;
            this.dxfid = dxfid;
            this.dwcode = dwcode;
            this.loginid = loginid;
            this.codeOpen = codeOpen;
        }
    }

    private final Map<String, Unit> units = new ConcurrentHashMap<>();

    static void register(StandInServer s) {
        WebAppApi api = new WebAppApi();
        api.add(new Unit("1001", "First Unit", "2001", "FIRST", 1, true), "app-news", "{\"name\":\"News\"}");
        api.add(new Unit("1002", "Second Unit", "2002", "SECOND", 2, true), "app-library", "{\"name\":\"Library\"}");
        api.add(new Unit("1003", "Closed Unit", "2003", "CLOSED", 1, false), "app-mail", "{\"name\":\"Mail\"}");
        s.route("/invitecode/check", r -> api.check(r.param("code"), r.param("puid"), r.param("fid"), r.param("type")));
        s.route("/invitecode/input", r -> INPUT_PAGE);
        s.route("/resource/list", r -> api.resources(r.param("fid")));
    }

    private void add(Unit unit, String key, String content) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("cataid", "100000002");
        resource.put("key", key);
        resource.put("content", content);
        unit.resources.add(resource);
        units.put(unit.fid, unit);
    }

    private Map<String, Object> check(String code, String puid, String fid, String type) {
        Map<String, Object> reply = new LinkedHashMap<>();
        Unit own = fid == null || fid.isEmpty() ? null : units.get(fid);
        Unit unit = null;
        for (Unit u : units.values()) {
            if (u.dwcode.equalsIgnoreCase(code == null ? "" : code.trim())) {
                unit = u;
            }
        }
        if (puid == null || puid.isEmpty()) {
            reply.put("result", 3);
            return reply;
        }
        reply.put("result", 0);
        if (own == null && fid != null && !fid.isEmpty()) {
            reply.put("errorCode", -3);
            reply.put("errorMsg", "账号所在单位已不存在，请重新登录");
        } else if (unit == null) {
            reply.put("errorCode", -1);
        } else if (!unit.codeOpen) {
            reply.put("errorCode", -4);
            reply.put("errorMsg", "该邀请码已停用");
        } else if (unit != own) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("newfid", Integer.parseInt(unit.fid));
            data.put("newdxfid", unit.dxfid);
            data.put("newfname", unit.name);
            data.put("loginid", unit.loginid);
            reply.put("errorCode", -2);
            reply.put("data", data);
        } else {
            Map<String, Object> homeConfig = new LinkedHashMap<>();
            homeConfig.put("dwcode", unit.dwcode);
            homeConfig.put("isActive", 1);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("homeConfig", homeConfig);
            reply.put("result", "1".equals(type) ? 2 : "2".equals(type) ? 4 : 1);
            reply.put("msg", "邀请码已绑定：" + unit.name);
            reply.put("data", data);
        }
        return reply;
    }

    private Map<String, Object> resources(String fid) {
        Unit unit = fid == null ? null : units.get(fid);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", unit == null ? 0 : 1);
        reply.put("data", unit == null ? new ArrayList<>() : unit.resources);
        return reply;
    }

    private static final String INPUT_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
            + "<input id=\"code\" autofocus> <button onclick=\"NativeBridge.call('CLIENT_CHANGE_CODE',"
            + " JSON.stringify({incode: document.getElementById('code').value}), '')\">OK</button>"
            + "<script>window.jsBridge = {trigger: function () {}};</script></body></html>";
}
