// School server stand-in: the meeting commands (lists, create/edit/cancel, details, replies, sign-in, SMS, attachments).
package school;

import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class MeetingCommands {

    /** The meeting row in the columns the app reads (the people lists as JSON array text). */
    static final String COLUMNS = "SELECT m.meeting_list_id, m.name, FORMATDATETIME(m.begin_time, 'yyyy-MM-dd') meeting_date,"
            + " FORMATDATETIME(m.begin_time, 'yyyy-MM-dd HH:mm:ss') beginTime, FORMATDATETIME(m.end_time, 'yyyy-MM-dd HH:mm:ss') endTime,"
            + " m.content, '0' vote_status, CASE WHEN m.cancelled THEN '3' WHEN CURRENT_TIMESTAMP < m.begin_time THEN '0'"
            + " WHEN CURRENT_TIMESTAMP <= m.end_time THEN '1' ELSE '2' END meeting_status, m.operator, '' qr_code,"
            + " CAST(m.sign_begin AS VARCHAR) sign_beginTime, CAST(m.sign_end AS VARCHAR) sign_endTime,"
            + " FORMATDATETIME(m.create_time, 'yyyy-MM-dd HH:mm:ss') create_time, m.meeting_place, '1' active_flag, o.name operator_name,"
            + " (SELECT CAST(COALESCE(JSON_ARRAYAGG(JSON_OBJECT('user_id': t.user_id, 'teacher_name': t.name)), JSON '[]') AS VARCHAR)"
            + "  FROM meeting_recorder x JOIN teacher t ON t.user_id = x.user_id WHERE x.meeting_list_id = m.meeting_list_id) recorders,"
            + " (SELECT CAST(COALESCE(JSON_ARRAYAGG(JSON_OBJECT('dept_id': x.dept_id, 'dept_name': d.dept_name)), JSON '[]') AS VARCHAR)"
            + "  FROM meeting_dept x JOIN department d ON d.dept_id = x.dept_id WHERE x.meeting_list_id = m.meeting_list_id) dept,"
            + " (SELECT CAST(COALESCE(JSON_ARRAYAGG(JSON_OBJECT('user_id': t.user_id, 'teacher_name': t.name)), JSON '[]') AS VARCHAR)"
            + "  FROM meeting_point x JOIN teacher t ON t.user_id = x.user_id WHERE x.meeting_list_id = m.meeting_list_id) points,"
            + " m.is_sms, c.cate_name meeting_category, m.meeting_category_id"
            + " FROM meeting m LEFT JOIN teacher o ON o.user_id = m.operator AND o.school_id = m.school_id"
            + " LEFT JOIN meeting_category c ON c.id = m.meeting_category_id";

    static final String INVOLVED = "(m.operator = ? OR EXISTS (SELECT 1 FROM meeting_recorder x WHERE x.meeting_list_id = m.meeting_list_id AND x.user_id = ?)"
            + " OR EXISTS (SELECT 1 FROM meeting_people x WHERE x.meeting_list_id = m.meeting_list_id AND x.user_id = ?))";

    static void register(SchoolServer s) throws Exception {
        s.load("meeting.sql");
        s.on("get_teacher_meeting", MeetingCommands::list);
        s.on("get_teacher_meeting_list_detail", r -> meetings(r, r.table(COLUMNS + " WHERE m.meeting_list_id = ? AND m.school_id = ?", r.cond("id"), r.school())));
        s.on("get_teacher_meeting_category", r -> r.table("SELECT cate_name, id FROM meeting_category WHERE school_id = ? ORDER BY id", r.school()));
        s.on("add_meeting", r -> save(r, null));
        s.on("edit_meeting", r -> save(r, r.cond("meeting_list_id")));
        s.on("edit_meeting_signTime", r -> {
            if (!organiser(r, r.cond("meeting_list_id"))) {
                return r.fail("无权修改该会议");
            }
            r.update("UPDATE meeting SET sign_end = ? WHERE meeting_list_id = ?", time(r.cond("sign_endTime")), r.cond("meeting_list_id"));
            return r.ok().put("msg", "签到结束时间已修改");
        });
        s.on("meeting_cancel", r -> {
            if (!organiser(r, r.cond("meeting_list_id"))) {
                return r.fail("无权取消该会议");
            }
            r.update("UPDATE meeting SET cancelled = TRUE WHERE meeting_list_id = ?", r.cond("meeting_list_id"));
            return r.ok().put("msg", "会议已取消");
        });
        s.on("read_meeting_info", r -> r.update("UPDATE meeting_people SET is_read = TRUE WHERE meeting_list_id = ? AND user_id = ?",
                r.cond("meeting_list_id"), r.cond("user_id")) > 0 ? r.ok() : r.fail("不是参会人员"));
        s.on("meeting_reply", r -> r.update("UPDATE meeting_people SET repmsg = ? WHERE meeting_list_id = ? AND user_id = ?",
                r.cond("repmsg"), r.cond("meeting_list_id"), r.cond("user_id")) > 0 ? r.ok().put("msg", "回执成功") : r.fail("不是参会人员"));
        s.on("get_meeting_info", r -> r.table("SELECT COALESCE(repmsg, '') repmsg FROM meeting_people WHERE meeting_list_id = ? AND user_id = ?",
                r.cond("meeting_list_id"), r.cond("user_id")));
        s.on("meeting_Statistic", MeetingCommands::statistic);
        s.on("meeting_replay_detail", MeetingCommands::replies);
        s.on("get_meeting_people", r -> r.table(PEOPLE + " WHERE p.meeting_list_id = ? ORDER BY t.teacher_id", r.cond("meeting_list_id")));
        s.on("meeting_sign", r -> {
            if (!organiser(r, r.cond("meeting_list_id"))) {
                return r.fail("无权签到");
            }
            String status = r.cond("sign_in_status");
            return r.update("UPDATE meeting_people SET sign_in_status = ?, sign_in_date = CASE WHEN ? IN ('1', '2') THEN CURRENT_TIMESTAMP END"
                    + " WHERE meeting_list_id = ? AND user_id = ?", status, status, r.cond("meeting_list_id"), r.cond("user_id")) > 0
                    ? r.ok().put("msg", "签到状态已修改") : r.fail("不是参会人员");
        });
        s.on("get_serverTime", r -> r.ok().put("results", System.currentTimeMillis() / 1000));
        s.on("create_scan_qrcode", MeetingCommands::codes);
        s.on("meeting_sign_qr", MeetingCommands::signByCode);
        s.on("get_meeting_sms_status", r -> {
            JSONArray data = new JSONArray();
            for (Map<String, Object> p : r.query("SELECT t.name real_name, t.account_id, p.sms_status status FROM meeting_people p"
                    + " JOIN teacher t ON t.user_id = p.user_id WHERE p.meeting_list_id = ? AND p.sms_status IS NOT NULL ORDER BY t.teacher_id", r.cond("meeting_list_id"))) {
                data.put(new JSONObject(p));
            }
            return r.ok().put("data", data);
        });
        s.on("resend_meeting_sms", r -> r.update("UPDATE meeting_people p SET sms_status = " + SMS + " WHERE p.meeting_list_id = ?"
                + " AND p.user_id IN (SELECT user_id FROM teacher WHERE account_id = ?)", r.cond("meeting_list_id"), r.cond("recv_account_id")) > 0
                ? r.ok() : r.fail("不是参会人员"));
        s.on("upload_meeting_attachment", MeetingCommands::upload);
        s.on("get_meeting_attachment", r -> {
            JSONArray data = new JSONArray();
            for (Map<String, Object> a : r.query("SELECT file_name, file_path, attachment_id, meeting_list_id, '' introduce, upload_user,"
                    + " FORMATDATETIME(insert_time, 'yyyy-MM-dd HH:mm:ss') insert_time, attachment_size, upload_type attachment_type,"
                    + " FORMATDATETIME(insert_time, 'yyyy-MM-dd HH:mm:ss') update_time, '1' active_flag FROM meeting_attachment"
                    + " WHERE meeting_list_id = ? AND upload_type = ? ORDER BY attachment_id", r.cond("meeting_list_id"), r.cond("upload_type"))) {
                data.put(new JSONObject(a));
            }
            return r.ok().put("data", data);
        });
        // an id that is empty or not a number names no attachment
        s.on("del_meeting_attachment", r -> r.cond("attachment_id").matches("\\d+") && r.update("DELETE FROM meeting_attachment a WHERE attachment_id = ? AND (upload_user = ?"
                + " OR EXISTS (SELECT 1 FROM meeting m WHERE m.meeting_list_id = a.meeting_list_id AND m.operator = ?)"
                + " OR EXISTS (SELECT 1 FROM meeting_recorder x WHERE x.meeting_list_id = a.meeting_list_id AND x.user_id = ?))",
                r.cond("attachment_id"), r.cond("user_id"), r.cond("user_id"), r.cond("user_id")) > 0 ? r.ok().put("msg", "删除成功") : r.fail("附件不存在"));
    }

    static final String PEOPLE = "SELECT p.user_id, COALESCE(FORMATDATETIME(p.sign_in_date, 'yyyy-MM-dd HH:mm:ss'), '') sign_in_date,"
            + " COALESCE(t.mobile_number, '') mobile_number, t.name teacher_name, t.teacher_id, p.sign_in_status"
            + " FROM meeting_people p JOIN teacher t ON t.user_id = p.user_id";

    /** An SMS to a person with a mobile number goes out; one without fails. */
    static final String SMS = "(SELECT CASE WHEN COALESCE(t.mobile_number, '') = '' THEN '发送失败' ELSE '发送成功' END FROM teacher t WHERE t.user_id = p.user_id)";

    /** user_type "operator": called by the teacher; "recorder": recorded by; otherwise every meeting the teacher is in. */
    static Object list(Req r) throws Exception {
        String user = r.cond("operator");
        String type = r.cond("user_type");
        if (type.equals("operator")) {
            return meetings(r, r.table(COLUMNS + " WHERE m.school_id = ? AND m.operator = ? ORDER BY m.begin_time DESC", r.school(), user));
        }
        if (type.equals("recorder")) {
            return meetings(r, r.table(COLUMNS + " WHERE m.school_id = ? AND EXISTS (SELECT 1 FROM meeting_recorder x WHERE x.meeting_list_id = m.meeting_list_id"
                    + " AND x.user_id = ?) ORDER BY m.begin_time DESC", r.school(), user));
        }
        return meetings(r, r.table(COLUMNS + " WHERE m.school_id = ? AND " + INVOLVED + " ORDER BY m.begin_time DESC", r.school(), user, user, user));
    }

    /** The meeting screens read record_count as text. */
    static JSONObject meetings(Req r, JSONObject table) throws Exception {
        JSONObject results = table.getJSONObject("results");
        return table.put("results", results.put("record_count", String.valueOf(results.get("record_count"))));
    }

    /** The signed-in teacher calls the meeting or records it. */
    static boolean organiser(Req r, String meetingId) throws Exception {
        String user = r.user("user_id");
        return r.one("SELECT 1 FROM meeting m WHERE m.meeting_list_id = ? AND (m.operator = ? OR EXISTS (SELECT 1 FROM meeting_recorder x"
                + " WHERE x.meeting_list_id = m.meeting_list_id AND x.user_id = ?))", meetingId, user, user) != null;
    }

    static Timestamp timestamp(String text) {
        return Timestamp.valueOf(text.length() == 16 ? text + ":00" : text);
    }

    static Time time(String text) {
        return Time.valueOf(text.trim().length() == 5 ? text.trim() + ":00" : text.trim());
    }

    static List<String> ids(String list) {
        List<String> ids = new ArrayList<String>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** add_meeting (id null) and edit_meeting: the meeting, its recorders, people and departments, then who attends. */
    static Object save(Req r, String id) throws Exception {
        if (id != null && !organiser(r, id)) {
            return r.fail("无权修改该会议");
        }
        Timestamp begin = timestamp(r.cond("beginTime"));
        Timestamp end = timestamp(r.cond("endTime"));
        if (!end.after(begin)) {
            return r.fail("会议结束时间必须大于开始时间");
        }
        String category = r.cond("meeting_category_id");
        Object[] values = {r.cond("name"), r.cond("content"), begin, end, time(r.cond("sign_beginTime")), time(r.cond("sign_endTime")),
                r.cond("meeting_place"), r.cond("operator_to_meeting"), r.cond("recorder_to_meeting"), r.cond("is_sms")};
        if (id == null) {
            List<Object> row = new ArrayList<Object>(Arrays.asList(values));
            row.add(category.isEmpty() ? null : category);
            row.add(r.school());
            row.add(r.cond("operator"));
            r.update("INSERT INTO meeting (name, content, begin_time, end_time, sign_begin, sign_end, meeting_place, operator_to_meeting,"
                    + " recorder_to_meeting, is_sms, meeting_category_id, school_id, operator) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row.toArray());
            id = String.valueOf(r.one("SELECT MAX(meeting_list_id) id FROM meeting").get("id"));
        } else {
            List<Object> row = new ArrayList<Object>(Arrays.asList(values));
            row.add(id);
            r.update("UPDATE meeting SET name = ?, content = ?, begin_time = ?, end_time = ?, sign_begin = ?, sign_end = ?, meeting_place = ?,"
                    + " operator_to_meeting = ?, recorder_to_meeting = ?, is_sms = ? WHERE meeting_list_id = ?", row.toArray());
        }
        for (String table : new String[] {"meeting_recorder", "meeting_point", "meeting_dept"}) {
            r.update("DELETE FROM " + table + " WHERE meeting_list_id = ?", id);
        }
        for (String user : ids(r.cond("recorder_user_id"))) {
            r.update("INSERT INTO meeting_recorder VALUES (?, ?)", id, user);
        }
        for (String user : ids(r.cond("meeting_user_id"))) {
            r.update("INSERT INTO meeting_point VALUES (?, ?)", id, user);
        }
        for (String dept : ids(r.cond("dept_id"))) {
            r.update("INSERT INTO meeting_dept VALUES (?, ?)", id, dept);
        }
        attendees(r, id);
        return r.ok().put("msg", "会议已保存").put("meeting_list_id", id);
    }

    /** Who attends: the chosen people and departments' members, the operator and the recorders when they attend; their sign-in state is kept. */
    static void attendees(Req r, String id) throws Exception {
        Map<String, Object> m = r.one("SELECT operator, operator_to_meeting, recorder_to_meeting, is_sms FROM meeting WHERE meeting_list_id = ?", id);
        Set<String> people = new LinkedHashSet<String>();
        for (Map<String, Object> p : r.query("SELECT user_id FROM meeting_point WHERE meeting_list_id = ? UNION ALL SELECT t.user_id FROM meeting_dept x"
                + " JOIN dept_member d ON d.dept_id = x.dept_id JOIN teacher t ON t.teacher_id = d.teacher_id WHERE x.meeting_list_id = ?", id, id)) {
            people.add((String) p.get("user_id"));
        }
        if ("1".equals(m.get("operator_to_meeting"))) {
            people.add((String) m.get("operator"));
        }
        if ("1".equals(m.get("recorder_to_meeting"))) {
            for (Map<String, Object> p : r.query("SELECT user_id FROM meeting_recorder WHERE meeting_list_id = ?", id)) {
                people.add((String) p.get("user_id"));
            }
        }
        r.update("DELETE FROM meeting_people WHERE meeting_list_id = ? AND user_id NOT IN (SELECT * FROM TABLE(x VARCHAR = ?))", id, people.toArray());
        for (String user : people) {
            r.update("INSERT INTO meeting_people (meeting_list_id, user_id) SELECT ?, ?"
                    + " WHERE NOT EXISTS (SELECT 1 FROM meeting_people WHERE meeting_list_id = ? AND user_id = ?)", id, user, id, user);
        }
        r.update("UPDATE meeting_people p SET sms_status = CASE WHEN ? = '1' THEN COALESCE(sms_status, " + SMS + ") END WHERE meeting_list_id = ?",
                m.get("is_sms"), id);
    }

    static Object statistic(Req r) throws Exception {
        String id = r.cond("meeting_list_id");
        Map<String, Object> c = r.one("SELECT COUNT(*) n, COUNT(CASE WHEN is_read THEN 1 END) readed, COUNT(CASE WHEN sign_in_status IN ('1', '2') THEN 1 END) signed,"
                + " COUNT(CASE WHEN sms_status = '发送成功' THEN 1 END) success, COUNT(CASE WHEN sms_status = '等待回执' THEN 1 END) sending,"
                + " COUNT(CASE WHEN sms_status = '发送失败' THEN 1 END) falses FROM meeting_people WHERE meeting_list_id = ?", id);
        long n = ((Number) c.get("n")).longValue();
        long readed = ((Number) c.get("readed")).longValue();
        long signed = ((Number) c.get("signed")).longValue();
        boolean sms = "1".equals(r.one("SELECT is_sms FROM meeting WHERE meeting_list_id = ?", id).get("is_sms"));
        return r.ok().put("read", new JSONObject().put("readed", String.valueOf(readed)).put("no_read", String.valueOf(n - readed)))
                .put("sign", new JSONObject().put("signed", String.valueOf(signed)).put("no_sign", String.valueOf(n - signed)).put("count", String.valueOf(n)))
                .put("sms", new JSONObject().put("success", sms ? String.valueOf(c.get("success")) : "")
                        .put("sending", sms ? String.valueOf(c.get("sending")) : "").put("falses", sms ? String.valueOf(c.get("falses")) : ""));
    }

    /** Unread, read without reply, replied. */
    static Object replies(Req r) throws Exception {
        String people = PEOPLE.replace(" FROM", ", COALESCE(p.repmsg, '') repmsg FROM") + " WHERE p.meeting_list_id = ? AND ";
        String id = r.cond("meeting_list_id");
        return r.ok().put("no_read", group(r.query(people + "NOT p.is_read ORDER BY t.teacher_id", id)))
                .put("no_replay", group(r.query(people + "p.is_read AND p.repmsg IS NULL ORDER BY t.teacher_id", id)))
                .put("replay", group(r.query(people + "p.repmsg IS NOT NULL ORDER BY t.teacher_id", id)));
    }

    static JSONObject group(List<Map<String, Object>> rows) throws Exception {
        JSONArray info = new JSONArray();
        for (Map<String, Object> row : rows) {
            info.put(new JSONObject(row));
        }
        return new JSONObject().put("count", String.valueOf(rows.size())).put("info", info);
    }

    /** A fresh set of codes for the organiser's sign-in screen: "mb=<meeting>&json=<token>&flag=meeting", comma-joined in ["..."]. */
    static Object codes(Req r) throws Exception {
        String id = r.cond("meeting_list_id");
        if (!organiser(r, id)) {
            return r.fail("无权生成签到码");
        }
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            String token = UUID.randomUUID().toString().replace("-", "");
            r.update("INSERT INTO meeting_qrcode (token, meeting_list_id) VALUES (?, ?)", token, id);
            codes.add("mb=" + id + "&json=" + token + "&flag=meeting");
        }
        return r.ok().put("strs", "[\"" + String.join(",", codes) + "\"]");
    }

    /** A scanned code signs the teacher in: on time within the sign-in window, late after it until the meeting ends. */
    static Object signByCode(Req r) throws Exception {
        String id = r.cond("mb");
        if (r.one("SELECT 1 FROM meeting_qrcode WHERE token = ? AND meeting_list_id = ?", r.cond("json"), id) == null) {
            return r.fail("无效的二维码");
        }
        Map<String, Object> m = r.one("SELECT m.cancelled, m.begin_time, m.end_time, m.sign_begin, m.sign_end, p.sign_in_status FROM meeting m"
                + " JOIN meeting_people p ON p.meeting_list_id = m.meeting_list_id WHERE m.meeting_list_id = ? AND p.user_id = ?", id, r.cond("user_id"));
        if (m == null) {
            return r.fail("您不是本次会议的参会人员");
        }
        if (!"0".equals(m.get("sign_in_status"))) {
            return r.ok().put("msg", "已签到");
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime day = ((Timestamp) m.get("begin_time")).toLocalDateTime().toLocalDate().atStartOfDay();
        LocalDateTime signBegin = day.plusSeconds(((Time) m.get("sign_begin")).toLocalTime().toSecondOfDay());
        LocalDateTime signEnd = day.plusSeconds(((Time) m.get("sign_end")).toLocalTime().toSecondOfDay());
        String status = now.isBefore(signBegin) || Boolean.TRUE.equals(m.get("cancelled")) ? null
                : !now.isAfter(signEnd) ? "1" : !now.isAfter(((Timestamp) m.get("end_time")).toLocalDateTime()) ? "2" : null;
        if (status == null) {
            return r.fail("不在签到时间内");
        }
        r.update("UPDATE meeting_people SET sign_in_status = ?, sign_in_date = CURRENT_TIMESTAMP WHERE meeting_list_id = ? AND user_id = ?",
                status, id, r.cond("user_id"));
        return r.ok().put("msg", "签到成功");
    }

    static Object upload(Req r) throws Exception {
        String id = r.cond("meeting_list_id");
        List<String> urls = r.storeFiles();
        JSONArray done = new JSONArray();
        int i = 0;
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String name = r.fileNames.get(f.getKey());
            r.update("INSERT INTO meeting_attachment (meeting_list_id, upload_type, file_name, file_path, upload_user, attachment_size) VALUES (?, ?, ?, ?, ?, ?)",
                    id, r.cond("upload_type"), name, urls.get(i++), r.cond("upload_user"), f.getValue().length);
            done.put(new JSONObject().put("file_name", name).put("attachment_id", String.valueOf(r.one("SELECT MAX(attachment_id) id FROM meeting_attachment").get("id"))));
        }
        return done.length() == 0 ? r.fail("没有上传的文件") : r.ok().put("msg", "上传成功").put("successed", done);
    }
}
