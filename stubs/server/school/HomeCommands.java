// School server stand-in: the home screen's commands: message log (index of sys_message), module reservation, password change, the APK.
package school;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeCommands {

    static void register(SchoolServer s) throws Exception {
        s.load("home.sql");
        s.on("get_single_message_center_index_module", r -> r.ok().put("result", r.list("SELECT m.module_id, a.module_name"
                + " FROM message_index_module m JOIN app_module a ON a.id = m.module_id ORDER BY m.module_id").getJSONArray("results")));
        s.get("/apk/xzdihere.apk", r -> {
            r.type = "application/vnd.android.package-archive";
            return r.one("SELECT content FROM stored_file WHERE name = 'apk/xzdihere.apk'").get("content");
        });
        s.on("single_message_center_index", HomeCommands::index);
        s.on("del_single_message_center_index", HomeCommands::delete);
        s.on("reservation_module", r -> {
            r.update("INSERT INTO module_reservation (school_id, school_name, teacher_id, telephone, module_id, module_name, demand)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?)", r.cond("school_id"), r.cond("school_name"), r.cond("teacher_id"), r.cond("telephone"),
                    r.cond("module_id"), r.cond("module_name"), r.cond("demand"));
            return r.ok();
        });
        // An admin resets a teacher's password (operate_account_id); a teacher changing their own also sends old_passwd.
        s.on("reset_teacher_account_passwd", r -> r.update("UPDATE teacher SET password = ? WHERE teacher_id = ? AND (? = '' OR password = ?)",
                r.cond("new_passwd"), r.cond("teacher_id"), r.cond("old_passwd"), r.cond("old_passwd")) > 0
                ? r.ok().put("msg", "密码修改成功") : r.fail("原密码错误"));
    }

    /** The account's messages after last_id, oldest first; createdate in epoch seconds, datetime as written. */
    static Object index(Req r) throws Exception {
        JSONArray results = new JSONArray();
        String lastId = r.cond("last_id").isEmpty() ? "0" : r.cond("last_id");
        for (Map<String, Object> row : r.query("SELECT m.message_id, m.title, m.content, m.createdate datetime, t.name real_name, m.is_read isRead,"
                + " m.platform_extend FROM sys_message m LEFT JOIN teacher t ON t.account_id = m.send_account_id"
                + " WHERE m.account_id = ? AND m.message_id > ? ORDER BY m.message_id", r.cond("account_id"), Integer.parseInt(lastId))) {
            row.replaceAll((column, value) -> value == null ? "" : value);
            row.put("createdate", String.valueOf(LocalDateTime.parse((String) row.get("datetime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    .atZone(ZoneId.systemDefault()).toEpochSecond()));
            results.put(new JSONObject(row));
            lastId = String.valueOf(row.get("message_id"));
        }
        return r.ok().put("last_id", lastId).put("results", results);
    }

    /** Deletes one message (message_id) or all of a module's messages (module_id) of the account. */
    static Object delete(Req r) throws Exception {
        int deleted = 0;
        for (Map<String, Object> row : r.query("SELECT message_id, platform_extend FROM sys_message WHERE account_id = ?", r.cond("account_id"))) {
            JSONObject extend = new JSONObject(row.get("platform_extend").toString().isEmpty() ? "{}" : row.get("platform_extend").toString());
            if (row.get("message_id").toString().equals(r.cond("message_id"))
                    || !r.cond("module_id").isEmpty() && r.cond("module_id").equals(extend.optString("module_id"))) {
                deleted += r.update("DELETE FROM sys_message WHERE message_id = ?", row.get("message_id"));
            }
        }
        return deleted > 0 ? r.ok() : r.fail("消息不存在");
    }
}
