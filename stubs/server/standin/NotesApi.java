/*
 * Stand-in for the notes servers (notes.example with its logserver, bind.example, note-server.example) and the file
 * server (203.0.113.10 upload, files.example download): stores notes, files, phrases, comments, bound mails, sync
 * codes and their messages, feedback, logs and statistics in memory and answers from what it stores; the stored files,
 * in the folders an upload's optional "folder" parameter names, make the cloud listing; a note's share page shows it.
 * Release notes, comment templates and the help notes come from the seed file stubs/server/notes-seed.json.
 */
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class NotesApi {
    /** Body keys of savenote and the note properties they set. */
    private static final Map<String, String> NOTE_KEYS = new HashMap<>();

    static {
        for (String key : new String[]{"title", "noteType", "username", "userId", "classid", "abstractText",
                "objectvalue", "createTime", "updateTime", "content", "gps", "geographyid"}) {
            NOTE_KEYS.put(key.toLowerCase(), key);
        }
    }

    private final Map<String, Map<String, Object>> notes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The cloud listing's files and folders by id (a folder's id is its path, "a/b"), as VoiceNoteItem JSON plus "folder" and "type". */
    private final Map<String, Map<String, Object>> resources = new ConcurrentHashMap<>();
    private final Map<String, List<String>> phrases = new ConcurrentHashMap<>();
    private final Map<String, List<String>> mails = new ConcurrentHashMap<>();
    private final Map<String, String> syncCodes = new ConcurrentHashMap<>();
    private final Map<String, List<String>> messages = new ConcurrentHashMap<>();
    private final Map<String, List<String>> comments = new ConcurrentHashMap<>();
    private final Map<String, Boolean> subjects = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, List<Map<String, Object>>> seed;

    @SuppressWarnings("unchecked")
    private NotesApi() throws IOException {
        seed = StandInServer.GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/notes-seed.json")), "UTF-8"), Map.class);
        for (Map<String, Object> note : seed.get("notes")) {
            notes.put(String.valueOf(note.get("noteId")), new ConcurrentHashMap<>(note));
        }
    }

    static void register(StandInServer s) throws IOException {
        NotesApi api = new NotesApi();
        s.route("/newnote/savenote", api::saveNote);
        s.route("/newnote/getnote", r -> api.reply(api.notes.get(r.param("noteid")), "note not found"));
        s.route("/newnote/getcdnote", api::classNote);
        s.route("/newnote/delrecordnotelist", api::deleteNotes);
        s.route("/newnote/compoundsearch", api::search);
        s.route("/newnote/getlatestvinfo", api::latestVersion);
        s.route("/newnote/extend/feedback", r -> r.param("question") == null || r.param("question").isEmpty()
                ? refused("question is empty") : api.report(r, "feedback"));
        s.route("/newnote/selectquickphrase", r -> ok(api.phrasesOf(r.param("userid"))));
        s.route("/newnote/addquickphrase", api::addPhrase);
        s.route("/newnote/getresources", api::listResources);
        s.route("/newnote/addcomment", r -> r.param("noteid") == null || r.param("noteid").isEmpty()
                ? refused("note id missing") : ok(api.list(api.comments, r.param("noteid")).add(r.param("comment"))));
        s.route("/mail-apis/getBindMail", r -> ok(api.list(api.mails, r.param("userid"))));
        s.route("/mail-apis/userBindMail", r -> api.list(api.mails, r.param("userid")).contains(r.param("mail"))
                ? refused("mail already bound") : ok(api.list(api.mails, r.param("userid")).add(r.param("mail"))));
        s.route("/mail-apis/deleteBindMail", r -> api.list(api.mails, r.param("userid")).remove(r.param("mail"))
                ? ok(null) : refused("mail not bound"));
        s.route("/logserver/makeclasssynccode", api::makeSyncCode);
        s.route("/logserver/closesyncclass", api::closeSyncCode);
        s.route("/logserver/issynccodeexist", r -> ok(api.syncCodes.containsKey(r.param("synccode"))));
        s.route("/logserver/getclassinfobysynccode", api::classInfo);
        s.route("/logserver/productmessage", r -> ok(api.list(api.messages, r.param("key")).add(r.param("value"))));
        s.route("/logserver/messageconsumer", r -> ok(api.messagesFrom(r.param("key"), r.param("offset"), r.param("limit"))));
        s.route("/logserver/getrollingscreendata", r -> ok(api.messagesFrom(r.param("synccode"), r.param("offset"), null)));
        s.route("/logserver/getdistributecontents", r -> api.syncCodes.containsKey(r.param("synccode"))
                ? ok(Collections.singletonMap("contents", api.messagesFrom(r.param("synccode"), r.param("offset"), null)))
                : refused("sync code not found"));
        s.route("/logserver/makesubjectid", api::makeSubject);
        s.route("/logserver/stopanswer", r -> api.subjects.replace(r.param("subjectid"), true) != null
                ? ok(null) : refused("subject not found"));
        s.route("/logserver/getlevelcomment", api::levelComments);
        s.route("/logserver/getwordcloud", r -> api.report(r, "wordcloud"));
        s.route("/logserver/cdnotestaticsave", r -> api.report(r, "statistics"));
        s.route("/logserver/exlogcommit", r -> api.report(r, "exlog"));
        s.route("/extention/fileupload", r -> ok("http://files.example/download/" + api.store(r)));
        s.route("/file-apis/upload", api::upload);
        s.route("/download/", api::download);
        s.route("/share/note/", api::sharePage);
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statu", true);
        reply.put("data", data);
        reply.put("msg", "");
        return reply;
    }

    static Map<String, Object> refused(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statu", false);
        reply.put("msg", msg);
        return reply;
    }

    private Object reply(Object data, String missing) {
        return data == null ? refused(missing) : ok(data);
    }

    private <T> List<T> list(Map<String, List<T>> lists, String key) {
        return lists.computeIfAbsent(String.valueOf(key), k -> new CopyOnWriteArrayList<>());
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** POST stores a new note under a new id; PUT updates the note with the body's noteid. */
    @SuppressWarnings("unchecked")
    private Object saveNote(StandInServer.Request r) {
        Map<String, Object> body = StandInServer.GSON.fromJson(r.bodyText(), Map.class);
        String id = String.valueOf(body.get("noteid"));
        Map<String, Object> note;
        if ("PUT".equals(r.method)) {
            note = notes.get(id);
            if (note == null) {
                return refused("note not found");
            }
        } else {
            id = String.valueOf(ids.incrementAndGet());
            note = new ConcurrentHashMap<>();
            note.put("noteId", id);
            notes.put(id, note);
        }
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            if (entry.getValue() != null && !"noteid".equalsIgnoreCase(entry.getKey())) {
                note.put(NOTE_KEYS.getOrDefault(entry.getKey().toLowerCase(), entry.getKey()), entry.getValue());
            }
        }
        return ok(id);
    }

    private Object classNote(StandInServer.Request r) {
        for (Map<String, Object> note : notes.values()) {
            if (r.param("classid").equals(note.get("classid")) && r.param("userid").equals(note.get("userId"))) {
                return ok(note);
            }
        }
        return refused("no note for this class");
    }

    private Object deleteNotes(StandInServer.Request r) {
        int deleted = 0;
        for (String id : r.param("noteids").split(",")) {
            Map<String, Object> note = notes.get(id);
            if (note != null && r.param("userid").equals(note.get("userId")) && notes.remove(id) != null) {
                deleted++;
            }
        }
        return deleted > 0 ? ok(deleted) : refused("note not found");
    }

    /**
     * The user's notes, newest first, matching the keyword (title, abstract, content) and each filter in keys (JSON):
     * noteType, time (updated in the last so many days), tag (a mark the content holds), gps "lng,lat" with range (km).
     */
    @SuppressWarnings("unchecked")
    private Object search(StandInServer.Request r) {
        String keyword = r.param("searchkeyword");
        Map<String, String> keys = r.param("keys") == null ? Collections.emptyMap() : StandInServer.GSON.fromJson(r.param("keys"), Map.class);
        String since = keys.get("time") == null ? null : LocalDateTime.now().minusDays(Long.parseLong(keys.get("time")))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> note : notes.values()) {
            String text = note.get("title") + " " + note.get("abstractText") + " " + note.get("content");
            if (r.param("userid").equals(note.get("userId")) && (keyword == null || text.contains(keyword))
                    && (keys.get("noteType") == null || keys.get("noteType").equals(String.valueOf(note.get("noteType"))))
                    && (since == null || note.get("updateTime") != null && since.compareTo(String.valueOf(note.get("updateTime"))) <= 0)
                    && (keys.get("tag") == null || String.valueOf(note.get("content")).contains(keys.get("tag")))
                    && (keys.get("gps") == null || note.get("gps") != null
                            && kilometres(String.valueOf(note.get("gps")), keys.get("gps")) <= Double.parseDouble(keys.get("range")))) {
                found.add(note);
            }
        }
        found.sort((a, b) -> String.valueOf(b.get("updateTime")).compareTo(String.valueOf(a.get("updateTime"))));
        int from = Math.min(number(r.param("index"), 0), found.size());
        return ok(found.subList(from, Math.min(found.size(), from + number(r.param("limit"), found.size()))));
    }

    /** The great-circle distance between two "longitude,latitude" points. */
    private static double kilometres(String a, String b) {
        String[] p = a.split(","), q = b.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(p[1])), lat2 = Math.toRadians(Double.parseDouble(q[1]));
        double dLng = Math.toRadians(Double.parseDouble(q[0]) - Double.parseDouble(p[0]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The releases of the app and platform newer than the client's version. */
    private Object latestVersion(StandInServer.Request r) {
        List<Map<String, Object>> newer = new ArrayList<>();
        for (Map<String, Object> version : seed.get("versions")) {
            if (version.get("appname").equals(r.param("appname")) && version.get("platformtype").equals(r.param("platformtype"))
                    && compareVersions(String.valueOf(version.get("latestversion")), r.param("latestversion")) > 0) {
                newer.add(version);
            }
        }
        return ok(newer);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? number(x[i].replaceAll("\\D", ""), 0) : 0) - (i < y.length ? number(y[i].replaceAll("\\D", ""), 0) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private List<Map<String, String>> phrasesOf(String userId) {
        List<Map<String, String>> reply = new ArrayList<>();
        for (String content : list(phrases, userId)) {
            reply.add(Collections.singletonMap("content", content));
        }
        return reply;
    }

    private Object addPhrase(StandInServer.Request r) {
        String content = r.param("content");
        List<String> mine = list(phrases, r.param("userid"));
        if (content == null || content.trim().isEmpty() || content.length() > 100) {
            return refused("a phrase has 1 to 100 characters");
        }
        return mine.contains(content) ? refused("phrase already saved") : ok(mine.add(content));
    }

    private Object makeSyncCode(StandInServer.Request r) {
        String code;
        do {
            code = "sync_" + (100000 + ids.incrementAndGet() * 7919 % 900000);
        } while (syncCodes.putIfAbsent(code, r.param("userid")) != null);
        return ok(Collections.singletonMap("synccode", code));
    }

    /** Closes the code, or every code of the user with closeall=true; only the owner closes. */
    private Object closeSyncCode(StandInServer.Request r) {
        boolean all = "true".equals(r.param("closeall"));
        syncCodes.entrySet().removeIf(code -> code.getValue().equals(r.param("userid"))
                && (all || code.getKey().equals(r.param("synccode"))));
        return ok(null);
    }

    private Object classInfo(StandInServer.Request r) {
        String owner = syncCodes.get(r.param("synccode"));
        if (owner == null) {
            return refused("sync code not found");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("synccode", r.param("synccode"));
        info.put("userid", owner);
        info.put("messages", list(messages, r.param("synccode")).size());
        return ok(info);
    }

    private List<String> messagesFrom(String key, String offset, String limit) {
        List<String> all = new ArrayList<>(list(messages, key));
        int from = Math.min(number(offset, 0), all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + number(limit, all.size()))));
    }

    private Object makeSubject(StandInServer.Request r) {
        if (!syncCodes.containsKey(r.param("synccode"))) {
            return refused("sync code not found");
        }
        String id = "subject_" + ids.incrementAndGet();
        subjects.put(id, false);
        return ok(Collections.singletonMap("subjectid", id));
    }

    /** The comment templates whose key or name holds the keyword (all for none), one page; content_value only with isneedvalue=true. */
    private Object levelComments(StandInServer.Request r) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> template : seed.get("levelcomments")) {
            String keyword = r.param("key") == null ? "" : r.param("key");
            if (template.get("key").toString().contains(keyword) || template.get("key_info").toString().contains(keyword)) {
                Map<String, Object> item = new LinkedHashMap<>(template);
                if (!"true".equals(r.param("isneedvalue"))) {
                    item.remove("content_value");
                }
                found.add(item);
            }
        }
        int limit = number(r.param("limit"), 20);
        int from = Math.min((number(r.param("page"), 1) - 1) * limit, found.size());
        return ok(found.subList(from, Math.min(found.size(), from + limit)));
    }

    /** Keeps a report (feedback, exception log, statistics, word cloud) with all its parameters. */
    private Object report(StandInServer.Request r, String kind) {
        Map<String, String> entry = new LinkedHashMap<>(r.params);
        entry.put("kind", kind);
        reports.add(entry);
        return ok(Collections.singletonList(entry));
    }

    private static String sha1(byte[] data) throws Exception {
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
    }

    /** Stores the uploaded "file" under the hex SHA-1 of its bytes, lists it in its folder, and returns that id. */
    private String store(StandInServer.Request r) throws Exception {
        byte[] data = r.files.get("file").data;
        files.put(sha1(data), data);
        String parent = "";
        for (String name : r.param("folder") == null ? new String[0] : r.param("folder").split("/")) {
            if (!name.isEmpty()) {
                String path = parent.isEmpty() ? name : parent + "/" + name;
                resources.putIfAbsent(path, resource(path, name, parent, null));
                parent = path;
            }
        }
        resources.put(sha1(data), resource(sha1(data), r.files.get("file").fileName, parent, data));
        return sha1(data);
    }

    /** A listed file, or a folder (no data); a file's type and VoiceNoteItem file-type code follow its suffix. */
    private static Map<String, Object> resource(String id, String name, String folder, byte[] data) {
        String suffix = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        String type = data == null ? "folder" : "other";
        int code = data == null ? 6 : 13;
        String[][] types = {{"image", ".jpg.jpeg.png.gif.bmp.webp."}, {"video", ".mp4.3gp.avi.mov.mkv."},
                {"audio", ".m4a.mp3.wav.aac.amr."}, {"doc", ".txt.pdf.doc.docx.ppt.pptx.xls.xlsx."}};
        for (int i = 0; i < types.length && data != null; i++) {
            if (!suffix.isEmpty() && types[i][1].contains(suffix + ".")) {
                type = types[i][0];
                code = i + 2;
            }
        }
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("resId", id);
        resource.put("fileName", name);
        resource.put("folder", folder);
        resource.put("type", type);
        resource.put("fileType", code);
        if (data != null) {
            resource.put("fileSize", data.length);
            resource.put("suffix", suffix);
            resource.put("fileUrl", "http://files.example/download/" + id);
        }
        if ("image".equals(type)) {
            resource.put("preview", resource.get("fileUrl"));
        }
        return resource;
    }

    /**
     * One page (page from 1, limit) of the cloud listing, folders first, then by name: the children of "folder" ("" the
     * root), the files of "type", the names holding "keyword" (any case); each filter only when given.
     */
    private Object listResources(StandInServer.Request r) {
        String folder = r.param("folder"), type = r.param("type"), keyword = r.param("keyword");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> resource : resources.values()) {
            if ((folder == null || folder.equals(resource.get("folder"))) && (type == null || type.equals(resource.get("type")))
                    && (keyword == null || resource.get("fileName").toString().toLowerCase().contains(keyword.toLowerCase()))) {
                found.add(resource);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> m) -> !"folder".equals(m.get("type")))
                .thenComparing(m -> m.get("fileName").toString()));
        int limit = number(r.param("limit"), 20);
        int from = Math.min((number(r.param("page"), 1) - 1) * limit, found.size());
        return ok(found.subList(from, Math.min(found.size(), from + limit)));
    }

    /** Replies "exist" for bytes stored before, else "success". */
    private Object upload(StandInServer.Request r) throws Exception {
        if (r.files.get("file") == null) {
            return Collections.singletonMap("status", "nofile");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", files.containsKey(sha1(r.files.get("file").data)) ? "exist" : "success");
        reply.put("objectid", store(r));
        return reply;
    }

    /** /share/note/<id>/note_detail: the note's title and content as a plain HTML page; none (404) for an unknown id. */
    private Object sharePage(StandInServer.Request r) {
        String[] parts = r.path.split("/");
        Map<String, Object> note = parts.length == 5 && "note_detail".equals(parts[4]) ? notes.get(parts[3]) : null;
        return note == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + note.get("title")
                + "</title></head><body><h1>" + note.get("title") + "</h1><p>" + note.get("content") + "</p></body></html>";
    }

    private Object download(StandInServer.Request r) {
        byte[] data = files.get(r.path.substring("/download/".length()));
        if (data == null) {
            throw new IllegalArgumentException("no file " + r.path);
        }
        return data;
    }
}
