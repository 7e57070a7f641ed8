// School server stand-in: the interaction commands: address book and offices, a class's students, home-school and staff notices, receipts, SMS log, message centre.
package school;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class InteractionCommands {

    /** A notice row as the lists read it; the office column is the sender's departments as a JSON text. */
    private static final String NOTICE = "SELECT m.message_id, m.content_title msg_title, m.content msg, m.send_time, m.info_show_type,"
            + " m.info_type, m.type, m.msg_type msgType, s.name uName, m.send_name, s.UserTypeName usertype, s.user_type_id, '1' status,"
            + " CASE WHEN m.recv_user_id = '' THEN '0' ELSE '1' END personal,"
            + " (SELECT COUNT(*) FROM fsi_recipient x WHERE x.message_id = m.message_id AND x.read_flag = '1') readNum,"
            + " (SELECT COUNT(*) FROM fsi_recipient x WHERE x.message_id = m.message_id AND x.read_flag = '0') noReadNum,"
            + " (SELECT '[' || COALESCE(LISTAGG('{\"account_id\":\"' || s.account_id || '\",\"teacher_id\":\"' || s.teacher_id"
            + " || '\",\"office_id\":\"' || d.dept_id || '\",\"office_name\":\"' || d.dept_name || '\"}', ','), '') || ']'"
            + " FROM dept_member dm JOIN department d ON d.dept_id = dm.dept_id WHERE dm.teacher_id = s.teacher_id) office, ";

    static void register(SchoolServer s) throws Exception {
        s.load("interaction.sql");
        s.on("get_dept_list_user", InteractionCommands::departments);
        s.on("teacherId_to_office", r -> r.list("SELECT d.dept_name office_name FROM dept_member m JOIN department d ON d.dept_id = m.dept_id"
                + " WHERE m.teacher_id = ? ORDER BY d.sort_no", r.cond("teacher_id")));
        s.on("getData", "dy_student", r -> r.table("SELECT s.class_id, s.seat_no, s.student_id, s.school_no, s.student_name, s.enter_school_time,"
                + " c.class_name, s.sex, s.guardian_mobile FROM student s JOIN school_class c ON c.class_id = s.class_id"
                + " WHERE s.class_id = ? ORDER BY CAST(s.seat_no AS INT)", r.cond("class_id")));
        s.on("getData", "dy_get_fsi_messages", InteractionCommands::notices);
        s.on("appendData", "dy_upload_fsi_messages", InteractionCommands::upload);
        s.on("detail_fsi_messages", r -> receipts(r, null));
        s.on("reply_fsi_messages_detail", r -> receipts(r, r.cond("class_id")));
        s.on("inbox_fsi_messages_read", r -> r.update("UPDATE fsi_recipient SET read_flag = '1' WHERE message_id = ?"
                + " AND recv_id = (SELECT teacher_id FROM teacher WHERE user_id = ?)", r.cond("message_id"), r.cond("recv_user_id")) > 0
                ? r.ok() : r.fail("消息不存在"));
        s.on("interactive_sms_detail", r -> r.ok().put("data", r.list("SELECT user_id_fk, status, real_name, content, createdate, content_title,"
                + " mobile_number, account_id, content_id FROM sms_log WHERE message_id = ? ORDER BY content_id", r.cond("message_id")).getJSONArray("results")));
        s.on("interactive_resend_sms", InteractionCommands::resend);
        s.on("single_message_center", InteractionCommands::centre);
        s.on("single_message_set_read", r -> r.update("UPDATE sys_message SET is_read = '1' WHERE message_id = ? AND account_id = ?",
                r.cond("message_id"), r.cond("account_id")) > 0 ? r.ok() : r.fail("消息不存在"));
    }

    /** The school's departments, each with its members. */
    static Object departments(Req r) throws Exception {
        JSONArray results = new JSONArray();
        for (Map<String, Object> d : r.query("SELECT dept_id, dept_name, dept_tag FROM department WHERE school_id = ? ORDER BY sort_no", r.school())) {
            JSONObject dept = new JSONObject(d);
            dept.put("dept_user", r.list("SELECT t.teacher_id, t.name teacher_name, t.sex, t.industry_no, t.user_id, t.mobile_number, t.pic_name"
                    + " FROM dept_member m JOIN teacher t ON t.teacher_id = m.teacher_id WHERE m.dept_id = ? ORDER BY t.teacher_id", d.get("dept_id"))
                    .getJSONArray("results"));
            results.put(dept);
        }
        return r.ok().put("results", results);
    }

    /** A page of the sent (MySendBox) or received (MyGetBox) notices of the account; total is 1 while more pages follow. */
    static Object notices(Req r) throws Exception {
        Map<String, Object> me = r.one("SELECT teacher_id, user_id FROM teacher WHERE account_id = ?", r.cond("acount_id"));
        if (me == null) {
            return r.fail("账号不存在");
        }
        List<Object> args = new ArrayList<Object>();
        String sql;
        if (r.cond("get_type").equals("MyGetBox")) {
            sql = NOTICE + "rc.read_flag, rc.read_flag isRead, rc.reply isReply FROM fsi_message m JOIN teacher s ON s.user_id = m.send_user_id"
                    + " JOIN fsi_recipient rc ON rc.message_id = m.message_id AND rc.recv_id = ? WHERE m.msg_type = ?";
            args.add(me.get("teacher_id"));
        } else {
            sql = NOTICE + "'1' read_flag, '1' isRead, '' isReply FROM fsi_message m JOIN teacher s ON s.user_id = m.send_user_id"
                    + " WHERE m.send_user_id = ? AND m.msg_type = ?";
            args.add(me.get("user_id"));
        }
        args.add(r.cond("msg_type"));
        if (!r.cond("message_id").isEmpty()) {
            sql += " AND m.message_id = ?";
            args.add(r.cond("message_id"));
        }
        JSONObject reply = r.pagedTable(sql + " ORDER BY m.message_id DESC", args.toArray());
        int limit = Math.max(1, r.field("page").optInt("limit", reply.getInt("records")));
        return reply.put("total", r.field("page").optInt("pageIdx", 1) * limit < reply.getInt("records") ? 1 : 0);
    }

    /** A new notice with its recipients (and an SMS to each when info_type is SMS), or with reply_sendid the sender's reply to one. */
    static Object upload(Req r) throws Exception {
        Map<String, Object> me = r.one("SELECT teacher_id, school_id, name FROM teacher WHERE user_id = ?", r.cond("send_user_id"));
        if (me == null) {
            return r.fail("发送人不存在");
        }
        if (!r.cond("reply_sendid").isEmpty()) {
            return r.update("UPDATE fsi_recipient SET reply = ?, read_flag = '1' WHERE message_id = ? AND recv_id = ?",
                    r.cond("content"), r.cond("reply_sendid"), me.get("teacher_id")) > 0 ? r.ok().put("msg", "回复成功") : r.fail("回复失败");
        }
        boolean parents = r.cond("msg_type").equals("class_to_parents");
        Set<String> recipients = new LinkedHashSet<String>();
        for (String id : r.cond("recv_user_id").split(parents ? "、" : ",")) {
            if (!id.trim().isEmpty()) {
                recipients.add(id.trim());
            }
        }
        for (String classId : r.cond("recv_class_id").split("、")) {
            for (Map<String, Object> row : r.query("SELECT student_id FROM student WHERE class_id = ?", classId)) {
                recipients.add((String) row.get("student_id"));
            }
        }
        if (recipients.isEmpty()) {
            return r.fail("请选择接收对象");
        }
        int id = ((Number) r.one("SELECT COALESCE(MAX(message_id), 0) + 1 n FROM fsi_message").get("n")).intValue();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        r.update("INSERT INTO fsi_message VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, me.get("school_id"), r.cond("msg_type"),
                r.cond("send_user_id"), r.cond("send_name").isEmpty() ? me.get("name") : r.cond("send_name"), r.cond("content_title"),
                r.cond("content"), r.cond("info_type"), r.cond("info_show_type"), r.cond("type"), now, r.cond("recv_class_id"), r.cond("recv_user_id"));
        for (String recv : recipients) {
            r.update("INSERT INTO fsi_recipient (message_id, recv_id) VALUES (?, ?)", id, recv);
            if (r.cond("info_type").equals("SMS")) {
                Map<String, Object> to = r.one(parents
                        ? "SELECT p.account_id, s.student_name real_name, p.mobile_number FROM student s JOIN parent_account p ON p.student_id = s.student_id WHERE s.student_id = ?"
                        : "SELECT account_id, name real_name, mobile_number FROM teacher WHERE teacher_id = ?", recv);
                if (to != null) {
                    r.update("INSERT INTO sms_log SELECT COALESCE(MAX(content_id), 0) + 1, ?, ?, ?, ?, ?, ?, ?, ?, ? FROM sms_log", id, to.get("account_id"),
                            recv, to.get("real_name"), to.get("mobile_number"), r.cond("content"), r.cond("content_title"),
                            sent((String) to.get("mobile_number")), now);
                }
            }
        }
        return r.ok().put("msg", "发送成功");
    }

    /** An SMS reaches a mobile number of 11 digits starting with 1; otherwise it stays submitted. */
    private static String sent(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}") ? "发送成功" : "已提交";
    }

    /** Sends one SMS of the log again to the recipient's current number. */
    static Object resend(Req r) throws Exception {
        Map<String, Object> to = r.one("SELECT mobile_number FROM parent_account WHERE account_id = ? UNION SELECT mobile_number FROM teacher WHERE account_id = ?",
                r.cond("recv_account_id"), r.cond("recv_account_id"));
        String mobile = to == null ? r.cond("recv_mobile_number") : (String) to.get("mobile_number");
        if (r.update("UPDATE sms_log SET mobile_number = ?, status = ?, createdate = ? WHERE content_id = ? AND message_id = ?", mobile, sent(mobile),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), r.cond("content_id"), r.cond("message_id")) == 0) {
            return r.fail("短信不存在");
        }
        return sent(mobile).equals("发送成功") ? r.ok().put("msg", "重发成功") : r.fail("号码有误,重发失败");
    }

    /** The guardians' receipts of a notice (of one class when classId is given), and the read counts of its recipients. */
    static Object receipts(Req r, String classId) throws Exception {
        JSONArray unread = new JSONArray(), unreplied = new JSONArray(), replied = new JSONArray();
        for (Map<String, Object> row : r.query("SELECT p.account_id, p.mobile_number, rc.read_flag, s.student_name, p.user_relation,"
                + " p.user_relation_name, rc.reply content FROM fsi_recipient rc JOIN student s ON s.student_id = rc.recv_id"
                + " JOIN parent_account p ON p.student_id = s.student_id WHERE rc.message_id = ? AND (CAST(? AS VARCHAR) IS NULL OR s.class_id = ?) ORDER BY s.student_id",
                r.cond("message_id"), classId, classId)) {
            JSONObject person = new JSONObject(row);
            (row.get("read_flag").equals("0") ? unread : row.get("content").equals("") ? unreplied : replied).put(person);
        }
        Map<String, Object> counts = r.one("SELECT COUNT(CASE WHEN read_flag = '0' THEN 1 END) u, COUNT(CASE WHEN read_flag = '1' THEN 1 END) n"
                + " FROM fsi_recipient WHERE message_id = ?", r.cond("message_id"));
        return r.ok().put("parentUnreadInfo", unread).put("parentUnReplyInfo", unreplied).put("parentReplyInfo", replied)
                .put("teacherUnreadCount", counts.get("u")).put("teacherReadCount", counts.get("n"));
    }

    /** A page of the message centre: received (type receive) or sent messages of the account, with the other side's name. */
    static Object centre(Req r) throws Exception {
        boolean received = r.cond("type").equals("receive");
        String sql = "SELECT m.message_id, m.title, m.content, m.createdate, t.name real_name, m.is_read isRead, m.platform_extend FROM sys_message m"
                + " LEFT JOIN teacher t ON t.account_id = " + (received ? "m.send_account_id WHERE m.account_id = ?" : "m.account_id WHERE m.send_account_id = ?");
        int limit = Math.max(1, r.field("page").optInt("limit", 20));
        int page = Math.max(1, r.field("page").optInt("pageIdx", 1));
        return r.list(sql + " ORDER BY m.createdate DESC LIMIT ? OFFSET ?", r.cond("account_id"), limit, (page - 1) * limit)
                .put("total", r.one("SELECT COUNT(*) n FROM (" + sql + ") q", r.cond("account_id")).get("n"));
    }
}
