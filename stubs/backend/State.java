/*
 * Stand-in backend (not the real servers): the in-memory data, seeded from /backend/seed.json
 * (a JSON object: table name -> array of row objects). Routes run holding this class's lock
 * (see Backend), so these methods need no locking of their own beyond load().
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class State {

    private static final Map<String, List<JsonObject>> TABLES = new HashMap<>();
    private static int lastId;

    private State() {
    }

    /** Replaces all tables with the seed file's; ids continue above every seeded "id" (at least 1000). */
    static synchronized void load() {
        TABLES.clear();
        lastId = 999;
        try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/seed.json not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
                List<JsonObject> rows = table(t.getKey());
                for (JsonElement row : t.getValue().getAsJsonArray()) {
                    JsonObject o = row.getAsJsonObject();
                    rows.add(o);
                    if (o.has("id")) {
                        lastId = Math.max(lastId, o.get("id").getAsInt());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a table; an absent table is created empty. */
    public static synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = TABLES.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            TABLES.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field, as a string, equals value; null when none. */
    public static synchronized JsonObject find(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row whose two fields, as strings, equal the two values; null when none. */
    public static synchronized JsonObject find(String table, String field, String value, String field2, String value2) {
        for (JsonObject row : where(table, field, value)) {
            if (str(row, field2).equals(value2)) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose field, as a string, equals value. */
    public static synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, field))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The next id of the one sequence shared by every created row. */
    public static synchronized int nextId() {
        return ++lastId;
    }

    /** A field as a string: "" when absent or null. */
    public static String str(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
