// School server stand-in: one request (form, request JSON, uploaded files) and the reply helpers the areas use.
package school;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Req {

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final SchoolServer server;
    public final String path;
    /** The form fields (request, time, sign) and the query fields. */
    public final Map<String, String> form = new HashMap<String, String>();
    /** Uploaded files by part name, with their file names. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    public final Map<String, String> fileNames = new HashMap<String, String>();
    /** The request field: cmd or request_type, tableName, sid, key, cond, data, page. */
    public final JSONObject json;
    /** Content type of the reply. */
    public String type = "application/json; charset=utf-8";

    Req(SchoolServer server, HttpExchange ex) throws Exception {
        this.server = server;
        path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/")) {
            parseParts(new String(body, StandardCharsets.ISO_8859_1), contentType.substring(contentType.indexOf("boundary=") + 9));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        json = new JSONObject(form.containsKey("request") ? form.get("request") : "{}");
    }

    private void parseForm(String text) {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The body is read as ISO-8859-1, so each char is one byte. */
    private void parseParts(String body, String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = FILENAME.matcher(part.substring(0, head));
            if (fileName.find()) {
                files.put(name.group(1), content);
                fileNames.put(name.group(1), fileName.group(1));
            } else {
                form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    public String cond(String name) {
        return field("cond").optString(name);
    }

    public String data(String name) {
        return field("data").optString(name);
    }

    public String page(String name) {
        return field("page").optString(name);
    }

    /** The request's cond, data or page object (empty when absent). */
    public JSONObject field(String name) {
        JSONObject o = json.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    /** A column of the teacher signed in with the request's sid and key, or null. */
    public String user(String column) throws SQLException {
        List<Map<String, Object>> rows = query("SELECT t.* FROM login_session s JOIN teacher t ON t.teacher_id = s.teacher_id WHERE s.sid = ? AND s.skey = ?",
                json.optString("sid"), json.optString("key"));
        return rows.isEmpty() ? null : Objects.toString(rows.get(0).get(column), null);
    }

    /** The school: the one whose apiUrl was posted to, else the signed-in teacher's. */
    public String school() throws SQLException {
        return path.startsWith("/school/") ? path.substring("/school/".length()) : user("school_id");
    }

    public List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        return server.query(sql, args);
    }

    /** The first row, or null. */
    public Map<String, Object> one(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = server.query(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int update(String sql, Object... args) throws SQLException {
        return server.update(sql, args);
    }

    public JSONObject ok() throws Exception {
        return new JSONObject().put("code", "0");
    }

    public JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", "1").put("msg", msg);
    }

    /** {"code":"0","results":{"record_count":n,"Cols":[[i,type,label,name],...],"Data":[[...],...]},"records":n}, null as "". */
    public JSONObject table(String sql, Object... args) throws Exception {
        List<Map<String, Object>> rows = query(sql, args);
        JSONArray cols = new JSONArray();
        for (String label : rows.isEmpty() ? new ArrayList<String>() : rows.get(0).keySet()) {
            cols.put(new JSONArray(Arrays.asList(String.valueOf(cols.length()), "string", label, label)));
        }
        JSONArray data = new JSONArray();
        for (Map<String, Object> row : rows) {
            JSONArray cells = new JSONArray();
            for (Object value : row.values()) {
                cells.put(value == null ? "" : String.valueOf(value));
            }
            data.put(cells);
        }
        return ok().put("records", data.length())
                .put("results", new JSONObject().put("record_count", data.length()).put("Cols", cols).put("Data", data));
    }

    /** One page of a table reply, by page (or cond) pageIdx from 1 and limit; records counts all rows. */
    public JSONObject pagedTable(String sql, Object... args) throws Exception {
        JSONObject page = json.has("page") ? field("page") : field("cond");
        int limit = page.optInt("limit", 0);
        if (limit <= 0) {
            return table(sql, args);
        }
        List<Object> all = new ArrayList<Object>(Arrays.asList(args));
        all.add(limit);
        all.add((Math.max(1, page.optInt("pageIdx", 1)) - 1) * limit);
        return table(sql + " LIMIT ? OFFSET ?", all.toArray())
                .put("records", one("SELECT COUNT(*) n FROM (" + sql + ") q", args).get("n"));
    }

    /** {"code":"0","results":[{column:value,...},...]}, null as "". */
    public JSONObject list(String sql, Object... args) throws Exception {
        JSONArray results = new JSONArray();
        for (Map<String, Object> row : query(sql, args)) {
            row.replaceAll((column, value) -> value == null ? "" : value);
            results.put(new JSONObject(row));
        }
        return ok().put("results", results);
    }

    /** Stores the uploaded files; gives their addresses on this server. */
    public List<String> storeFiles() throws SQLException {
        List<String> urls = new ArrayList<String>();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            String fileName = fileNames.get(f.getKey());
            String name = "upload/" + UUID.randomUUID() + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
            String mime = URLConnection.guessContentTypeFromName(fileName);
            update("INSERT INTO stored_file (name, mime, content) VALUES (?, ?, ?)", name, mime == null ? "application/octet-stream" : mime, f.getValue());
            urls.add(server.url + "/file/" + name);
        }
        return urls;
    }
}
