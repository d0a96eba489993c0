/*
 * Stand-in backend (not the real servers): notices, public-information boards and news, daily
 * sign-in and the points shop, the version check and its APK. Tables: notices, notice_reads,
 * notice_pushes (what checknew has handed to whom), news_boards, news, sign_log, gift_categories,
 * gifts, pickup_points, gift_exchanges, app_versions.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class NoticeRoutes {

    /** Points one daily sign-in adds. */
    static final int SIGN_SCORE = 5;
    /** Where the newest version's APK is served; app_versions.apkUrl points here. */
    static final String APK_PATH = "update/wuyou.apk";

    private NoticeRoutes() {
    }

    static void register() {
        Backend.route("api/get_notice.ashx", NoticeRoutes::notices);
        Backend.route("api/get_newtype.ashx", NoticeRoutes::boards);
        Backend.route("api/get_news.ashx", NoticeRoutes::news);
        Backend.route("api/get_signHis.ashx", NoticeRoutes::signHistory);
        Backend.route("api/post_sign.ashx", NoticeRoutes::sign);
        Backend.route("api/get_giftType.ashx", NoticeRoutes::giftTypes);
        Backend.route("api/get_gifts.ashx", NoticeRoutes::gifts);
        Backend.route("api/get_giftPostAddr.ashx", NoticeRoutes::pickupPoints);
        Backend.route("api/post_giftCash.ashx", NoticeRoutes::redeem);
        Backend.route("api/get_checkversion.ashx", NoticeRoutes::checkVersion);
        Backend.route(APK_PATH, NoticeRoutes::apk);
    }

    /**
     * ukey, xmid, startindex, endindex (exclusive), type (-1 = any): the project's notices, newest
     * first. checknew=1 keeps only those neither read nor handed out before, and hands them out.
     */
    static Object notices(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String uid = State.str(user, "uid");
        String type = req.param("type", "-1");
        boolean checkNew = "1".equals(req.param("checknew"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : State.where("notices", "xmid", req.param("xmid", ""))) {
            String id = State.str(n, "id");
            if ((type.equals("-1") || State.str(n, "type").equals(type))
                    && !(checkNew && (read(uid, id) != null || handedOut(uid, id)))) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((JsonObject n) -> State.str(n, "pubdt")).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : page(rows, req.intParam("startindex", 0), req.intParam("endindex", 10))) {
            String id = State.str(n, "id");
            JsonObject r = read(uid, id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("noticeid", id);
            for (String key : new String[] {"title", "content", "author", "unitid", "yzzh", "xmid"}) {
                o.addProperty(key, State.str(n, key));
            }
            o.addProperty("pubdt_str", State.str(n, "pubdt"));
            o.addProperty("ifread", r == null ? "0" : "1");
            o.addProperty("readtime_str", r == null ? "" : State.str(r, "readtime"));
            list.add(o);
            if (checkNew) {
                JsonObject push = new JsonObject();
                push.addProperty("uid", uid);
                push.addProperty("noticeid", id);
                push.addProperty("pushtime", State.now());
                State.table("notice_pushes").add(push);
            }
        }
        return Backend.ok(list);
    }

    private static JsonObject read(String uid, String noticeId) {
        return State.find("notice_reads", "uid", uid, "noticeid", noticeId);
    }

    private static boolean handedOut(String uid, String noticeId) {
        return State.find("notice_pushes", "uid", uid, "noticeid", noticeId) != null;
    }

    /** The public-information boards. */
    static Object boards(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : State.table("news_boards")) {
            JsonObject o = new JsonObject();
            o.addProperty("bordid", State.str(b, "bordid"));
            o.addProperty("bordname", State.str(b, "bordname"));
            list.add(o);
        }
        return Backend.ok(list);
    }

    /** type = board id, startindex, endindex (exclusive), xmid (optional): that board's news, newest first. */
    static Object news(Request req) {
        String xmid = req.param("xmid", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : State.where("news", "bordid", req.param("type", ""))) {
            if (xmid.isEmpty() || State.str(n, "xmid").isEmpty() || State.str(n, "xmid").equals(xmid)) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((JsonObject n) -> State.str(n, "modtime")).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : page(rows, req.intParam("startindex", 0), req.intParam("endindex", 10))) {
            JsonObject o = n.deepCopy();
            o.addProperty("newsid", State.str(n, "gxxtid"));
            o.addProperty("newsgroup", State.str(n, "bordid"));
            o.addProperty("modtime", "/Date(" + millis(State.str(n, "modtime")) + ")/");
            list.add(o);
        }
        return Backend.ok(list);
    }

    /** ukey: the days of the current month the user has signed in. */
    static Object signHistory(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        List<Integer> days = new ArrayList<>();
        for (JsonObject s : State.where("sign_log", "uid", State.str(user, "uid"))) {
            String date = State.str(s, "date");
            if (date.startsWith(month)) {
                days.add(Integer.parseInt(date.substring(8, 10)));
            }
        }
        return Backend.ok(days);
    }

    /** ukey, xmid: once a day, adds SIGN_SCORE points; result[0].score is the new total. */
    static Object sign(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String uid = State.str(user, "uid");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (State.find("sign_log", "uid", uid, "date", today) != null) {
            return Backend.fail("今天已经签到过了，明天再来吧");
        }
        JsonObject s = new JsonObject();
        s.addProperty("uid", uid);
        s.addProperty("xmid", req.param("xmid", ""));
        s.addProperty("date", today);
        State.table("sign_log").add(s);
        int score = score(user) + SIGN_SCORE;
        user.addProperty("Score", String.valueOf(score));
        JsonObject o = new JsonObject();
        o.addProperty("score", String.valueOf(score));
        return Backend.ok("签到成功，积分+" + SIGN_SCORE, o);
    }

    /** ukey: the enabled gift categories. */
    static Object giftTypes(Request req) {
        if (State.find("users", "uid", req.param("ukey")) == null) {
            return Backend.fail("用户不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : State.table("gift_categories")) {
            if (c.get("cisenabled").getAsBoolean()) {
                list.add(c);
            }
        }
        return Backend.ok(list);
    }

    /**
     * ukey, pagesize, page, cId (category, "" = all), order: timeAsc/Desc (gstartdt), priceAsc/Desc
     * (gneedscore), hotAsc/Desc (gcashcount), my (only what the user's points can buy), "" = as listed.
     */
    static Object gifts(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String cId = req.param("cId", "");
        String order = req.param("order", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : State.table("gifts")) {
            if ((cId.isEmpty() || State.str(g, "ccatgoryid").equals(cId))
                    && !(order.equals("my") && intOf(g, "gneedscore") > score(user))) {
                rows.add(g);
            }
        }
        Comparator<JsonObject> by = null;
        if (order.startsWith("time")) {
            by = Comparator.comparing((JsonObject g) -> State.str(g, "gstartdt"));
        } else if (order.startsWith("price")) {
            by = Comparator.comparingInt((JsonObject g) -> intOf(g, "gneedscore"));
        } else if (order.startsWith("hot")) {
            by = Comparator.comparingInt((JsonObject g) -> intOf(g, "gcashcount"));
        }
        if (by != null) {
            rows.sort(order.endsWith("Desc") ? by.reversed() : by);
        }
        int size = Math.max(1, req.intParam("pagesize", 100));
        int from = Math.max(0, req.intParam("page", 0)) * size;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : page(rows, from, from + size)) {
            JsonObject o = g.deepCopy();
            JsonObject c = State.find("gift_categories", "ccatgoryid", State.str(g, "ccatgoryid"));
            o.addProperty("gcategoryname", c == null ? "" : State.str(c, "ctitle"));
            list.add(o);
        }
        return Backend.ok(list);
    }

    /** ukey, lat, lon: the pickup points, nearest first, with their distance in km. */
    static Object pickupPoints(Request req) {
        if (State.find("users", "uid", req.param("ukey")) == null) {
            return Backend.fail("用户不存在");
        }
        double lat = Double.parseDouble(req.param("lat", "0"));
        double lon = Double.parseDouble(req.param("lon", "0"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : State.table("pickup_points")) {
            JsonObject o = p.deepCopy();
            double km = distanceKm(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            o.addProperty("dis", Math.round(km * 100) / 100.0);
            list.add(o);
        }
        list.sort(Comparator.comparingDouble((JsonObject o) -> o.get("dis").getAsDouble()));
        return Backend.ok(list);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** ukey, id (gift), posId (pickup point), count: takes gneedscore × count points and the stock. */
    static Object redeem(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JsonObject gift = State.find("gifts", "gid", req.param("id"));
        if (gift == null || intOf(gift, "gstatus") != 1) {
            return Backend.fail("该礼品已下架");
        }
        JsonObject point = State.find("pickup_points", "id", req.param("posId"));
        if (point == null) {
            return Backend.fail("请选择取货门店");
        }
        int count = req.intParam("count", 0);
        if (count < 1) {
            return Backend.fail("兑换数量不正确");
        }
        if (intOf(gift, "gcount") - intOf(gift, "gcashcount") < count) {
            return Backend.fail("礼品库存不足");
        }
        int need = intOf(gift, "gneedscore") * count;
        if (score(user) < need) {
            return Backend.fail("您的积分不足，兑换需要" + need + "积分，当前积分" + score(user));
        }
        user.addProperty("Score", String.valueOf(score(user) - need));
        gift.addProperty("gcashcount", String.valueOf(intOf(gift, "gcashcount") + count));
        JsonObject e = new JsonObject();
        e.addProperty("id", State.nextId());
        e.addProperty("uid", State.str(user, "uid"));
        e.addProperty("gid", State.str(gift, "gid"));
        e.addProperty("posId", State.str(point, "id"));
        e.addProperty("count", count);
        e.addProperty("score", need);
        e.addProperty("ts", State.now());
        State.table("gift_exchanges").add(e);
        return Backend.ok("兑换成功，请到" + State.str(point, "title") + "领取", e);
    }

    /** type: the newest version of that app. */
    static Object checkVersion(Request req) {
        JsonObject newest = newest(req.param("type", "1"));
        return newest == null ? Backend.fail("暂无版本信息") : Backend.ok(newest);
    }

    private static JsonObject newest(String type) {
        JsonObject newest = null;
        for (JsonObject v : State.where("app_versions", "type", type)) {
            if (newest == null || intOf(v, "versionCode") > intOf(newest, "versionCode")) {
                newest = v;
            }
        }
        return newest;
    }

    /** The newest version's package: a zip naming its package and version. */
    static Object apk(Request req) throws IOException {
        JsonObject v = newest(req.param("type", "1"));
        if (v == null) {
            return Backend.Reply.text(404, "no version");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((State.str(v, "packageName") + " " + State.str(v, "versionName") + " (" + State.str(v, "versionCode") + ")")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The body is a zip holding only version.txt, with no AndroidManifest.xml or code, so
        // Android cannot install it, unlike a real APK of the app.
        return new Backend.Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    private static List<JsonObject> page(List<JsonObject> rows, int start, int end) {
        int from = Math.min(Math.max(0, start), rows.size());
        return rows.subList(from, Math.min(Math.max(from, end), rows.size()));
    }

    private static int score(JsonObject user) {
        return intOf(user, "Score");
    }

    private static int intOf(JsonObject row, String field) {
        try {
            return Integer.parseInt(State.str(row, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as epoch milliseconds (the /Date(ms)/ form the app reads). */
    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
