// School server stand-in: the commands of staff information (records, pick lists, filters, photos, accounts) and staff attendance.
package school;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class StaffCommands {

    /** One record per teacher, rule and day: 1 when every status is normal, 1 with any leave, else counts per status. */
    private static final String TOTALS = "CASE WHEN MAX(a.sign_in) = '11' AND MIN(a.sign_in) = '11' AND MAX(a.sign_out) = '21' AND MIN(a.sign_out) = '21'"
            + " THEN 1 ELSE 0 END zhengchang, CASE WHEN SUM(CASE WHEN a.sign_in = '12' OR a.sign_out = '22' THEN 1 ELSE 0 END) > 0 THEN 1 ELSE 0 END qingjia,"
            + " SUM(CASE WHEN a.sign_in = '13' THEN 1 ELSE 0 END) chidao, SUM(CASE WHEN a.sign_out = '24' THEN 1 ELSE 0 END) zaotui,"
            + " SUM(CASE WHEN a.sign_in = '15' THEN 1 ELSE 0 END) weiqiandao, SUM(CASE WHEN a.sign_out = '26' THEN 1 ELSE 0 END) weiqiantui";
    private static final String RECORDS = " FROM attend_record a JOIN attend_period p ON p.rule_period_detail_id = a.rule_period_detail_id"
            + " JOIN attend_rule ru ON ru.rule_id = p.rule_id JOIN teacher t ON t.user_id = a.user_id";
    /** The fields of a staff record that teacher_field holds (unset ones are sent empty). */
    private static final String[] FIELDS = ("used_name political_status health birth_day birth_place country idcard_type IDCard nation home_addr"
            + " marital_status enter_school_time work_time position_status staff_source staff_type is_compilation human_form sign_contract_status"
            + " is_graduation_full_time is_received_special_training is_special_certificate ability_technology_status is_free_normal_student"
            + " is_basic_service basic_service_begin basic_service_end is_special_teacher is_backbone_county is_mental_health_teacher"
            + " mobile_number_two fixed_telephone email wechat qq expired_date speciality maxim").split(" ");
    private static final String[] COUNTS = {"zhengchang", "qingjia", "chidao", "zaotui", "weiqiandao", "weiqiantui"};

    static void register(SchoolServer s) throws Exception {
        s.load("staff.sql");
        s.on("get_teacher_info_select", StaffCommands::options);
        s.on("get_teacher_info", StaffCommands::info);
        s.on("edit_teacher_info", StaffCommands::edit);
        s.on("teacher_info_filter", r -> {
            JSONArray data = new JSONArray();
            for (Map<String, Object> f : r.query("SELECT field, group_name, tag FROM teacher_filter ORDER BY sort_no")) {
                data.put(new JSONObject().put("group_name", f.get("group_name")).put("key", f.get("field"))
                        .put("value", r.list("SELECT title, code \"value\" FROM teacher_option WHERE tag = ? ORDER BY code", f.get("tag")).getJSONArray("results")));
            }
            return r.ok().put("data", data);
        });
        s.on("choose_teacher_by_condition", StaffCommands::choose);
        s.on("upload_teacher_file", r -> {
            String id = r.cond("teacher_id"), attachment = r.cond("attachement_id");
            for (String url : r.storeFiles()) {
                String file = url.substring(url.indexOf("/file/") + 6);
                if (attachment.equals("0") || r.update("UPDATE teacher_photo SET file = ? WHERE attachement_id = ? AND teacher_id = ?",
                        file, Integer.parseInt(attachment), id) == 0) {
                    r.update("INSERT INTO teacher_photo (teacher_id, file) VALUES (?, ?)", id, file);
                }
            }
            return r.ok().put("msg", "上传成功");
        });
        s.on("edit_teacher_account", r -> {
            JSONObject phone = r.field("cond").getJSONObject("mobile_number_one");
            return r.update("UPDATE teacher SET mobile_number = ? WHERE teacher_id = ? AND COALESCE(mobile_number, '') = ?", phone.optString("new"),
                    r.cond("teacher_id"), phone.optString("old").equals("0") ? "" : phone.optString("old")) > 0
                    ? r.ok().put("msg", "修改成功") : r.fail("原手机号不符");
        });
        s.on("get_teacher_attend_rule_detail", r -> {
            JSONArray results = new JSONArray();
            for (Map<String, Object> rule : r.query("SELECT rule_id, name rule_name FROM attend_rule WHERE school_id = ? ORDER BY rule_id", r.school())) {
                results.put(new JSONObject(rule).put("child", r.list("SELECT u.rule_id, ru.name, t.name teacher_name, t.user_id, t.teacher_id"
                        + " FROM attend_rule_user u JOIN attend_rule ru ON ru.rule_id = u.rule_id JOIN teacher t ON t.teacher_id = u.teacher_id"
                        + " WHERE u.rule_id = ? ORDER BY t.teacher_id", rule.get("rule_id")).getJSONArray("results")));
            }
            return r.ok().put("results", results);
        });
        s.on("get_teacher_attend_statistic", StaffCommands::today);
        s.on("dy_teacher_attend_select_conditions", r -> {
            String term = " FROM school_week WHERE school_id = ? AND school_year = ? AND school_term = ?";
            Object[] args = {r.school(), r.cond("school_year"), r.cond("school_term")};
            return r.ok().put("week_list", r.list("SELECT week, CAST(begin_date AS VARCHAR) begin_date, CAST(end_date AS VARCHAR) end_date,"
                    + " CASE WHEN CURRENT_DATE BETWEEN begin_date AND end_date THEN '1' ELSE '0' END now_week" + term + " ORDER BY week", args))
                    .put("begin_end_date", r.list("SELECT CAST(MIN(begin_date) AS VARCHAR) start_time, CAST(MAX(end_date) AS VARCHAR) end_time"
                            + term + " HAVING COUNT(*) > 0", args))
                    .put("rule", r.list("SELECT ru.name, ru.rule_id, (SELECT COUNT(*) FROM attend_rule_user u WHERE u.rule_id = ru.rule_id) user_count,"
                            + " ru.verify_mode FROM attend_rule ru WHERE ru.school_id = ? ORDER BY ru.rule_id", r.school()));
        });
        s.on("get_teacher_attend_statistic_search", r -> {
            List<Object> args = new ArrayList<Object>();
            args.add(r.cond("date"));
            args.add(r.school());
            StringBuilder in = new StringBuilder();
            for (String rule : r.cond("rule_id").split(",")) {
                in.append(in.length() == 0 ? "?" : ", ?");
                args.add(rule);
            }
            JSONArray list = r.list("SELECT t.user_id, t.name real_name, ru.name rule_name, " + TOTALS + RECORDS
                    + " WHERE a.attendance_date = PARSEDATETIME(?, 'yyyy-M-d') AND ru.school_id = ? AND ru.rule_id IN (" + in + ") GROUP BY t.user_id, t.name, ru.rule_id, ru.name"
                    + " ORDER BY ru.rule_id, t.user_id", args.toArray()).getJSONArray("results");
            return sum(r.ok().put("rule_id", r.cond("rule_id")).put("date", r.cond("date")), list).put("list", list);
        });
        s.on("get_teacher_attend_statistic_detail", StaffCommands::detail);
        s.on("get_teacher_attend_status", r -> r.ok().put("list", r.list("SELECT id, text FROM attend_status WHERE LEFT(id, 1) = LEFT(?, 1) AND id <> ?"
                + " ORDER BY id", r.cond("status"), r.cond("status")).getJSONArray("results")));
        s.on("teacher_attend_sign", r -> r.update("UPDATE attend_record SET " + (r.cond("status").startsWith("1") ? "sign_in" : "sign_out")
                + " = ?, manager_user_id = ? WHERE user_id = ? AND rule_period_detail_id = ? AND attendance_date = ?", r.cond("status"),
                r.cond("manager_user_id"), r.cond("user_id"), r.cond("rule_period_detail_id"), r.cond("attendance_date")) > 0 ? r.ok() : r.fail("无此考勤记录"));
        s.on("single_send_message_service", r -> {
            Map<String, Object> to = r.one("SELECT account_id FROM teacher WHERE user_id = ?", r.cond("recv_obj_id"));
            Map<String, Object> from = r.one("SELECT account_id FROM teacher WHERE user_id = ?", r.cond("send_obj_id"));
            if (to == null || from == null) {
                return r.fail("用户不存在");
            }
            JSONObject param = r.field("cond").getJSONObject("json_param");
            r.update("INSERT INTO sys_message (message_id, account_id, send_account_id, title, content, createdate)"
                    + " SELECT COALESCE(MAX(message_id), 0) + 1, ?, ?, ?, ?, FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm:ss') FROM sys_message",
                    to.get("account_id"), from.get("account_id"), param.optString("title"), param.optString("content"));
            return r.ok();
        });
    }

    static Object options(Req r) throws Exception {
        switch (r.cond("tag")) {
            case "bm":
                return r.list("SELECT dept_name title, dept_id \"value\" FROM department WHERE school_id = ? ORDER BY sort_no", r.school());
            case "zw":
                return r.list("SELECT office_name title, office_id \"value\" FROM office WHERE school_id = ? ORDER BY office_id", r.school());
            default:
                return r.list("SELECT title, code \"value\" FROM teacher_option WHERE tag = ? ORDER BY code", r.cond("tag"));
        }
    }

    /** A teacher's record: name, sex, staff number and first phone from teacher, the rest from teacher_field; age from birth_day. */
    static Object info(Req r) throws Exception {
        String id = r.cond("teacher_id");
        Map<String, Object> t = r.one("SELECT name teacher_name, sex, industry_no, mobile_number mobile_number_one FROM teacher WHERE teacher_id = ?", id);
        if (t == null) {
            return r.fail("教师不存在");
        }
        t.replaceAll((column, value) -> value == null ? "" : value);
        JSONObject data = new JSONObject(t);
        for (String field : FIELDS) {
            data.put(field, "");
        }
        for (Map<String, Object> f : r.query("SELECT field, val FROM teacher_field WHERE teacher_id = ?", id)) {
            data.put((String) f.get("field"), f.get("val"));
        }
        data.put("age", r.one("SELECT COALESCE(CAST(DATEDIFF('YEAR', PARSEDATETIME(NULLIF(?, ''), 'yyyy-MM-dd'), CURRENT_DATE) AS VARCHAR), '') age",
                data.optString("birth_day", null)).get("age"));
        data.put("dept_office", r.list("SELECT o.teacher_dept_office_id, d.dept_id, d.dept_name, f.office_id, f.office_name FROM teacher_dept_office o"
                + " JOIN department d ON d.dept_id = o.dept_id JOIN office f ON f.office_id = o.office_id WHERE o.teacher_id = ?"
                + " ORDER BY o.teacher_dept_office_id", id).getJSONArray("results"));
        data.put("life_photos", new JSONObject().put("info", r.list("SELECT file, attachement_id FROM teacher_photo WHERE teacher_id = ?"
                + " ORDER BY attachement_id", id).getJSONArray("results")));
        return r.ok().put("picdir", r.one("SELECT @base || '/file/' picdir").get("picdir")).put("data", data);
    }

    /** Stores each field sent: a pick as its title, a phone as its new number, dept_office slots by their id ("0" adds one). */
    static Object edit(Req r) throws Exception {
        JSONObject cond = r.field("cond");
        String id = cond.optString("teacher_id");
        if (r.one("SELECT 1 FROM teacher WHERE teacher_id = ?", id) == null) {
            return r.fail("教师不存在");
        }
        for (Iterator<String> keys = cond.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = cond.get(key);
            if (key.equals("dept_office")) {
                for (Iterator<String> slots = ((JSONObject) v).keys(); slots.hasNext(); ) {
                    JSONObject d = ((JSONObject) v).getJSONObject(slots.next());
                    if (r.update("UPDATE teacher_dept_office SET dept_id = ?, office_id = ? WHERE teacher_dept_office_id = ? AND teacher_id = ?",
                            d.optString("dept_id"), d.optString("office_id"), d.optInt("teacher_dept_office_id"), id) == 0) {
                        r.update("INSERT INTO teacher_dept_office (teacher_id, dept_id, office_id) VALUES (?, ?, ?)", id, d.optString("dept_id"), d.optString("office_id"));
                    }
                }
                continue;
            }
            String value = !(v instanceof JSONObject) ? String.valueOf(v)
                    : key.startsWith("mobile_number") ? ((JSONObject) v).optString("new") : ((JSONObject) v).optString("title");
            switch (key) {
                case "teacher_id": case "school_year": case "school_term":
                    break;
                case "teacher_name":
                    r.update("UPDATE teacher SET name = ? WHERE teacher_id = ?", value, id);
                    break;
                case "sex":
                    r.update("UPDATE teacher SET sex = ? WHERE teacher_id = ?", value, id);
                    break;
                case "mobile_number_one":
                    r.update("UPDATE teacher SET mobile_number = ? WHERE teacher_id = ?", value, id);
                    break;
                default:
                    r.update("MERGE INTO teacher_field KEY (teacher_id, field) VALUES (?, ?, ?)", id, key, value);
            }
        }
        return r.ok().put("msg", "修改成功");
    }

    /** The school's teachers whose value of every sent field is one of the picks sent for it. */
    static Object choose(Req r) throws Exception {
        JSONObject cond = r.field("cond");
        JSONArray data = new JSONArray();
        for (Map<String, Object> t : r.query("SELECT teacher_id, name teacher_name, industry_no, user_id, mobile_number, sex FROM teacher"
                + " WHERE school_id = ? ORDER BY teacher_id", r.school())) {
            boolean match = true;
            for (Iterator<String> keys = cond.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Map<String, Object> f = r.one("SELECT val FROM teacher_field WHERE teacher_id = ? AND field = ?", t.get("teacher_id"), key);
                Object value = key.equals("sex") ? t.get("sex") : f == null ? null : f.get("val");
                boolean picked = false;
                for (int i = 0; i < cond.getJSONArray(key).length(); i++) {
                    picked |= cond.getJSONArray(key).getJSONObject(i).optString("title").equals(value);
                }
                match &= picked;
            }
            if (match) {
                t.remove("sex");
                t.replaceAll((column, value) -> value == null ? "" : value);
                data.put(new JSONObject(t));
            }
        }
        return r.ok().put("data", data);
    }

    /** Today's teachers on leave, late, leaving early, not signed in or out: a count and their names per kind. */
    static Object today(Req r) throws Exception {
        JSONObject reply = r.ok().put("date", r.one("SELECT CAST(CURRENT_DATE AS VARCHAR) d").get("d"));
        String[][] kinds = {{"qingjia", "a.sign_in = '12' OR a.sign_out = '22'"}, {"chidao", "a.sign_in = '13'"}, {"zaotui", "a.sign_out = '24'"},
                {"weiqiandao", "a.sign_in = '15'"}, {"weiqiantui", "a.sign_out = '26'"}};
        for (String[] kind : kinds) {
            List<String> names = new ArrayList<String>();
            for (Map<String, Object> t : r.query("SELECT DISTINCT t.name, t.user_id" + RECORDS + " WHERE a.attendance_date = CURRENT_DATE"
                    + " AND ru.school_id = ? AND (" + kind[1] + ") ORDER BY t.user_id", r.school())) {
                names.add((String) t.get("name"));
            }
            reply.put(kind[0] + "_text", names.size() + "人").put(kind[0] + "_list", String.join("、", names));
        }
        return reply;
    }

    /** One teacher's day: totals over the day's rules and, per rule, each period with its sign-in/sign-out statuses. */
    static Object detail(Req r) throws Exception {
        String user = r.cond("user_id"), date = r.cond("date");
        JSONArray list = new JSONArray();
        JSONArray totals = new JSONArray();
        for (Map<String, Object> rule : r.query("SELECT DISTINCT ru.rule_id, ru.name" + RECORDS + " WHERE a.user_id = ? AND a.attendance_date = PARSEDATETIME(?, 'yyyy-M-d')"
                + " ORDER BY ru.rule_id", user, date)) {
            totals.put(new JSONObject(r.one("SELECT " + TOTALS + RECORDS + " WHERE a.user_id = ? AND a.attendance_date = PARSEDATETIME(?, 'yyyy-M-d') AND ru.rule_id = ?",
                    user, date, rule.get("rule_id"))));
            list.put(new JSONObject().put("date", date).put("rule_name", rule.get("name")).put("child", r.list("SELECT ru.rule_id, ru.name rule_name,"
                    + " p.rule_period_detail_id, t.name real_name, t.user_id, CAST(a.attendance_date AS VARCHAR) attendance_date, p.another_name,"
                    + " p.begin_time, p.end_time, '/' split, i.text || '/' || o.text text, i.color || '/' || o.color text_color,"
                    + " a.sign_in || '/' || a.sign_out text_status" + RECORDS + " JOIN attend_status i ON i.id = a.sign_in JOIN attend_status o ON o.id = a.sign_out"
                    + " WHERE a.user_id = ? AND a.attendance_date = PARSEDATETIME(?, 'yyyy-M-d') AND ru.rule_id = ? ORDER BY p.rule_period_detail_id", user, date, rule.get("rule_id"))
                    .getJSONArray("results")));
        }
        return sum(r.ok().put("rule_id", list.length() > 0 ? r.one("SELECT MIN(p.rule_id) id FROM attend_record a JOIN attend_period p"
                + " ON p.rule_period_detail_id = a.rule_period_detail_id WHERE a.user_id = ? AND a.attendance_date = PARSEDATETIME(?, 'yyyy-M-d')", user, date).get("id") : ""), totals)
                .put("list", list);
    }

    /** Puts each count summed over the rows. */
    private static JSONObject sum(JSONObject reply, JSONArray rows) throws Exception {
        for (String count : COUNTS) {
            int n = 0;
            for (int i = 0; i < rows.length(); i++) {
                n += rows.getJSONObject(i).optInt(count);
            }
            reply.put(count, String.valueOf(n));
        }
        return reply;
    }
}
