/*
 * Stand-in backend (not the real servers): the account extras (captcha image, SMS code,
 * registration with an optional invite code) and the home content (splash picture pack, unread
 * badges) with the pictures they and the ads point at (the ads themselves are answered by
 * MallRoutes from the "ads" table, types 1 and 2 seeded here).
 * Tables: captchas (per session cookie), sms_codes, ads, loading_bags, pictures (solid-colour
 * images drawn on request), news_reads. Any other picture path under Files/ (gifts, mall ads,
 * categories and goods, avatars) is drawn on request too, in a colour taken from its path.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class HomeRoutes {

    private static final String SESSION = "ASP.NET_SessionId";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Segments a-g of each digit, as in a seven-segment display. */
    private static final String[] DIGITS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    private HomeRoutes() {
    }

    static void register() {
        Backend.route("api/validatecode.aspx", HomeRoutes::captcha);
        Backend.route("api/post_sendSMS.ashx", HomeRoutes::sendSms);
        Backend.route("api/post_register.ashx", HomeRoutes::registerUser);
        Backend.route("api/get_loadingRes.ashx", HomeRoutes::loadingPack);
        Backend.route("api/get_prompt.ashx", HomeRoutes::prompt);
        Backend.route("Files/pic.ashx", HomeRoutes::picture);
        Backend.routeMatching("files/.+\\.(jpe?g|png|gif)", HomeRoutes::namedPicture);
    }

    // ----- registration -----

    /** A new 4-digit code drawn as an image; the session cookie ties it to the SMS request. */
    static Object captcha(Request req) throws IOException {
        String session = req.cookie(SESSION);
        if (session == null || session.isEmpty()) {
            session = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        State.table("captchas").removeAll(State.where("captchas", "session", session));
        JsonObject c = new JsonObject();
        c.addProperty("session", session);
        c.addProperty("code", code);
        State.table("captchas").add(c);
        return new Backend.Reply(200, "image/png", codeImage(code)).header("Set-Cookie", SESSION + "=" + session + "; path=/");
    }

    /**
     * tel, code (the captcha text). With a captcha session or a code given, the code must match
     * the session's; the health-report query sends neither. The SMS code is kept for the phone.
     */
    static Object sendSms(Request req) {
        String tel = req.param("tel", "").trim();
        if (!tel.matches("\\d{11}")) {
            return Backend.fail("请输入11位手机号码");
        }
        String session = req.cookie(SESSION);
        String code = req.param("code", "").trim();
        if ((session != null && !session.isEmpty()) || !code.isEmpty()) {
            JsonObject c = session == null ? null : State.find("captchas", "session", session);
            if (c == null || !State.str(c, "code").equals(code)) {
                return Backend.fail("图片验证码错误");
            }
            State.table("captchas").remove(c);
        }
        State.table("sms_codes").removeAll(State.where("sms_codes", "tel", tel));
        JsonObject s = new JsonObject();
        s.addProperty("tel", tel);
        s.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        s.addProperty("senddt", State.now());
        State.table("sms_codes").add(s);
        return Backend.ok("短信验证码已发送", new ArrayList<Object>());
    }

    /**
     * u (phone), p1, p2, c (SMS code), recode (optional invite code: the phone of a user, whose
     * room the new user joins). The new user's profile is still to be completed (STATE -1).
     */
    static Object registerUser(Request req) {
        String uid = req.param("u", "").trim();
        String pwd = req.param("p1", "");
        String recode = req.param("recode", "").trim();
        if (!uid.matches("\\d{11}")) {
            return Backend.fail("请输入11位手机号码");
        }
        if (State.find("users", "uid", uid) != null) {
            return Backend.fail("该手机号已注册");
        }
        if (pwd.length() < 6 || pwd.length() > 14 || !pwd.equals(req.param("p2"))) {
            return Backend.fail("密码须为6-14位且两次输入一致");
        }
        JsonObject sms = State.find("sms_codes", "tel", uid);
        if (sms == null || !State.str(sms, "code").equals(req.param("c", "").trim())) {
            return Backend.fail("短信验证码错误");
        }
        JsonObject inviter = recode.isEmpty() ? null : State.find("users", "uid", recode);
        if (!recode.isEmpty() && inviter == null) {
            return Backend.fail("邀请码无效");
        }
        State.table("sms_codes").remove(sms);
        JsonObject user = new JsonObject();
        for (String key : new String[] {"name", "sex", "photo", "email", "note", "province", "city", "signed", "lastLogInTime", "Org_ID", "TENNO", "OPENID"}) {
            user.addProperty(key, "");
        }
        user.addProperty("uid", uid);
        user.addProperty("pwd", pwd);
        user.addProperty("tel", uid);
        user.addProperty("STATE", -1);
        user.addProperty("Score", "0");
        user.addProperty("recode", recode);
        State.table("users").add(user);
        if (inviter != null) {
            for (JsonObject m : State.where("memberships", "uid", recode)) {
                if (State.str(m, "xmid").equals(State.str(inviter, "xmid")) || State.str(inviter, "xmid").isEmpty()) {
                    JsonObject family = m.deepCopy();
                    family.addProperty("uid", uid);
                    State.table("memberships").add(family);
                    break;
                }
            }
        }
        return Backend.ok("注册成功", new ArrayList<Object>());
    }

    // ----- home content -----

    /** ver (the version the app holds), ukey: the enabled splash pack of the user's project, when newer. */
    static Object loadingPack(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        for (JsonObject bag : State.where("loading_bags", "xmid", currentProject(user))) {
            if (!"true".equals(State.str(bag, "isenabled"))) {
                continue;
            }
            if (State.str(bag, "bagversion").equals(req.param("ver"))) {
                return Backend.fail("启动图已是最新");
            }
            JsonObject o = bag.deepCopy();
            StringBuilder urls = new StringBuilder();
            for (JsonElement p : bag.getAsJsonArray("pics")) {
                urls.append(urls.length() == 0 ? "" : "|").append(State.str(p.getAsJsonObject(), "picurl"));
            }
            o.addProperty("picurls", urls.toString());
            return Backend.ok(o);
        }
        return Backend.fail("暂无启动图");
    }

    /**
     * idx, ukey: unread counts for the dashboard badges: notices of the user's project not read,
     * news not read, and unpaid fee items of the user's bound rooms.
     */
    static Object prompt(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String uid = State.str(user, "uid");
        String xmid = currentProject(user);
        int notices = 0;
        for (JsonObject n : State.where("notices", "xmid", xmid)) {
            if (!readBy(uid, "notice_reads", "noticeid", State.str(n, "id"))) {
                notices++;
            }
        }
        int news = 0;
        for (JsonObject n : State.table("news")) {
            boolean ours = State.str(n, "xmid").isEmpty() || State.str(n, "xmid").equals(xmid);
            if (ours && !readBy(uid, "news_reads", "gxxtid", State.str(n, "gxxtid"))) {
                news++;
            }
        }
        int pay = 0;
        for (String room : State.str(user, "OPENID").split("\\|")) {
            for (JsonObject bill : State.where("bills", "room", room.split(",")[0])) {
                if (!"1".equals(State.str(bill, "PayState")) && !State.str(bill, "TypeId").contains("0000000")) {
                    pay++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("notice", notices);
        o.addProperty("news", news);
        o.addProperty("pay", pay);
        return Backend.ok(o);
    }

    /** The project the user chose last (get_users_msg), else the first one the user belongs to. */
    private static String currentProject(JsonObject user) {
        List<JsonObject> all = State.where("memberships", "uid", State.str(user, "uid"));
        return !State.str(user, "xmid").isEmpty() || all.isEmpty() ? State.str(user, "xmid") : State.str(all.get(0), "xmid");
    }

    private static boolean readBy(String uid, String table, String field, String id) {
        return State.find(table, "uid", uid, field, id) != null;
    }

    /** id: a seeded picture (ads, splash pack), drawn in its colour at its size. */
    static Object picture(Request req) throws IOException {
        JsonObject p = State.find("pictures", "id", req.param("id"));
        if (p == null) {
            return Backend.Reply.text(404, "no such picture");
        }
        return solid(Color.decode(State.str(p, "color")), p.get("w").getAsInt(), p.get("h").getAsInt());
    }

    /** A picture path under Files/ (e.g. Files/goods/1.jpg): a square in a colour of its own. */
    static Object namedPicture(Request req) throws IOException {
        return solid(Color.getHSBColor((req.path.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f), 320, 320);
    }

    private static Backend.Reply solid(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return new Backend.Reply(200, "image/png", png(image));
    }

    /** The code's digits as seven-segment figures, dark on light. */
    private static byte[] codeImage(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x333333));
        for (int i = 0; i < code.length(); i++) {
            int x = 8 + i * 23;
            String on = DIGITS[code.charAt(i) - '0'];
            int[][] bars = {{x, 6, 14, 3}, {x + 13, 6, 3, 14}, {x + 13, 19, 3, 15}, {x, 31, 14, 3},
                    {x, 19, 3, 15}, {x, 6, 3, 14}, {x, 18, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if (on.indexOf('a' + s) >= 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
