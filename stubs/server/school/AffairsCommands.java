// School server stand-in: salary and performance slips, print requests with attachments, campus notices, the school calendar, teaching files.
package school;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AffairsCommands {

    /** A print request as the list shows it: texts for status and submission, the response quality computed against now. */
    static final String PRINT = "SELECT p.*, s.status_text, s.tab, b.submission_text FROM print_request p JOIN print_status s ON s.status = p.status"
            + " LEFT JOIN print_submission b ON b.code = p.file_submission WHERE p.school_id = ?";
    static final String[] PRINT_FIELDS = {"submit_teacher_id", "submit_person", "take_teacher_id", "take_people", "operator_name", "file_type",
            "priority", "expect_take_hours", "applicable_object", "page_number", "print_count", "remark", "file_submission"};

    static void register(SchoolServer s) throws Exception {
        s.load("affairs.sql");
        s.on("get_teacher_salary_record", r -> payRecords(r, "0"));
        s.on("get_teacher_performance_record", r -> payRecords(r, "1"));
        s.on("get_teacher_salary_record_detail", r -> r.list("SELECT data_json, record_name FROM pay_record WHERE kind = '0' AND id = ? AND teacher_id = ?",
                r.cond("id"), r.cond("teacher_id")));
        s.on("get_teacher_performance_record_detail", r -> r.list("SELECT data_json, record_name FROM pay_record WHERE kind = '1' AND id = ? AND teacher_id = ?",
                r.cond("id"), r.cond("teacher_id")));

        s.on("print_auth", r -> r.ok().put("is_manager", manager(r, r.cond("user_id")) ? "1" : "0"));
        s.on("get_file_type", r -> r.list("SELECT type_name, priority FROM print_file_type WHERE school_id = ? ORDER BY sort_no", r.school()));
        s.on("get_file_priority", r -> r.list("SELECT id, priority, expect_take_hours FROM print_priority WHERE school_id = ? ORDER BY id", r.school()));
        s.on("get_print_list", AffairsCommands::prints);
        s.on("add_print", r -> savePrint(r, null));
        s.on("edit_print", r -> savePrint(r, r.cond("print_manage_id")));
        s.on("del_print", r -> {
            r.update("DELETE FROM print_attachment WHERE print_manage_id = ?", r.cond("print_manage_id"));
            return r.update("DELETE FROM print_request WHERE print_manage_id = ? AND status = 0", r.cond("print_manage_id")) == 0
                    ? r.fail("申请已受理,不能删除") : r.ok().put("msg", "删除成功");
        });

        s.on("get_notice", r -> {
            int size = Integer.parseInt(r.cond("show_number"));
            return r.table("SELECT notify_id, send_user_id, msg_title, msg, dept_name, send_time, active_flag, class_id FROM notice WHERE school_id = ?"
                    + " AND active_flag = '1' AND send_time BETWEEN ? AND ? ORDER BY send_time DESC LIMIT ? OFFSET ?", r.school(), r.cond("startTime"),
                    r.cond("endTime"), size, (Integer.parseInt(r.cond("pageNow")) - 1) * size);
        });
        s.on("get_school_calendar", r -> r.table("SELECT week, dates, main_agenda FROM school_calendar WHERE school_id = ? AND school_year = ?"
                + " AND school_term = ? ORDER BY week", r.school(), r.cond("school_year"), r.cond("school_term")));
        s.on("get_teacher_self_file", r -> files(r, "f.account_id = ?", r.cond("account_id")));
        s.on("get_teacher_public_file", r -> files(r, "f.is_public = '1' AND f.attachment_name LIKE ?", "%" + r.cond("file_name") + "%"));
    }

    static boolean manager(Req r, String userId) throws Exception {
        return r.one("SELECT 1 FROM print_manager WHERE user_id = ? AND school_id = ?", userId, r.school()) != null;
    }

    /** One page of a teacher's slips; total is the number of pages. */
    static Object payRecords(Req r, String kind) throws Exception {
        int limit = Integer.parseInt(r.page("limit"));
        String teacher = r.cond("teacher_id");
        List<Map<String, Object>> rows = r.query("SELECT id, record_name, data_json FROM pay_record WHERE kind = ? AND teacher_id = ? ORDER BY id DESC"
                + " LIMIT ? OFFSET ?", kind, teacher, limit, (Integer.parseInt(r.page("pageIdx")) - 1) * limit);
        long count = (Long) r.one("SELECT COUNT(*) n FROM pay_record WHERE kind = ? AND teacher_id = ?", kind, teacher).get("n");
        return r.ok().put("total", String.valueOf((count + limit - 1) / limit)).put("results", new JSONArray(rows));
    }

    /** A manager sees the school's requests, a teacher his own, on the tab asked for; total is the number of pages. */
    static Object prints(Req r) throws Exception {
        String sql = PRINT + " AND s.tab = ? AND (? OR p.submit_teacher_id = (SELECT teacher_id FROM teacher WHERE user_id = ? AND school_id = p.school_id))";
        Object[] args = {r.school(), r.cond("status"), manager(r, r.cond("user_id")), r.cond("user_id")};
        int limit = Integer.parseInt(r.page("limit"));
        JSONArray results = new JSONArray();
        for (Map<String, Object> row : r.query(sql + " ORDER BY p.print_manage_id DESC LIMIT ? OFFSET ?",
                append(append(args, limit), (Integer.parseInt(r.page("pageIdx")) - 1) * limit))) {
            JSONArray files = new JSONArray();
            for (Map<String, Object> f : r.query("SELECT url FROM print_attachment WHERE print_manage_id = ?", row.get("print_manage_id"))) {
                files.put(f.get("url"));
            }
            results.put(new JSONObject().put("print_manage_id", String.valueOf(row.get("print_manage_id"))).put("file_type", row.get("file_type"))
                    .put("priority", row.get("priority")).put("applicable_object", row.get("applicable_object")).put("page_number", row.get("page_number"))
                    .put("print_count", row.get("print_count")).put("remark", row.get("remark")).put("file_submission", row.get("submission_text"))
                    .put("status", row.get("status_text")).put("submit_person", row.get("submit_person")).put("response_quality", quality(row))
                    .put("expect_take_time", row.get("expect_take_time")).put("submit_teacher_id", row.get("submit_teacher_id")).put("ATTACHMENT_File", files));
        }
        long count = (Long) r.one("SELECT COUNT(*) n FROM (" + sql + ") q", args).get("n");
        return r.ok().put("total", (count + limit - 1) / limit).put("results", results);
    }

    /** Done before or after the expected time; not done and late; else the time left. */
    static String quality(Map<String, Object> row) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long expect = format.parse((String) row.get("expect_take_time")).getTime();
        if (row.get("finish_time") != null) {
            return format.parse((String) row.get("finish_time")).getTime() <= expect ? "提前完成" : "逾期完成";
        }
        long left = (expect - System.currentTimeMillis()) / 60000;
        return left < 0 || (Integer) row.get("status") == 4 ? "尚未完成" : left / 60 + "小时" + left % 60 + "分";
    }

    /** A new request, or a change to one not yet taken; uploaded files replace its attachments, a submission without them drops them. */
    static Object savePrint(Req r, String id) throws Exception {
        String time = r.cond("expect_take_time");
        time = time.length() == 16 ? time + ":00" : time;
        Object[] values = new Object[PRINT_FIELDS.length + 2];
        for (int i = 0; i < PRINT_FIELDS.length; i++) {
            values[i] = r.cond(PRINT_FIELDS[i]);
        }
        values[PRINT_FIELDS.length] = time;
        if (id == null) {
            values[PRINT_FIELDS.length + 1] = r.school();
            r.update("INSERT INTO print_request (" + String.join(", ", PRINT_FIELDS) + ", expect_take_time, school_id, create_time)"
                    + " VALUES (" + "?, ".repeat(PRINT_FIELDS.length + 2) + "?)", append(values, now()));
            id = String.valueOf(r.one("SELECT MAX(print_manage_id) id FROM print_request").get("id"));
        } else {
            values[PRINT_FIELDS.length + 1] = id;
            if (r.update("UPDATE print_request SET " + String.join(" = ?, ", PRINT_FIELDS) + " = ?, expect_take_time = ? WHERE print_manage_id = ? AND status = 0",
                    values) == 0) {
                return r.fail("申请已受理,不能修改");
            }
            r.update("DELETE FROM print_attachment WHERE print_manage_id = ?", id);
        }
        for (String url : r.storeFiles()) {
            r.update("INSERT INTO print_attachment (print_manage_id, url) VALUES (?, ?)", Integer.parseInt(id), url);
        }
        return r.ok().put("msg", r.cond("print_manage_id").isEmpty() ? "申请成功" : "修改成功");
    }

    static Object[] append(Object[] values, Object last) {
        Object[] all = java.util.Arrays.copyOf(values, values.length + 1);
        all[values.length] = last;
        return all;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One page (pageNumber rows, pageNow from 1) of teaching files, with the uploader's name. */
    static Object files(Req r, String where, String value) throws Exception {
        int size = Integer.parseInt(r.cond("pageNumber"));
        return r.table("SELECT f.attachment_id ATTACHMENT_ID, f.attachment_name ATTACHMENT_NAME, f.file_types File_Types, f.createdata, t.name real_name"
                + " FROM teach_file f LEFT JOIN teacher t ON t.account_id = f.account_id WHERE f.school_id = ? AND " + where
                + " ORDER BY f.createdata DESC LIMIT ? OFFSET ?", r.school(), value, size, (Integer.parseInt(r.cond("pageNow")) - 1) * size);
    }
}
