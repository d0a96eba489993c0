/*
 * Stand-in backend (not the real servers): repairs, complaints and suggestions, the notepad and
 * the service stars, the shared upload Account/UserUpload.ashx with the files it stores, and the
 * board list and new posts that the praise and posting screens send. Uploads are kept in
 * "attachments", keyed by the targetid of the row they belong to; readers find them there.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Serves repairs, complaints and suggestions, the notepad, service stars, the boards and new
 * posts, and the shared upload, all over the in-memory State tables. Each creating handler adds a
 * row keyed by State.nextId and returns that id as targetid. A later upload can pass that id as
 * targetid, and the file is then stored base64-encoded in "attachments" under it. A "faceimg" part
 * is filed under targetid "0" and becomes the user's photo, and file decodes the bytes and guesses
 * the content type from the stored file name. Listing handlers reverse table insertion order
 * rather than sorting by date, then cut an inclusive startindex..endindex page. Most pages count
 * from 0, but the stars page counts from 1. Votes, like NeighbourRoutes' agrees, are refused when
 * the same uid already has one for that star and season.
 */
final class PropertyRoutes {

    static final String FILE_URL = "http://upload.example:8088/Files/show.ashx?id=";

    private PropertyRoutes() {
    }

    static void register() {
        Backend.route("Account/UserUpload.ashx", PropertyRoutes::upload);
        Backend.route("Files/show.ashx", PropertyRoutes::file);
        Backend.route("api/get_getRepairType.ashx", req -> Backend.ok(State.table("repair_types")));
        Backend.route("api/post_addRepairInfo.ashx", PropertyRoutes::addRepair);
        Backend.route("api/get_repairlist.ashx", PropertyRoutes::repairs);
        Backend.route("api/get_SuggestionType.ashx", req -> Backend.ok(State.table("suggestion_types")));
        Backend.route("api/post_addSuggestionInfo.ashx", PropertyRoutes::addSuggestion);
        Backend.route("api/get_suggests.ashx", PropertyRoutes::suggestions);
        Backend.route("api/get_noteType.ashx", req -> Backend.ok(State.table("note_categories")));
        Backend.route("api/get_notelist.ashx", PropertyRoutes::notes);
        Backend.route("api/post_addnote.ashx", PropertyRoutes::addNote);
        Backend.route("api/post_noteDelete.ashx", PropertyRoutes::deleteNote);
        Backend.route("api/get_service-star.ashx", PropertyRoutes::stars);
        Backend.route("api/post_service-star-vote.ashx", PropertyRoutes::vote);
        Backend.route("api/get_linqbbstype.ashx", PropertyRoutes::boards);
        Backend.route("api/post_linqbbs_add.ashx", PropertyRoutes::addPost);
    }

    // ----- shared upload -----

    /** ukey, xmid, targetid and one or more file parts; the part name tells the kind. */
    static Object upload(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        if (req.files().isEmpty()) {
            return Backend.fail("请选择要上传的文件");
        }
        String targetid = req.param("targetid", "");
        List<JsonObject> saved = new ArrayList<>();
        for (Request.Upload f : req.files()) {
            if (f.bytes.length == 0) {
                return Backend.fail("文件为空");
            }
            boolean avatar = f.field.equalsIgnoreCase("faceimg");
            if (targetid.isEmpty() && !avatar) {
                return Backend.fail("缺少targetid");
            }
            JsonObject a = attach(avatar ? "0" : targetid, f.field, f.fileName, f.bytes, user);
            if (avatar) {
                user.addProperty("photo", "Files/show.ashx?id=" + State.str(a, "attachmentid"));
            }
            saved.add(attachmentView(a));
        }
        return Backend.ok("上传成功", saved);
    }

    /** The stored bytes of one upload. */
    static Object file(Request req) {
        JsonObject a = State.find("attachments", "attachmentid", req.param("id"));
        if (a == null) {
            return Backend.Reply.text(404, "no such file");
        }
        String type = URLConnection.guessContentTypeFromName(State.str(a, "fileName"));
        return new Backend.Reply(200, type == null ? "application/octet-stream" : type,
                Base64.getDecoder().decode(State.str(a, "data")));
    }

    static JsonObject attach(String targetid, String field, String fileName, byte[] bytes, JsonObject user) {
        JsonObject a = new JsonObject();
        a.addProperty("attachmentid", State.nextId());
        a.addProperty("targetid", targetid);
        a.addProperty("field", field);
        a.addProperty("fileName", fileName);
        a.addProperty("uid", State.str(user, "uid"));
        a.addProperty("uploaddt", State.now());
        a.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        State.table("attachments").add(a);
        return a;
    }

    /** An upload as the note list reads it (no file bytes); ftype contains "audio" for recordings. */
    static JsonObject attachmentView(JsonObject a) {
        String url = FILE_URL + State.str(a, "attachmentid");
        JsonObject o = new JsonObject();
        o.add("attachmentid", a.get("attachmentid"));
        o.addProperty("fk_id", State.str(a, "targetid"));
        o.addProperty("type", State.str(a, "field"));
        o.addProperty("ftype", State.str(a, "field").equalsIgnoreCase("audio") ? "audio" : "image");
        o.addProperty("url", url);
        o.addProperty("url2", url);
        o.addProperty("url3", url);
        o.addProperty("uploaddt", State.str(a, "uploaddt"));
        o.addProperty("yzzh", State.str(a, "uid"));
        o.addProperty("xmid", 0);
        return o;
    }

    /** The uploads of one row, optionally of one kind only. */
    static List<JsonObject> attachments(String targetid, String field) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : State.where("attachments", "targetid", targetid)) {
            if (field == null || State.str(a, "field").equalsIgnoreCase(field)) {
                out.add(attachmentView(a));
            }
        }
        return out;
    }

    /** The url of the first upload of that kind, "" when none. */
    static String firstUrl(String targetid, String field) {
        List<JsonObject> list = attachments(targetid, field);
        return list.isEmpty() ? "" : State.str(list.get(0), "url");
    }

    // ----- repairs -----

    /** ukey, xmid, type, content (at least 10 characters), tel, contacts → targetid. */
    static Object addRepair(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JsonObject type = State.find("repair_types", "id", req.param("type"));
        if (type == null) {
            return Backend.fail("请选择报修类型");
        }
        String content = req.param("content", "");
        if (content.trim().length() < 10) {
            return Backend.fail("输入内容不可少于10个字");
        }
        int id = State.nextId();
        JsonObject r = new JsonObject();
        r.addProperty("bxdid", id);
        r.addProperty("uid", State.str(user, "uid"));
        r.addProperty("xmid", xmid(req, user));
        r.add("type", type.get("id"));
        r.addProperty("bxjs", State.str(type, "title"));
        r.addProperty("bxnr", content);
        r.addProperty("tel", req.param("tel", ""));
        r.addProperty("contacts", req.param("contacts", ""));
        r.addProperty("state", 0);
        r.addProperty("bxbs_str", State.now());
        State.table("repairs").add(r);
        return Backend.ok("提交成功", targetid(id));
    }

    /** ukey, startindex, endindex: the user's repairs, newest first, with the first photo and recording. */
    static Object repairs(Request req) {
        return mine(req, "repairs", "bxdid", "photo", "repairimg", "voice", "audio");
    }

    // ----- complaints and suggestions -----

    /** ukey, xmid, bordid, type, title, content → targetid. */
    static Object addSuggestion(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JsonObject type = State.find("suggestion_types", "id", req.param("type"));
        if (type == null) {
            return Backend.fail("请选择类型");
        }
        String title = req.param("title", "").trim();
        if (title.isEmpty() || req.param("content", "").trim().isEmpty()) {
            return Backend.fail("标题或者内容不能为空");
        }
        int id = State.nextId();
        JsonObject s = new JsonObject();
        s.addProperty("suggestid", id);
        s.addProperty("uid", State.str(user, "uid"));
        s.addProperty("xmid", xmid(req, user));
        s.addProperty("bordid", req.param("bordid", ""));
        s.add("typeid", type.get("id"));
        s.addProperty("typename", State.str(type, "name"));
        s.addProperty("title", req.param("title"));
        s.addProperty("content", req.param("content"));
        s.addProperty("tjsj", "/Date(" + System.currentTimeMillis() + ")/");
        s.addProperty("answer", "");
        State.table("suggestions").add(s);
        return Backend.ok("提交成功", targetid(id));
    }

    /** ukey, startindex, endindex: the user's complaints, newest first; a non-empty answer = handled. */
    static Object suggestions(Request req) {
        return mine(req, "suggestions", "suggestid", "pic", "suggestimg");
    }

    // ----- notepad -----

    /** ukey, type (cateid, "" = all), startindex, endindex: the user's notes with their uploads. */
    static Object notes(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String type = req.param("type", "");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : State.where("notes", "uid", State.str(user, "uid"))) {
            if (type.isEmpty() || State.str(n, "cateid").equals(type)) {
                mine.add(n);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : page(newestFirst(mine), req, 0)) {
            JsonObject o = n.deepCopy();
            JsonObject cate = State.find("note_categories", "cateid", State.str(n, "cateid"));
            for (String key : new String[] {"catename", "catemark", "cateopt"}) {
                o.addProperty(key, cate == null ? "" : State.str(cate, key));
            }
            o.addProperty("catesta", cate == null ? 0 : cate.get("catesta").getAsInt());
            o.addProperty("notecateid", State.str(n, "cateid"));
            o.addProperty("yzzh", State.str(n, "uid"));
            o.addProperty("xmid", xmid(req, user));
            JsonArray list = new JsonArray();
            for (JsonObject a : attachments(State.str(n, "noteid"), null)) {
                list.add(a);
            }
            o.add("attachment", list);
            out.add(o);
        }
        return Backend.ok(out);
    }

    /** ukey, type (cateid), content, title → targetid. */
    static Object addNote(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        if (State.find("note_categories", "cateid", req.param("type")) == null) {
            return Backend.fail("请选择分类");
        }
        if (req.param("content", "").trim().isEmpty()) {
            return Backend.fail("请输入内容");
        }
        int id = State.nextId();
        JsonObject n = new JsonObject();
        n.addProperty("noteid", String.valueOf(id));
        n.addProperty("uid", State.str(user, "uid"));
        n.addProperty("cateid", req.param("type"));
        n.addProperty("notetitle", req.param("title", ""));
        n.addProperty("notecontent", req.param("content"));
        n.addProperty("notepubdtstr", State.now());
        State.table("notes").add(n);
        return Backend.ok("提交成功", targetid(id));
    }

    /** ukey, id: deletes the user's note and its uploads. */
    static Object deleteNote(Request req) {
        JsonObject user = user(req);
        JsonObject note = State.find("notes", "noteid", req.param("id"));
        if (user == null || note == null || !State.str(note, "uid").equals(State.str(user, "uid"))) {
            return Backend.fail("记事不存在");
        }
        State.table("notes").remove(note);
        State.table("attachments").removeAll(State.where("attachments", "targetid", State.str(note, "noteid")));
        return Backend.ok("删除成功", new ArrayList<Object>());
    }

    // ----- service stars -----

    /** xmid, status (0 current, 1 past), seasonid (0 = any), startindex/endindex from 1: stars with their vote counts. */
    static Object stars(Request req) {
        if (user(req) == null) {
            return Backend.fail("用户不存在");
        }
        String seasonid = req.param("seasonid", "0");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject star : State.where("stars", "XMID", req.param("xmid"))) {
            JsonObject season = State.find("seasons", "SeasonID", State.str(star, "SeasonID"));
            if (season == null || !State.str(season, "status").equals(req.param("status", "0"))
                    || !(seasonid.equals("0") || seasonid.equals(State.str(season, "SeasonID")))) {
                continue;
            }
            JsonObject o = star.deepCopy();
            o.addProperty("SeasonName", State.str(season, "SeasonName"));
            o.addProperty("beginTime", State.str(season, "beginTime"));
            o.addProperty("endTime", State.str(season, "endTime"));
            o.addProperty("voteNum", String.valueOf(votes(State.str(star, "ID"), State.str(star, "SeasonID")).size()));
            out.add(o);
        }
        return Backend.ok(page(out, req, 1));
    }

    /** starId, seasonId, xmid, ukey: one vote per user for a star in a current season. */
    static Object vote(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JsonObject star = State.find("stars", "ID", req.param("starId"), "SeasonID", req.param("seasonId"));
        if (star == null) {
            return Backend.fail("评选对象不存在");
        }
        JsonObject season = State.find("seasons", "SeasonID", State.str(star, "SeasonID"));
        if (season == null || !State.str(season, "status").equals("0")) {
            return Backend.fail("本期评选已结束");
        }
        for (JsonObject v : votes(State.str(star, "ID"), State.str(star, "SeasonID"))) {
            if (State.str(v, "uid").equals(State.str(user, "uid"))) {
                return Backend.fail("您已经给TA投过票了");
            }
        }
        JsonObject v = new JsonObject();
        v.addProperty("uid", State.str(user, "uid"));
        v.add("starId", star.get("ID"));
        v.add("seasonId", star.get("SeasonID"));
        v.addProperty("time", State.now());
        State.table("votes").add(v);
        return Backend.ok("投票成功", new ArrayList<Object>());
    }

    private static List<JsonObject> votes(String starId, String seasonId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : State.where("votes", "starId", starId)) {
            if (State.str(v, "seasonId").equals(seasonId)) {
                out.add(v);
            }
        }
        return out;
    }

    // ----- boards and new posts (praise, SendActivity) -----

    /** The boards, each with its bordid as id. */
    static Object boards(Request req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : State.table("boards")) {
            JsonObject o = b.deepCopy();
            o.addProperty("id", State.str(b, "bordid"));
            out.add(o);
        }
        return Backend.ok(out);
    }

    /** ukey, xmid, bordid, title, content, replyto (a reply), an optional "image" part → targetid. */
    static Object addPost(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String bordid = req.param("bordid", "");
        String replyto = req.param("replyto", "");
        if (!replyto.isEmpty()) {
            JsonObject parent = State.find("posts", "bbsid", replyto);
            if (parent == null) {
                return Backend.fail("帖子不存在");
            }
            bordid = State.str(parent, "bordid");
        }
        if (State.find("boards", "bordid", bordid) == null) {
            return Backend.fail("请选择类型");
        }
        String title = req.param("title", "");
        String content = req.param("content", "");
        if (title.trim().isEmpty() && content.trim().isEmpty()) {
            return Backend.fail("标题或者内容不能为空");
        }
        int id = State.nextId();
        JsonObject p = new JsonObject();
        p.addProperty("bbsid", String.valueOf(id));
        p.addProperty("bordid", bordid);
        p.addProperty("uid", State.str(user, "uid"));
        p.addProperty("xmid", xmid(req, user));
        p.addProperty("title", title);
        p.addProperty("content", content);
        p.addProperty("summary", content.length() > 50 ? content.substring(0, 50) : content);
        p.addProperty("tag", "");
        p.addProperty("pubdt_str", State.now());
        p.addProperty("state", 0);
        p.addProperty("optint", 0);
        p.addProperty("replyto", replyto.isEmpty() ? null : replyto);
        State.table("posts").add(p);
        for (Request.Upload f : req.files()) {
            if (f.bytes.length > 0) {
                attach(String.valueOf(id), "LinqBbsImg", f.fileName, f.bytes, user);
            }
        }
        return Backend.ok("发布成功", targetid(id));
    }

    // ----- helpers -----

    /** The user's rows of a table, newest first and paged, each with the url of its first upload per (field, kind) pair. */
    static Object mine(Request req, String table, String idField, String... urlFieldKind) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : page(newestFirst(State.where(table, "uid", State.str(user, "uid"))), req, 0)) {
            JsonObject o = row.deepCopy();
            for (int i = 0; i < urlFieldKind.length; i += 2) {
                o.addProperty(urlFieldKind[i], firstUrl(State.str(row, idField), urlFieldKind[i + 1]));
            }
            out.add(o);
        }
        return Backend.ok(out);
    }

    static JsonObject user(Request req) {
        return State.find("users", "uid", req.param("ukey"));
    }

    /** The xmid sent, else the user's current project, else the first one; as a number. */
    static int xmid(Request req, JsonObject user) {
        String xmid = req.param("xmid", "");
        if (xmid.isEmpty()) {
            xmid = State.str(user, "xmid");
        }
        if (xmid.isEmpty()) {
            JsonObject m = State.find("memberships", "uid", State.str(user, "uid"));
            xmid = m == null ? "0" : State.str(m, "xmid");
        }
        try {
            return Integer.parseInt(xmid.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject targetid(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("targetid", String.valueOf(id));
        return o;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** Rows startindex..endindex (inclusive), counted from base. */
    static List<JsonObject> page(List<JsonObject> rows, Request req, int base) {
        int from = Math.max(0, req.intParam("startindex", base) - base);
        int to = Math.min(rows.size(), req.intParam("endindex", Integer.MAX_VALUE - 1) - base + 1);
        return from >= to ? new ArrayList<JsonObject>() : rows.subList(from, to);
    }
}
