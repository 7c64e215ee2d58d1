/*
 * Stand-in for the app's own service (rec.example) as the user pages use it: the reading-time page, and each
 * user's collection (by uid): collecting resources into a folder (a batch goes into a new folder, a copy of its
 * source folder, answered as a folder resource), deleting an uploaded resource, removing a collected one.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class UserPagesApi {
    /** The cataid of folder resources (FolderInfo.CATAID). */
    private static final String FOLDER = "100000019";
    private final Map<String, List<Map<String, Object>>> collections = new ConcurrentHashMap<>();
    private final Map<String, String> folderNames = new ConcurrentHashMap<>();
    private final AtomicLong folderIds = new AtomicLong(1000);

    static void register(StandInServer s) {
        UserPagesApi api = new UserPagesApi();
        s.route("/readtime", r -> READ_TIME_PAGE);
        s.route("/resource/collect", api::collect);
        s.route("/resource/delete", r -> api.remove(null, r.param("key"), r.param("cataid")));
        s.route("/resource/uncollect", r -> api.remove(r.param("uid"), r.param("key"), r.param("cataid")));
    }

    private synchronized Map<String, Object> collect(StandInServer.Request r) {
        String uid = r.param("uid");
        if (empty(uid) || empty(r.param("puid")) || r.param("data") == null) {
            return reply(0, "请先登录", null);
        }
        List<Map<String, Object>> collection = collections.computeIfAbsent(uid, k -> new ArrayList<>());
        String cfid = r.param("cfid");
        Map<String, Object> folder = null;
        if (r.param("srcFolderId") != null) {
            String id = String.valueOf(folderIds.incrementAndGet());
            String name = folderNames.getOrDefault(r.param("srcFolderId"), "收藏夹" + id);
            folderNames.put(id, name);
            folder = resource(FOLDER, id, StandInServer.GSON.toJson(Collections.singletonMap("name", name)), cfid);
            collection.add(folder);
            cfid = id;
        }
        List<Map<String, Object>> items = StandInServer.GSON.fromJson(r.param("data"), new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        for (Map<String, Object> item : items) {
            if (find(collection, String.valueOf(item.get("key")), String.valueOf(item.get("cataid"))) == null) {
                collection.add(resource(String.valueOf(item.get("cataid")), String.valueOf(item.get("key")), String.valueOf(item.get("content")), cfid));
            }
        }
        return reply(1, null, folder);
    }

    /** From the user's collection, or (no uid) from every one. */
    private synchronized Map<String, Object> remove(String uid, String key, String cataid) {
        boolean removed = false;
        for (Map.Entry<String, List<Map<String, Object>>> entry : collections.entrySet()) {
            Map<String, Object> item = uid == null || uid.equals(entry.getKey()) ? find(entry.getValue(), key, cataid) : null;
            removed |= item != null && entry.getValue().remove(item);
        }
        return removed ? reply(1, null, null) : reply(0, "资源不存在", null);
    }

    private static Map<String, Object> find(List<Map<String, Object>> collection, String key, String cataid) {
        for (Map<String, Object> item : collection) {
            if (item.get("key").equals(key) && item.get("cataid").equals(cataid)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, Object> resource(String cataid, String key, String content, String cfid) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("cataid", cataid);
        resource.put("key", key);
        resource.put("content", content);
        resource.put("cfid", Long.parseLong(cfid == null ? "0" : cfid));
        return resource;
    }

    private static Map<String, Object> reply(int result, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static final String READ_TIME_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>阅读时长</title>"
            + "</head><body><h1>阅读时长</h1></body></html>";
}
