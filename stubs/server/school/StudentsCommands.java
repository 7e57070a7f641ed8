// School server stand-in: student management: leave, class posts, roll call, moral-education checks and queries.
package school;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class StudentsCommands {

    /** Leaves with the student, state, recorder and office; attendance_status and active_flag as of now (auto-cancel included). */
    private static final String LEAVES = "SELECT * FROM (SELECT l.event_id, s.seat_no, s.student_name, s.student_id, s.grade_student_id, s.class_id,"
            + " l.school_year, l.school_term, '1' audit_status, FORMATDATETIME(l.begin_dt, 'yyyy-MM-dd HH:mm:ss') begin_date,"
            + " FORMATDATETIME(l.end_dt, 'yyyy-MM-dd HH:mm:ss') end_date, a.name attendance_state,"
            + " COALESCE(FORMATDATETIME(l.confirm_leave_date, 'yyyy-MM-dd HH:mm:ss'), '') confirm_leave_date, COALESCE(t.name, '') real_name,"
            + " COALESCE((SELECT MIN(d.dept_name) FROM dept_member m JOIN department d ON d.dept_id = m.dept_id WHERE m.teacher_id = t.teacher_id), '') office_name,"
            + " COALESCE(FORMATDATETIME(CASE WHEN l.active_flag = '1' AND l.is_auto_cancle = '1' AND l.end_dt < CURRENT_TIMESTAMP THEN l.end_dt"
            + " ELSE l.cancle_date END, 'yyyy-MM-dd HH:mm:ss'), '') cancle_date,"
            + " CASE WHEN l.active_flag = '1' AND NOT (l.is_auto_cancle = '1' AND l.end_dt < CURRENT_TIMESTAMP) THEN '1' ELSE '0' END active_flag,"
            + " CASE WHEN l.flag = '2' THEN '已取消' WHEN l.active_flag = '0' AND l.cancle_date > l.end_dt THEN '逾期销假'"
            + " WHEN l.active_flag = '0' OR l.is_auto_cancle = '1' AND l.end_dt < CURRENT_TIMESTAMP THEN '已销假'"
            + " WHEN CURRENT_TIMESTAMP < l.begin_dt THEN '未开始' WHEN CURRENT_TIMESTAMP <= l.end_dt THEN '请假中' ELSE '请假逾期' END attendance_status,"
            + " COALESCE(s.guardian_mobile, '') mobile_number, COALESCE(l.remark, '') remark FROM stu_leave l"
            + " JOIN student s ON s.grade_student_id = l.grade_student_id LEFT JOIN attendance_state a ON a.code = l.attend_state_code"
            + " LEFT JOIN teacher t ON t.user_id = l.recorder_user_id) x";
    private static final String[] LEAVE_FIELDS = {"class_section_begin", "class_section_text_begin", "class_section_end", "class_section_text_end",
            "remark", "recorder_user_id", "submit_account_id", "is_auto_cancle", "attend_state_code"};
    /** A class post of one class and term with the students holding it, the students as a JSON text. */
    private static final String POSTS = "SELECT j.job_id, j.job_name, t.job_type_id, t.job_type_name,"
            + " (SELECT COUNT(*) FROM stu_job p WHERE p.job_id = j.job_id AND p.grade_id = ? AND p.school_year = ? AND p.school_term = ? AND p.status_id = '1') peoples,"
            + " '[' || COALESCE((SELECT LISTAGG('{\"student_name\":\"' || s.student_name || '\",\"student_id\":\"' || s.student_id || '\",\"status\":\"' || c.status"
            + " || '\",\"stu_job_id\":\"' || p.stu_job_id || '\",\"leave_time\":\"' || COALESCE(FORMATDATETIME(p.leave_time, 'yyyy-MM-dd'), '') || '\"}', ',')"
            + " WITHIN GROUP (ORDER BY p.stu_job_id) FROM stu_job p JOIN student s ON s.student_id = p.student_id JOIN cadre_status c ON c.status_id = p.status_id"
            + " WHERE p.job_id = j.job_id AND p.grade_id = ? AND p.school_year = ? AND p.school_term = ?), '') || ']' students"
            + " FROM class_job j JOIN class_job_type t ON t.job_type_id = j.job_type_id WHERE t.school_id = ? ORDER BY t.job_type_id, j.job_id";
    /** Moral-education records with their item, rule, class, grade and the teacher who entered them. */
    private static final String RECORDS = "SELECT e.eva_id, e.student_id, s.student_name, s.class_id, c.class_name, g.grade_name, d.dspName, r.id dst_id,"
            + " r.title dst_name, r.rule_mode, e.dsp_id, CAST(e.score AS VARCHAR) score, e.score points, COALESCE(t.name, e.eva_user_id) eva_user_name,"
            + " FORMATDATETIME(e.eva_date, 'yyyy-MM-dd HH:mm:ss') eva_date, e.eva_date eva_time, e.school_year, e.school_term, COALESCE(s.guardian_mobile, '') mobile_number"
            + " FROM dy_eva e JOIN student s ON s.student_id = e.student_id JOIN school_class c ON c.class_id = e.class_id LEFT JOIN grade g ON g.grade_id = c.grade_no"
            + " JOIN dy_rule_detail d ON d.id = e.dsp_id JOIN dy_rule r ON r.id = d.rule_id LEFT JOIN teacher t ON t.username = e.eva_user_id AND t.school_id = e.school_id";
    /** Matches a column against a comma-joined list given as one parameter. */
    private static final String IN_LIST = "',' || ? || ',' LIKE '%%,' || %s || ',%%'";

    static void register(SchoolServer s) throws Exception {
        s.load("students.sql");
        // Leave.
        s.on("check_schol_auto_cancle", r -> r.ok().put("rows_affected",
                "1".equals(r.one("SELECT auto_cancle FROM school WHERE school_id = ?", r.school()).get("auto_cancle")) ? "1" : "0"));
        s.on("get_stu_attendance_state", r -> r.list("SELECT name attendance_state, code attendance_state_code FROM attendance_state ORDER BY code"));
        s.on("get_cur_school_term_date", r -> r.list("SELECT FORMATDATETIME(MIN(w.begin_date), 'yyyy-MM-dd') || ' 00:00:00' start_time,"
                + " FORMATDATETIME(MAX(w.end_date), 'yyyy-MM-dd') || ' 23:59:59' end_time FROM school_week w JOIN school c ON c.school_id = w.school_id"
                + " AND c.cur_school_year = w.school_year AND c.cur_school_term = w.school_term WHERE w.school_id = ?", r.school()));
        s.on("get_stu_leave_list", r -> r.list("SELECT s.seat_no, s.student_name, s.student_id, s.grade_student_id, '1' audit_status,"
                + " COALESCE((SELECT MIN(x.attendance_status) FROM (" + LEAVES + ") x WHERE x.grade_student_id = s.grade_student_id AND x.active_flag = '1'"
                + " AND x.school_year = ? AND x.school_term = ?), '') attendance_status, COALESCE(s.guardian_mobile, '') mobile_number FROM student s"
                + " WHERE s.class_id = ? ORDER BY CAST(s.seat_no AS INT)", r.cond("school_year"), r.cond("school_term"), r.cond("class_id")));
        s.on("get_stu_class_leave_list", r -> leaves(r, "class_id = ? AND school_year = ? AND school_term = ?",
                r.cond("class_id"), r.cond("school_year"), r.cond("school_term")));
        s.on("get_personal_leave_record", r -> leaves(r, "grade_student_id = ?", r.cond("grade_student_id")));
        s.on("change_stu_leave_record", r -> {
            String started = r.cond("flag").equals("2") ? " AND begin_dt > CURRENT_TIMESTAMP" : "";
            return r.update("UPDATE stu_leave SET active_flag = '0', flag = ?, cancle_date = CURRENT_TIMESTAMP, cancel_user_id = ?"
                    + " WHERE event_id = ? AND active_flag = '1'" + started, r.cond("flag"), r.cond("user_id"), r.cond("event_id")) == 0
                    ? r.fail(started.isEmpty() ? "该请假已结束" : "请假已开始,不能取消") : r.ok().put("msg", "操作成功");
        });
        s.on("add_stu_leave_record", r -> saveLeave(r, null));
        s.on("edit_stu_leave_record", r -> saveLeave(r, r.cond("event_id")));

        // Class posts.
        s.on("get_new_class_cadres", StudentsCommands::posts);
        s.on("get_parents_by_class", r -> r.list("SELECT s.student_id, s.student_name, COALESCE(p.account_id, '') user_id, COALESCE(p.account_id, '') account_id,"
                + " COALESCE((SELECT MIN(g.name) FROM student_guardian g WHERE g.student_id = s.student_id), '') guardian_name,"
                + " COALESCE(p.user_relation_name, '') user_relation_name FROM student s LEFT JOIN parent_account p ON p.student_id = s.student_id"
                + " WHERE s.class_id = ? ORDER BY CAST(s.seat_no AS INT)", r.cond("class_id")));
        s.on("add_class_cadres", r -> {
            JSONArray students = r.field("cond").optJSONArray("students");
            int added = 0;
            for (int i = 0; students != null && i < students.length(); i++) {
                added += r.update("INSERT INTO stu_job (job_id, grade_id, student_id, status_id, remark, added_user_id, school_year, school_term)"
                        + " SELECT ?, ?, ?, ?, ?, ?, ?, ? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM stu_job WHERE job_id = ? AND grade_id = ? AND student_id = ?"
                        + " AND school_year = ? AND school_term = ? AND status_id = '1')", r.cond("job_id"), r.cond("grade_id"),
                        students.getJSONObject(i).optString("student_id"), students.getJSONObject(i).optString("status"), r.cond("remark"),
                        r.cond("added_user_id"), r.cond("school_year"), r.cond("school_term"), r.cond("job_id"), r.cond("grade_id"),
                        students.getJSONObject(i).optString("student_id"), r.cond("school_year"), r.cond("school_term"));
            }
            return added == 0 ? r.fail("所选学生已任该职位") : r.ok().put("msg", "添加成功");
        });
        s.on("del_class_cadres_status", r -> r.update("DELETE FROM stu_job WHERE stu_job_id = ?", r.cond("stu_job_id")) == 0
                ? r.fail("记录不存在") : r.ok().put("msg", "删除成功"));
        s.on("get_class_cadres_status", r -> r.list("SELECT status_id, status FROM cadre_status ORDER BY status_id"));
        s.on("edit_class_cadres_status", r -> r.update("UPDATE stu_job SET status_id = ?, leave_time = CASE WHEN ? = '1' THEN NULL ELSE CURRENT_TIMESTAMP END"
                + " WHERE stu_job_id = ? AND EXISTS (SELECT 1 FROM cadre_status WHERE status_id = ?)", r.cond("status"), r.cond("status"),
                r.cond("stu_job_id"), r.cond("status")) == 0 ? r.fail("请选择状态") : r.ok().put("msg", "修改成功"));

        // Roll call: one row per student, period and day; a class's period is locked while one teacher submits it.
        s.on("get_roll_call", r -> r.table("SELECT t.name teacher_name, FORMATDATETIME(c.record_time, 'yyyy-MM-dd HH:mm:ss') record_time, c.student_id,"
                + " y.name attendance_state FROM roll_call c JOIN roll_call_type y ON y.type = c.type LEFT JOIN teacher t ON t.user_id = c.user_id"
                + " WHERE c.class_id = ? AND c.class_section = ? AND c.record_time BETWEEN CAST(? AS TIMESTAMP) AND CAST(? AS TIMESTAMP) ORDER BY c.student_id",
                r.cond("class_id"), r.cond("class_section"), r.cond("begin_time"), r.cond("end_time")));
        s.on("get_roll_call_check", r -> {
            Map<String, Object> c = r.one("SELECT COUNT(*) n, SUM(CASE WHEN type IN (0, 2, 3, 4) THEN 1 ELSE 0 END) abnormal FROM roll_call"
                    + " WHERE class_id = ? AND class_section = ? AND attend_date = CAST(? AS DATE)", r.cond("class_id"), r.cond("class_section"), r.cond("attend_class_dt"));
            long n = ((Number) c.get("n")).longValue();
            return r.ok().put("state", n == 0 ? "none" : ((Number) c.get("abnormal")).longValue() > 0 ? "finish_abnormal" : "finish");
        });
        s.on("get_roll_call_lock", r -> {
            Object[] key = {r.cond("class_id"), r.cond("class_section"), r.cond("attend_class_dt")};
            Map<String, Object> lock = r.one("SELECT user_id FROM roll_call_lock WHERE class_id = ? AND class_section = ? AND attend_date = CAST(? AS DATE)", key);
            if (lock != null && !r.cond("user_id").equals(lock.get("user_id"))) {
                return r.fail("其他老师正在点名");
            }
            r.update("MERGE INTO roll_call_lock KEY (class_id, class_section, attend_date) VALUES (?, ?, CAST(? AS DATE), ?)", key[0], key[1], key[2], r.cond("user_id"));
            return r.ok();
        });
        s.on("get_roll_call_unlock", r -> {
            r.update("DELETE FROM roll_call_lock WHERE class_id = ? AND class_section = ? AND attend_date = CAST(? AS DATE) AND user_id = ?",
                    r.cond("class_id"), r.cond("class_section"), r.cond("attend_class_dt"), r.cond("user_id"));
            return r.ok();
        });
        s.on("save_roll_call", r -> {
            r.update("DELETE FROM roll_call WHERE student_id = ? AND class_section = ? AND attend_date = CURRENT_DATE", r.cond("student_id"), r.cond("calss_section"));
            if (!r.cond("type").equals("-1")) {
                r.update("INSERT INTO roll_call (class_id, student_id, class_section, attend_date, type, user_id) SELECT class_id, student_id, ?, CURRENT_DATE, ?, ?"
                        + " FROM student WHERE student_id = ?", r.cond("calss_section"), Integer.parseInt(r.cond("type")), r.cond("user_id"), r.cond("student_id"));
            }
            return r.ok();
        });
        s.on("getData", "dy_teacher_class_list", r -> r.table("SELECT CASE WHEN c.head_teacher_id = t.teacher_id THEN '1' ELSE '0' END is_class_teacher,"
                + " t.name teacher_name, t.mobile_number, t.teacher_id FROM teacher t JOIN school_class c ON c.class_id = ? WHERE t.teacher_id = c.head_teacher_id"
                + " OR t.teacher_id IN (SELECT teacher_id FROM teacher_course WHERE class_id = c.class_id) ORDER BY t.teacher_id", r.cond("class_id")));

        // Moral-education checks.
        s.on("getData", "dy_get_bangui", r -> r.table("SELECT r.id, r.title, r.Object, CAST(COUNT(d.id) AS VARCHAR) count FROM dy_rule r"
                + " LEFT JOIN dy_rule_detail d ON d.rule_id = r.id WHERE r.school_id = ? AND r.rule_mode = ? AND r.Object = ? GROUP BY r.id, r.title, r.Object ORDER BY r.id",
                r.school(), r.cond("rule_mode"), r.cond("object")));
        s.on("getData", "dy_get_bangui_detail", r -> r.table("SELECT id, CAST(Minscore AS VARCHAR) Minscore, CAST(Maxscore AS VARCHAR) Maxscore, dspName"
                + " FROM dy_rule_detail WHERE rule_id = ? ORDER BY id", r.cond("bangui_id")));
        s.on("appendData", "dy_upload_eva_data_m", r -> r.update("INSERT INTO dy_eva (school_id, student_id, class_id, dsp_id, score, eva_user_id, school_year, school_term)"
                + " SELECT s.school_id, s.student_id, s.class_id, d.id, ?, ?, c.cur_school_year, c.cur_school_term FROM student s JOIN school c ON c.school_id = s.school_id"
                + " JOIN dy_rule_detail d ON d.id = ? AND ? BETWEEN d.Minscore AND d.Maxscore WHERE s.school_id = ? AND s.school_no = ?",
                Integer.parseInt(r.cond("score")), r.cond("user_name"), r.cond("dsp_id"), Integer.parseInt(r.cond("score")), r.school(), r.cond("stu_no")) == 0
                ? r.fail("学生或考核项目不存在") : r.ok().put("msg", "录入成功"));
        s.on("appendData", "dy_del_Eva_Data_m", r -> r.update("DELETE FROM dy_eva WHERE eva_id = ? AND eva_user_id = ?", r.cond("eva_id"), r.cond("eva_user_id")) == 0
                ? r.fail("只能删除本人录入的记录") : r.ok().put("msg", "删除成功"));
        s.on("get_eva_current_term", r -> page(r, r.list("SELECT class_name, dspName dsp_name, dst_id, dst_name, eva_date, eva_id, eva_user_name, grade_name, score"
                + " FROM (" + RECORDS + ") x WHERE student_id = ? AND school_year = ? AND school_term = ? AND rule_mode = ? ORDER BY eva_time DESC",
                r.cond("student_id"), r.cond("school_year"), r.cond("school_term"), r.cond("rule_mode"))));
        s.on("get_student_guardian_tel", r -> r.table("SELECT c.class_name, s.student_id, s.student_name, s.seat_no, COALESCE(p.mobile_number, '') mobile_number,"
                + " s.school_no, COALESCE(p.account_id, '') account_id, COALESCE(s.guardian_mobile, '') guardian_mobile FROM student s"
                + " JOIN school_class c ON c.class_id = s.class_id LEFT JOIN parent_account p ON p.student_id = s.student_id"
                + " WHERE c.grade_id = ? AND (? = '' OR s.school_no = ?) ORDER BY CAST(s.seat_no AS INT)", r.cond("grade_id"), r.cond("school_no"), r.cond("school_no")));

        // Moral-education queries.
        s.on("dy_select_conditions", StudentsCommands::conditions);
        s.on("get_class_dy", r -> {
            String byClass = r.cond("class_id").isEmpty() ? String.format(IN_LIST, "c.grade_no") : String.format(IN_LIST, "c.class_id");
            String list = r.cond("class_id").isEmpty() ? r.cond("grade_no") : r.cond("class_id");
            String[] range = range(r);
            return page(r, r.list("SELECT c.class_name, c.class_id, CAST(COUNT(DISTINCT x.student_id) AS VARCHAR) renshu, CAST(COUNT(x.eva_id) AS VARCHAR) renci,"
                    + " CAST(COALESCE(SUM(x.points), 0) AS VARCHAR) score FROM school_class c LEFT JOIN (" + RECORDS + ") x ON x.class_id = c.class_id"
                    + " AND x.school_year = ? AND x.school_term = ? AND " + String.format(IN_LIST, "x.dst_id") + " AND (? = '' OR x.eva_time >= CAST(? AS TIMESTAMP))"
                    + " AND (? = '' OR x.eva_time < DATEADD('DAY', 1, CAST(? AS DATE))) WHERE c.school_id = ? AND (? = '' OR " + byClass + ")"
                    + " GROUP BY c.class_id, c.class_name ORDER BY c.class_id", r.cond("school_year"), r.cond("school_term"), r.cond("detail_id"),
                    range[0], range[0], range[1], range[1], r.school(), list, list));
        });
        s.on("get_class_dy_detail", r -> {
            String[] range = range(r);
            return page(r, r.list("SELECT student_name, student_id, FORMATDATETIME(eva_time, 'yyyy-MM-dd') xnxq, dspName, score jiajianfen FROM (" + RECORDS + ") x"
                    + " WHERE class_id = ? AND school_year = ? AND school_term = ? AND " + String.format(IN_LIST, "dst_id") + " AND (? = '' OR eva_time >= CAST(? AS TIMESTAMP))"
                    + " AND (? = '' OR eva_time < DATEADD('DAY', 1, CAST(? AS DATE))) ORDER BY eva_time DESC", r.cond("class_id"), r.cond("school_year"),
                    r.cond("school_term"), r.cond("detail_id"), range[0], range[0], range[1], range[1]));
        });
        s.on("get_stu_school_dy", r -> page(r, r.list("SELECT student_name, student_id stuId, school_year || '-' || school_term xqxn, dspName, score, class_name,"
                + " mobile_number, eva_date crtdate FROM (" + RECORDS + ") x WHERE student_id = ? ORDER BY eva_time DESC", r.cond("student_id"))));
    }

    /** Leaves matching a condition on LEAVES' columns, newest first, each with its pictures (pic). */
    private static Object leaves(Req r, String where, Object... args) throws Exception {
        JSONObject reply = r.list(LEAVES + " WHERE " + where + " ORDER BY begin_date DESC", args);
        JSONArray rows = reply.getJSONArray("results");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray pics = new JSONArray();
            for (Map<String, Object> p : r.query("SELECT url FROM stu_leave_pic WHERE event_id = ? ORDER BY url", rows.getJSONObject(i).get("event_id"))) {
                pics.put(p.get("url"));
            }
            rows.getJSONObject(i).put("pic", pics);
        }
        return reply;
    }

    /** Adds a leave (eventId null) or changes an active one; uploaded pictures are added to it. */
    private static Object saveLeave(Req r, String eventId) throws Exception {
        Map<String, Object> term = r.one("SELECT cur_school_year, cur_school_term FROM school WHERE school_id = ?", r.school());
        java.util.Date begin = at(r, "begin", "bt"), end = at(r, "end", "et");
        if (!begin.before(end)) {
            return r.fail("请假结束时间必须大于开始时间");
        }
        List<Object> args = new ArrayList<Object>();
        for (String f : LEAVE_FIELDS) {
            args.add(r.cond(f));
        }
        args.add(begin);
        args.add(end);
        if (eventId == null) {
            if (r.one("SELECT 1 FROM student WHERE grade_student_id = ? AND school_id = ?", r.cond("grade_student_id"), r.school()) == null) {
                return r.fail("学生不存在");
            }
            args.add(r.cond("grade_student_id"));
            args.add(term.get("cur_school_year"));
            args.add(term.get("cur_school_term"));
            r.update("INSERT INTO stu_leave (" + String.join(", ", LEAVE_FIELDS) + ", begin_dt, end_dt, grade_student_id, school_year, school_term)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args.toArray());
            eventId = String.valueOf(r.one("SELECT MAX(event_id) id FROM stu_leave").get("id"));
        } else {
            args.add(eventId);
            if (r.update("UPDATE stu_leave SET " + String.join(" = ?, ", LEAVE_FIELDS) + " = ?, begin_dt = ?, end_dt = ? WHERE event_id = ? AND active_flag = '1'",
                    args.toArray()) == 0) {
                return r.fail("该请假已结束");
            }
        }
        for (String url : r.storeFiles()) {
            r.update("INSERT INTO stu_leave_pic (event_id, url) VALUES (?, ?)", Integer.parseInt(eventId), url);
        }
        return r.ok().put("msg", "提交成功");
    }

    /** A leave's begin or end: the day and time sent, or with a course slot the day sent and the slot's time (bt, et). */
    private static java.util.Date at(Req r, String which, String slotTime) throws Exception {
        String time = r.cond("attend_class_dt_" + which);
        if (!r.cond("class_section_" + which).isEmpty()) {
            time = time.substring(0, 10) + " " + r.one("SELECT " + slotTime + " t FROM class_time WHERE school_id = ? AND cs = ?", r.school(),
                    Integer.parseInt(r.cond("class_section_" + which))).get("t");
        }
        return (java.util.Date) r.one("SELECT CAST(? AS TIMESTAMP) t", time).get("t");
    }

    /** The posts of the class (its grade_id) in the term, by post type. */
    private static Object posts(Req r) throws Exception {
        String[] of = {r.cond("grade_id"), r.cond("school_year"), r.cond("school_term")};
        JSONArray groups = new JSONArray();
        JSONObject group = null;
        for (Map<String, Object> post : r.query(POSTS, of[0], of[1], of[2], of[0], of[1], of[2], r.school())) {
            if (group == null || !group.getString("name").equals(post.get("job_type_name"))) {
                group = new JSONObject().put("name", post.get("job_type_name")).put("data", new JSONArray());
                groups.put(group);
            }
            JSONObject p = new JSONObject(post).put("school_year", of[1]).put("school_term", of[2]).put("peoples", String.valueOf(post.get("peoples")));
            for (String empty : new String[]{"stu_job_id", "student_name", "status", "real_name", "remark", "score", "insert_time", "grade_student_id",
                    "student_id", "leave_time"}) {
                p.put(empty, "");
            }
            group.getJSONArray("data").put(p);
        }
        return r.ok().put("results", groups);
    }

    /** Grades with their classes, the term's weeks and days, and the rules to filter by. */
    private static Object conditions(Req r) throws Exception {
        JSONArray grades = new JSONArray();
        for (Map<String, Object> g : r.query("SELECT grade_id grade_no, grade_name FROM grade WHERE school_id = ? ORDER BY grade_id", r.school())) {
            grades.put(new JSONObject(g).put("class", r.list("SELECT class_id, class_name, class_no FROM school_class WHERE grade_no = ? AND school_id = ?"
                    + " ORDER BY class_id", g.get("grade_no"), r.school()).getJSONArray("results")));
        }
        Object[] term = {r.school(), r.cond("school_year"), r.cond("school_term")};
        JSONObject days = r.list("SELECT COALESCE(FORMATDATETIME(MIN(begin_date), 'yyyy-MM-dd'), '') start_time, COALESCE(FORMATDATETIME(MAX(end_date), 'yyyy-MM-dd'), '')"
                + " end_time FROM school_week WHERE school_id = ? AND school_year = ? AND school_term = ?", term).getJSONArray("results").getJSONObject(0);
        return r.ok().put("data", new JSONObject().put("class_grade", grades)
                .put("weekday", r.list("SELECT CAST(week AS VARCHAR) week, FORMATDATETIME(begin_date, 'yyyy-MM-dd') start_week, FORMATDATETIME(end_date, 'yyyy-MM-dd')"
                        + " end_week FROM school_week WHERE school_id = ? AND school_year = ? AND school_term = ? ORDER BY week", term).getJSONArray("results"))
                .put("start_time", days.get("start_time")).put("end_time", days.get("end_time"))
                .put("dybg", r.list("SELECT id, title, Object FROM dy_rule WHERE school_id = ? ORDER BY id", r.school()).getJSONArray("results")));
    }

    /** The query's first and last day: the weeks' (start_week, end_week) or the days' (start_time, end_time), or none. */
    private static String[] range(Req r) {
        return r.cond("start_week").isEmpty() ? new String[]{r.cond("start_time"), r.cond("end_time")} : new String[]{r.cond("start_week"), r.cond("end_week")};
    }

    /** One page (page limit and pageIdx from 1) of a list reply. */
    private static Object page(Req r, JSONObject reply) throws Exception {
        int limit = r.field("page").optInt("limit", 0);
        JSONArray all = reply.getJSONArray("results");
        if (limit <= 0) {
            return reply;
        }
        JSONArray page = new JSONArray();
        for (int i = (Math.max(1, r.field("page").optInt("pageIdx", 1)) - 1) * limit; i < all.length() && page.length() < limit; i++) {
            page.put(all.get(i));
        }
        return reply.put("results", page).put("total", (all.length() + limit - 1) / limit);
    }
}
