// School server stand-in: the HTTP server, its command table and its database; start() for tests, main to run it.
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

/**
 * Stand-in for the school's server and the centre: an HttpServer on 127.0.0.1 over an in-memory H2.
 *
 * How to add an area (one class per area, e.g. MeetingCommands):
 * 1. Write stubs/server/school/MeetingCommands.java with {@code static void register(SchoolServer s)} that calls
 *    s.load("meeting.sql") (your tables and seed rows, stubs/server/school/meeting.sql; @base is this server's
 *    address) and one s.on(...) per command, e.g.
 *    {@code s.on("get_meeting_list", r -> r.table("SELECT ... FROM meeting WHERE school_id = ?", r.school()));}
 *    {@code s.on("getData", "dy_meeting", r -> ...)} for a cmd told apart by its tableName; s.get(path, ...) for a GET.
 * 2. Add the line {@code MeetingCommands.register(this);} to the block of areas in the constructor.
 * A handler gets a {@link Req}: r.cond/data/page(name), r.user(column) (the signed-in teacher), r.school(); it returns
 * r.table/pagedTable/list (replies from SQL with ? parameters), r.ok()/r.fail(msg), or JSON built from r.query/one/update.
 */
public class SchoolServer {

    /** One command: returns the reply (JSON object or text, or bytes with {@link Req#type}); null answers 404. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public final String url;
    private final HttpServer http;
    private final Connection db;
    private final Map<String, Handler> commands = new HashMap<String, Handler>();
    private final Map<String, Handler> gets = new LinkedHashMap<String, Handler>();

    private SchoolServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        db = DriverManager.getConnection("jdbc:h2:mem:school" + http.getAddress().getPort() + ";DATABASE_TO_UPPER=FALSE");
        update("SET @base = ?", url);
        load("server.sql");
        get("/file/", r -> file(r, r.path.substring("/file/".length())));
        get("/api/userpic", r -> file(r, "userpic/" + r.form.get("school_id") + "/" + r.form.get("student_id") + ".png"));
        // The areas: one line each.
        CenterCommands.register(this);
        LoginCommands.register(this);
        RepairCommands.register(this);
        ProvidersCommands.register(this);
        MeetingCommands.register(this);
        ScoresCommands.register(this);
        InteractionCommands.register(this);
        TeachingCommands.register(this);
        OpenClassCommands.register(this);
        HomeCommands.register(this);
        StudentsCommands.register(this);
        AffairsCommands.register(this);
        StaffCommands.register(this);

        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with its own database on a free port; its address is {@link #url}. */
    public static SchoolServer start() throws Exception {
        return new SchoolServer(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url);
    }

    public void stop() throws SQLException {
        http.stop(0);
        db.close();
    }

    public void on(String cmd, Handler handler) {
        commands.put(cmd, handler);
    }

    public void on(String cmd, String tableName, Handler handler) {
        commands.put(cmd + " " + tableName, handler);
    }

    /** A GET route; a path ending in "/" takes every path below it. */
    public void get(String path, Handler handler) {
        gets.put(path, handler);
    }

    /** Runs an SQL file that lies beside this class. */
    public void load(String name) throws SQLException {
        RunScript.execute(db, new InputStreamReader(SchoolServer.class.getResourceAsStream(name), StandardCharsets.UTF_8));
    }

    public int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args)) {
            return st.executeUpdate();
        }
    }

    /** Rows as column label to value, in column order. */
    public List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    private Object file(Req r, String name) throws SQLException {
        List<Map<String, Object>> rows = query("SELECT mime, content FROM stored_file WHERE name = ?", name);
        if (rows.isEmpty()) {
            return null;
        }
        r.type = (String) rows.get(0).get("mime");
        return rows.get(0).get("content");
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        byte[] out;
        Req r = null;
        try {
            r = new Req(this, ex);
            Object reply = null;
            if (ex.getRequestMethod().equals("GET")) {
                for (Map.Entry<String, Handler> route : gets.entrySet()) {
                    if (r.path.equals(route.getKey()) || route.getKey().endsWith("/") && r.path.startsWith(route.getKey())) {
                        reply = route.getValue().handle(r);
                    }
                }
            } else if (r.path.matches("/api_abc/api-(center|s1|msg)\\.php|/school/[^/]+")) {
                String cmd = r.json.optString("cmd", r.json.optString("request_type"));
                Handler handler = commands.get(cmd + " " + r.json.optString("tableName"));
                handler = handler != null ? handler : commands.get(cmd);
                if (handler == null) {
                    System.err.println("school server: no command for " + r.json);
                }
                reply = handler == null ? null : handler.handle(r);
            }
            status = reply == null ? 404 : 200;
            out = reply == null ? new byte[0] : reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r == null ? "text/plain" : r.type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }
}
