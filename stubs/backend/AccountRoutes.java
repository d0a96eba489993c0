/*
 * Stand-in backend (not the real servers): log-in, profile, profile update, the project list and
 * the buildings. A user's rooms per project live in "memberships"; the user's "xmid" field
 * remembers the project chosen last.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register() {
        Backend.route("Account/UserLogin.ashx", AccountRoutes::login);
        Backend.route("api/get_users_msg.ashx", AccountRoutes::userMessage);
        Backend.route("Account/UserUpdate.ashx", AccountRoutes::update);
        Backend.route("api/get_lpxm.ashx", AccountRoutes::projects);
        Backend.route("api/get_ldbh.ashx", AccountRoutes::buildings);
    }

    /**
     * name + pwd: one entry per project of the user, each the user's profile in the current project
     * (the app saves every entry in turn) with id, title, province and city of the entry's own one.
     */
    static Object login(Request req) {
        JsonObject user = State.find("users", "uid", req.param("name"));
        if (user == null || !State.str(user, "pwd").equals(req.param("pwd"))) {
            return Backend.fail("用户名或密码错误");
        }
        List<JsonObject> list = new ArrayList<>();
        JsonObject current = membership(user, State.str(user, "xmid"));
        for (JsonObject m : State.where("memberships", "uid", State.str(user, "uid"))) {
            JsonObject o = profile(user, current == null ? m : current);
            JsonObject own = profile(user, m);
            for (String key : new String[] {"id", "title", "province", "city"}) {
                o.add(key, own.get(key));
            }
            list.add(o);
        }
        user.addProperty("lastLogInTime", State.now());
        return Backend.ok("登录成功", list);
    }

    /** ukey + xmid: the profile for that project, which becomes the user's current one. */
    static Object userMessage(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        JsonObject m = membership(user, req.param("xmid"));
        if (m == null) {
            return Backend.fail("您还未加入该小区");
        }
        user.addProperty("xmid", State.str(m, "xmid"));
        return Backend.ok(profile(user, m));
    }

    /** ukey + any profile fields; ldbh, dybh and room belong to the current project's membership. */
    static Object update(Request req) {
        JsonObject user = State.find("users", "uid", req.param("ukey"));
        if (user == null) {
            return Backend.fail("用户不存在");
        }
        String xmid = req.param("xmid");
        if (xmid != null && !xmid.isEmpty()) {
            if (membership(user, xmid) == null) {
                JsonObject m = new JsonObject();
                m.addProperty("uid", State.str(user, "uid"));
                m.addProperty("xmid", xmid);
                m.addProperty("ldbh", "");
                m.addProperty("unitid", "");
                m.addProperty("roomid", "");
                m.addProperty("ifrent", "0");
                State.table("memberships").add(m);
            }
            user.addProperty("xmid", xmid);
        }
        JsonObject m = membership(user, State.str(user, "xmid"));
        for (Map.Entry<String, String> p : req.params().entrySet()) {
            String name = p.getKey();
            if (name.equals("ukey") || name.equals("xmid")) {
                continue;
            }
            String memberField = name.equals("ldbh") ? "ldbh"
                    : name.equals("dybh") ? "unitid"
                    : name.equals("room") ? "roomid" : null;
            if (memberField != null && m != null) {
                m.addProperty(memberField, p.getValue());
            } else {
                user.addProperty(userField(user, name), p.getValue());
            }
        }
        return Backend.ok("修改成功", new ArrayList<Object>());
    }

    /** All projects, for choosing one after registering. */
    static Object projects(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject project : State.table("projects")) {
            JsonObject o = new JsonObject();
            o.addProperty("xmmc", State.str(project, "xmmc"));
            o.add("xmid", project.get("xmid"));
            list.add(o);
        }
        return Backend.ok(list);
    }

    /** ukey + xmid: that project's buildings (ldbh, ldmc, unitcount). */
    static Object buildings(Request req) {
        if (State.find("users", "uid", req.param("ukey")) == null) {
            return Backend.fail("用户不存在");
        }
        return Backend.ok(State.where("buildings", "xmid", req.param("xmid")));
    }

    /** The user's membership in project xmid; with no xmid, the current or else the first one. */
    private static JsonObject membership(JsonObject user, String xmid) {
        List<JsonObject> all = State.where("memberships", "uid", State.str(user, "uid"));
        for (JsonObject m : all) {
            if (State.str(m, "xmid").equals(xmid)) {
                return m;
            }
        }
        return xmid == null || xmid.isEmpty() ? (all.isEmpty() ? null : all.get(0)) : null;
    }

    /** The user's fields (no password) with the membership and project fields, as User and Project read them. */
    private static JsonObject profile(JsonObject user, JsonObject m) {
        JsonObject o = user.deepCopy();
        o.remove("pwd");
        String xmid = State.str(m, "xmid");
        JsonObject project = State.find("projects", "xmid", xmid);
        if (project == null) {
            project = new JsonObject();
        }
        o.addProperty("xmid", xmid);
        o.addProperty("id", xmid);
        o.addProperty("title", State.str(project, "xmmc"));
        o.addProperty("xmmc", State.str(project, "xmmc"));
        o.addProperty("xmadd", State.str(project, "xmadd"));
        o.addProperty("LXDH", State.str(project, "LXDH"));
        for (String key : new String[] {"province", "city"}) {
            if (State.str(o, key).isEmpty()) {
                o.addProperty(key, State.str(project, key));
            }
        }
        o.addProperty("ldbh", State.str(m, "ldbh"));
        o.addProperty("unitid", State.str(m, "unitid"));
        o.addProperty("roomid", State.str(m, "roomid"));
        JsonObject building = State.find("buildings", "xmid", xmid, "ldbh", State.str(m, "ldbh"));
        o.addProperty("ldmc", building == null ? "" : State.str(building, "ldmc"));
        return o;
    }

    /** The user's existing field of that name in any case (e.g. "score" -> "Score"), else the name. */
    private static String userField(JsonObject user, String name) {
        for (String key : user.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return name;
    }
}
