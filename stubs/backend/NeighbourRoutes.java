/*
 * Stand-in backend (not the real servers): the neighbours' board as the lists, a post's page and
 * its processing history read it (the boards, new posts, replies and picture uploads are
 * PropertyRoutes', on the same "boards", "posts" and "attachments" tables), the questions and
 * answers and the health service's /service/* paths (with querymem for the health manager).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class NeighbourRoutes {

    private static final String IMAGE_HOST = "http://images.example:8088/";
    private static final String FILE_URL = "http://upload.example:8088/Files/show.ashx?id=";

    private NeighbourRoutes() {
    }

    static void register() {
        Backend.route("api/get_linqbbs.ashx", NeighbourRoutes::posts);
        Backend.route("api/get_linqbbs-detail.ashx", NeighbourRoutes::detail);
        Backend.route("api/get_linqbbs-replylist.ashx", NeighbourRoutes::replies);
        Backend.route("api/post_linqBBsdingG.ashx", NeighbourRoutes::agree);
        Backend.route("api/get_sugProcessHis.ashx", NeighbourRoutes::history);
        Backend.route("api/get_qasklist.ashx", NeighbourRoutes::questions);
        Backend.route("api/post_qaskadd.ashx", NeighbourRoutes::ask);
        Backend.route("service/questionnaire/querymem", NeighbourRoutes::keeper);
        Backend.route("service/questionnaire/queryhytjxx", NeighbourRoutes::familyFiles);
        Backend.route("service/questionnaire/addfamily", NeighbourRoutes::addFamily);
        Backend.route("service/tjxx/querylist", NeighbourRoutes::reports);
        Backend.route("service/tjxx/querydetail", NeighbourRoutes::reportDetail);
    }

    // ----- neighbours' board -----

    /** ukey, xmid, startindex..endindex (inclusive), bordid ("" = all): the project's posts, newest first. */
    static Object posts(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String xmid = req.param("xmid", State.str(user, "xmid"));
        String bordid = req.param("bordid", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : newestFirst(State.where("posts", "xmid", xmid))) {
            if (State.str(p, "replyto").isEmpty() && (bordid.isEmpty() || bordid.equals(State.str(p, "bordid")))) {
                list.add(p);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        int start = Math.max(0, req.intParam("startindex", 0));
        int end = Math.min(list.size() - 1, req.intParam("endindex", list.size() - 1));
        for (int i = start; i <= end; i++) {
            JsonObject o = postView(list.get(i));
            JsonArray replylist = new JsonArray();
            for (JsonObject r : repliesOf(State.str(list.get(i), "bbsid"))) {
                replylist.add(postView(r));
            }
            o.add("replylist", replylist);
            out.add(o);
        }
        return Backend.ok(out);
    }

    /** ukey, xmid, bbsid: the post with its publisher and pictures. */
    static Object detail(Request req) {
        JsonObject p = State.find("posts", "bbsid", req.param("bbsid"));
        if (p == null || user(req) == null) {
            return Backend.fail("帖子不存在");
        }
        JsonObject o = postView(p);
        JsonObject author = row(State.find("users", "uid", State.str(p, "uid")));
        JsonObject m = membership(p);
        JsonObject publisher = new JsonObject();
        publisher.addProperty("yzxm", State.str(author, "name"));
        publisher.addProperty("yzzh", State.str(author, "uid"));
        publisher.addProperty("ldbh", number(State.str(m, "ldbh")));
        publisher.addProperty("tel", State.str(author, "tel"));
        publisher.addProperty("regdt", State.str(author, "lastLogInTime"));
        publisher.addProperty("roomid", State.str(m, "roomid"));
        publisher.addProperty("photo", IMAGE_HOST + State.str(author, "photo"));
        publisher.addProperty("note", State.str(author, "note"));
        publisher.addProperty("unitid", number(State.str(m, "unitid")));
        publisher.addProperty("sex", State.str(author, "sex"));
        publisher.addProperty("email", State.str(author, "email"));
        publisher.addProperty("state", number(State.str(author, "STATE")));
        publisher.addProperty("yzid", 0);
        publisher.addProperty("xmid", number(State.str(p, "xmid")));
        publisher.addProperty("ifrent", number(State.str(m, "ifrent")));
        o.add("publisher", publisher);
        JsonArray picarray = new JsonArray();
        for (String url : pictures(State.str(p, "bbsid"))) {
            JsonObject pic = new JsonObject();
            pic.addProperty("big", url);
            pic.addProperty("small", url);
            picarray.add(pic);
        }
        o.add("picarray", picarray);
        return Backend.ok(o);
    }

    /** toid: the replies to a post, oldest first. */
    static Object replies(Request req) {
        if (State.find("posts", "bbsid", req.param("toid")) == null) {
            return Backend.fail("帖子不存在");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : repliesOf(req.param("toid"))) {
            JsonObject o = postView(r);
            o.addProperty("publishername", State.str(row(State.find("users", "uid", State.str(r, "uid"))), "name"));
            o.addProperty("ifrent", number(State.str(membership(r), "ifrent")));
            out.add(o);
        }
        return Backend.ok(out);
    }

    /** ukey, toid: one agree per user and post; the post's optint counts them. */
    static Object agree(Request req) {
        JsonObject user = user(req);
        JsonObject p = State.find("posts", "bbsid", req.param("toid"));
        if (user == null || p == null) {
            return Backend.fail("帖子不存在");
        }
        if (State.find("agrees", "bbsid", State.str(p, "bbsid"), "uid", State.str(user, "uid")) != null) {
            return Backend.fail("您已经认同过啦");
        }
        JsonObject a = new JsonObject();
        a.addProperty("uid", State.str(user, "uid"));
        a.addProperty("bbsid", State.str(p, "bbsid"));
        State.table("agrees").add(a);
        p.addProperty("optint", number(State.str(p, "optint")) + 1);
        return Backend.ok("认同成功", new ArrayList<Object>());
    }

    /** toid: the processing history of a post, oldest first. */
    static Object history(Request req) {
        return Backend.ok(State.where("progress_history", "sugid", req.param("toid")));
    }

    /** A post or reply as the lists read it. */
    private static JsonObject postView(JsonObject p) {
        String bbsid = State.str(p, "bbsid");
        JsonObject board = row(State.find("boards", "bordid", State.str(p, "bordid")));
        JsonObject author = row(State.find("users", "uid", State.str(p, "uid")));
        JsonObject o = new JsonObject();
        o.addProperty("bbsid", bbsid);
        o.addProperty("bordid", State.str(p, "bordid"));
        o.addProperty("bordname", State.str(board, "name"));
        o.addProperty("bordopt1", State.str(board, "bordopt1"));
        o.addProperty("xmid", number(State.str(p, "xmid")));
        o.addProperty("state", number(State.str(p, "state")));
        for (String key : new String[] {"title", "tag", "summary", "content", "pubdt_str"}) {
            o.addProperty(key, State.str(p, key));
        }
        List<String> pictures = pictures(bbsid);
        // no picture: no "pic" at all (the lists hand it to Picasso, which refuses an empty path)
        o.addProperty("pic", pictures.isEmpty() ? null : pictures.get(0));
        o.addProperty("optint", number(State.str(p, "optint")));
        o.addProperty("replycount", repliesOf(bbsid).size());
        JsonObject publisher = new JsonObject();
        publisher.addProperty("sex", State.str(author, "sex"));
        publisher.addProperty("yzxm", State.str(author, "name"));
        publisher.addProperty("tel", State.str(author, "tel"));
        publisher.addProperty("xmid", number(State.str(p, "xmid")));
        publisher.addProperty("photo", State.str(author, "photo"));
        publisher.addProperty("state", number(State.str(author, "STATE")));
        o.add("publishermodel", publisher);
        return o;
    }

    private static List<JsonObject> repliesOf(String bbsid) {
        return State.where("posts", "replyto", bbsid);
    }

    /** The urls of a post's uploaded pictures (PropertyRoutes' shared upload, kind LinqBbsImg). */
    private static List<String> pictures(String bbsid) {
        List<String> urls = new ArrayList<>();
        for (JsonObject a : State.where("attachments", "targetid", bbsid)) {
            if (State.str(a, "field").equalsIgnoreCase("LinqBbsImg")) {
                urls.add(FILE_URL + State.str(a, "attachmentid"));
            }
        }
        return urls;
    }

    /** The author's membership in the project of the post (ifrent, building, room). */
    private static JsonObject membership(JsonObject p) {
        JsonObject m = State.find("memberships", "uid", State.str(p, "uid"), "xmid", State.str(p, "xmid"));
        return m == null ? new JsonObject() : m;
    }

    // ----- questions and answers -----

    /** ukey, xmid, startindex..endindex, rec ("2" = recommended only, "" = all): newest first. */
    static Object questions(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String rec = req.param("rec", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : newestFirst(State.where("questions", "xmid", req.param("xmid", State.str(user, "xmid"))))) {
            if (rec.isEmpty() || rec.equals(State.str(q, "recommand"))) {
                JsonObject o = q.deepCopy();
                JsonObject author = row(State.find("users", "uid", State.str(q, "uid")));
                o.addProperty("publisher", State.str(author, "name"));
                o.addProperty("publiserphoto", State.str(author, "photo"));
                o.addProperty("isanswer", !State.str(q, "answer").isEmpty());
                list.add(o);
            }
        }
        int start = Math.max(0, req.intParam("startindex", 0));
        int end = Math.min(list.size(), req.intParam("endindex", list.size() - 1) + 1);
        return Backend.ok(start < end ? list.subList(start, end) : new ArrayList<JsonObject>());
    }

    /** ukey, xmid, content: a new question, unanswered. */
    static Object ask(Request req) {
        JsonObject user = user(req);
        String content = req.param("content", "").trim();
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        if (content.isEmpty()) {
            return Backend.fail("内容不能为空");
        }
        JsonObject q = new JsonObject();
        q.addProperty("id", State.nextId());
        q.addProperty("uid", State.str(user, "uid"));
        q.addProperty("xmid", req.param("xmid", State.str(user, "xmid")));
        q.addProperty("title", content.length() > 20 ? content.substring(0, 20) : content);
        q.addProperty("content", content);
        q.addProperty("opt", State.str(user, "province") + State.str(user, "city"));
        q.addProperty("pubdt_str", State.now());
        q.addProperty("recommand", 0);
        q.addProperty("answer", "");
        State.table("questions").add(q);
        return Backend.ok("提问成功", new ArrayList<Object>());
    }

    // ----- health service -----

    /** code = the member's phone: the member's health manager. */
    static Object keeper(Request req) {
        JsonObject member = State.find("health_members", "code", req.param("code"));
        JsonObject keeper = member == null ? null : State.find("health_keepers", "keeperid", State.str(member, "keeperid"));
        if (keeper == null) {
            return health("404", "暂无健康管理师");
        }
        JsonObject o = health("200", "success");
        for (String key : new String[] {"name", "phone", "score", "goodat", "description", "hmimg"}) {
            o.addProperty(key, State.str(keeper, key));
        }
        return o;
    }

    /** code = phone, idnumber: the member's own file (Data) and the files of the family added (bData). */
    static Object familyFiles(Request req) {
        JsonObject member = member(req.param("code"), req.param("idnumber"));
        if (member == null) {
            return health("404", "未找到本人档案");
        }
        JsonObject o = health("200", "success");
        o.add("Data", familyFile(member, ""));
        JsonArray bData = new JsonArray();
        for (JsonObject link : State.where("family_links", "owner", State.str(member, "idnumber"))) {
            JsonObject relative = State.find("health_members", "idnumber", State.str(link, "idnumber2"));
            bData.add(familyFile(relative == null ? link : relative, State.str(link, "relation2")));
        }
        o.add("bData", bData);
        return o;
    }

    /** code, idnumber (the owner), bcode, idnumber2, relation2 (the relative): links a relative once. */
    static Object addFamily(Request req) {
        JsonObject owner = member(req.param("code"), req.param("idnumber"));
        String idnumber2 = req.param("idnumber2", "").trim();
        String relation2 = req.param("relation2", "").trim();
        if (owner == null) {
            return health("404", "未找到本人档案");
        }
        if (idnumber2.isEmpty() || relation2.isEmpty()) {
            return health("400", "请填写关系和证件号");
        }
        String ownerId = State.str(owner, "idnumber");
        if (State.find("family_links", "owner", ownerId, "idnumber2", idnumber2) != null) {
            return health("409", "该家属已添加");
        }
        JsonObject link = new JsonObject();
        link.addProperty("owner", ownerId);
        link.addProperty("bcode", req.param("bcode", ""));
        link.addProperty("idnumber2", idnumber2);
        link.addProperty("relation2", relation2);
        State.table("family_links").add(link);
        return health("200", "success");
    }

    /** phone, idcode: the member's reports, newest first. */
    static Object reports(Request req) {
        JsonObject member = member(req.param("phone"), req.param("idcode"));
        if (member == null) {
            return health("404", "暂无数据");
        }
        JsonArray result = new JsonArray();
        for (JsonObject r : newestFirst(State.where("exam_reports", "idnumber", State.str(member, "idnumber")))) {
            JsonObject o = new JsonObject();
            o.addProperty("pk_tjxxcontent", State.str(r, "pk_tjxxcontent"));
            o.addProperty("tjdate", State.str(r, "tjdate"));
            result.add(o);
        }
        JsonObject o = health("200", "success");
        o.add("result", result);
        return o;
    }

    /** pk_tjxxcontent: one report with its items, summaries and advice. */
    static Object reportDetail(Request req) {
        JsonObject r = State.find("exam_reports", "pk_tjxxcontent", req.param("pk_tjxxcontent"));
        if (r == null) {
            return health("404", "暂无数据");
        }
        JsonObject member = row(State.find("health_members", "idnumber", State.str(r, "idnumber")));
        JsonObject result = new JsonObject();
        result.addProperty("name", State.str(member, "mname"));
        result.addProperty("tjdate", State.str(r, "tjdate"));
        result.add("tjxx", r.get("tjxx"));
        JsonObject o = health("200", "success");
        o.add("result", result);
        return o;
    }

    /** One file of the family list: the member's latest report summed up. */
    private static JsonObject familyFile(JsonObject member, String relation2) {
        List<JsonObject> reports = newestFirst(State.where("exam_reports", "idnumber", State.str(member, "idnumber")));
        JsonObject latest = reports.isEmpty() ? new JsonObject() : reports.get(0);
        int count = 0;
        int ncount = 0;
        if (latest.has("tjxx")) {
            for (JsonElement item : latest.getAsJsonObject("tjxx").getAsJsonArray("tj_item")) {
                count += number(State.str(item.getAsJsonObject(), "Snum"));
                ncount += number(State.str(item.getAsJsonObject(), "Unusual"));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("mname", State.str(member, "mname"));
        o.addProperty("mempic", State.str(member, "mempic"));
        o.addProperty("relation2", relation2);
        o.addProperty("tjdate", State.str(latest, "tjdate"));
        o.addProperty("count", count);
        o.addProperty("ncount", ncount);
        o.addProperty("assessment", State.str(latest, "assessment"));
        o.addProperty("jkproposal", State.str(latest, "jkproposal"));
        return o;
    }

    private static JsonObject member(String code, String idnumber) {
        for (JsonObject m : State.where("health_members", "code", code)) {
            if (State.str(m, "idnumber").equalsIgnoreCase(idnumber == null ? "" : idnumber.trim())) {
                return m;
            }
        }
        return null;
    }

    /** The health service's envelope: {"resultCode":"200","resultMsg":"success"}. */
    private static JsonObject health(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMsg", msg);
        return o;
    }

    // ----- helpers -----

    /** A row that may be missing, as an empty one. */
    private static JsonObject row(JsonObject o) {
        return o == null ? new JsonObject() : o;
    }

    private static JsonObject user(Request req) {
        return State.find("users", "uid", req.param("ukey"));
    }

    /** Rows by their date field (pubdt_str or tjdate), newest first. */
    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.sort(out, (a, b) -> date(b).compareTo(date(a)));
        return out;
    }

    private static String date(JsonObject row) {
        return row.has("pubdt_str") ? State.str(row, "pubdt_str") : State.str(row, "tjdate");
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
