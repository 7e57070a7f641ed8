// School server stand-in: the teaching commands: timetables and school weeks, invigilation, teaching evaluations, teachers' mottos.
package school;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class TeachingCommands {

    /** A course's row of a timetable; the caller adds the slots it takes (fixed ones, or those of one week). */
    private static final String COURSES = "SELECT sc.class_name, t.name teacher_name, c.week_day, CASE WHEN c.class_section < 4 THEN '1' ELSE '2' END half_day,"
            + " c.class_section, t.user_id, c.course_name, c.course_id, c.class_id, sc.grade_no, t.mobile_number, ct.bt begin_time, ct.et end_time,"
            + " ct.name, sc.grade_id, c.special FROM course_schedule c JOIN school_class sc ON sc.class_id = c.class_id"
            + " LEFT JOIN teacher t ON t.teacher_id = c.teacher_id LEFT JOIN class_time ct ON ct.school_id = c.school_id AND ct.cs = c.class_section"
            + " WHERE c.school_id = ? AND c.school_year = ? AND c.school_term = ? AND (? = '0' AND sc.grade_id = ? OR t.user_id = ?) AND ";

    /** The current invigilation unless one is named. */
    private static final String INVIGILATION = " JOIN exam_invigilate v ON v.exam_invigilate_id = e.exam_invigilate_id"
            + " WHERE v.school_id = ? AND (v.exam_invigilate_id = ? OR ? = '' AND v.is_current = '1')";

    static void register(SchoolServer s) throws Exception {
        s.load("teaching.sql");
        s.on("get_courses_schedule", r -> schedule(r, "c.school_calendar_id IS NULL"));
        s.on("get_school_courses_schedule", r -> schedule(r, "(c.school_calendar_id = ? OR c.school_calendar_id IS NULL AND NOT EXISTS"
                + " (SELECT 1 FROM course_schedule a WHERE a.school_calendar_id = ? AND a.class_id = c.class_id AND a.week_day = c.week_day"
                + " AND a.class_section = c.class_section))", r.cond("school_calendar_id"), r.cond("school_calendar_id")));
        s.on("get_school_week_list", r -> r.list("SELECT week, CAST(begin_date AS VARCHAR) begin_date, CAST(end_date AS VARCHAR) end_date,"
                + " CASE WHEN CURRENT_DATE BETWEEN begin_date AND end_date THEN '1' ELSE '0' END now_week, school_calendar_id FROM school_week"
                + " WHERE school_id = ? AND school_year = ? AND school_term = ? ORDER BY week", r.school(), r.cond("school_year"), r.cond("school_term")));

        s.on("getData", "get_exam_invigilator_layout", r -> r.pagedTable("SELECT i.seat_layout_kaoshi_id, t.name teacher_name, e.course_name,"
                + " e.exam_date, e.exam_begin_time, e.exam_end_time, i.exam_place, i.kaoshi_name FROM exam_invigilator i"
                + " JOIN exam_time e ON e.exam_time_id = i.exam_time_id JOIN teacher t ON t.teacher_id = i.teacher_id" + INVIGILATION
                + " AND (? IN ('', '0') OR e.exam_time_id = ?) AND (? = '' OR t.user_id = ?) ORDER BY e.exam_date, e.exam_begin_time, i.kaoshi_name",
                r.school(), r.cond("exam_invigilate_id"), r.cond("exam_invigilate_id"), r.cond("exam_time_id"), r.cond("exam_time_id"),
                r.cond("user_id"), r.cond("user_id")));
        s.on("getData", "get_exam_invigilate_time", r -> r.pagedTable("SELECT e.exam_time_id, e.course_name, e.exam_date, e.exam_begin_time,"
                + " e.exam_end_time FROM exam_time e" + INVIGILATION + " ORDER BY e.exam_date, e.exam_begin_time",
                r.school(), r.cond("exam_invigilate_id"), r.cond("exam_invigilate_id")));

        s.on("teaching_evaluation_list", TeachingCommands::evaluations);
        s.on("teaching_evaluation_class", r -> {
            Map<String, Object> row = r.one("SELECT ec.FUCode FROM evaluation_class ec JOIN teacher t ON t.teacher_id = ec.teacher_id"
                    + " WHERE ec.process_id = ? AND t.user_id = ?", r.cond("process_id"), r.cond("user_id"));
            return row == null ? r.fail("没有评教数据") : r.ok().put("FUCode", row.get("FUCode"));
        });
        s.on("teaching_evaluation_objective", r -> r.table("SELECT sc.class_name, i.FICode, " + share("A") + " A, " + share("B") + " B, "
                + share("C") + " C, " + share("D") + " D, i.FIName, i.rowno, i.FDesc, '{\"data\":[[\"A\",' || " + count("A") + " || '],[\"B\",' || "
                + count("B") + " || '],[\"C\",' || " + count("C") + " || '],[\"D\",' || " + count("D") + " || '],[\"count\",' || COUNT(a.answer)"
                + " || ',\"' || COUNT(a.answer) || '\"]]}' data_json, COUNT(a.answer) count" + ANSWERS + " AND i.kind = 'O'"
                + " GROUP BY sc.class_name, i.FICode, i.FIName, i.rowno, i.FDesc ORDER BY i.rowno",
                r.cond("process_id"), r.cond("grade_id"), r.cond("FUCode")));
        s.on("teaching_evaluation_subjective", r -> r.table("SELECT i.FICode QID, i.process_id webEvaluateId, sc.class_name, i.FIName Question, i.rowno,"
                + " COALESCE('[\"' || LISTAGG(a.answer, '\",\"') WITHIN GROUP (ORDER BY a.student_id) || '\"]', '[]') stu_feedback" + ANSWERS
                + " AND i.kind = 'S' GROUP BY sc.class_name, i.FICode, i.process_id, i.FIName, i.rowno ORDER BY i.rowno",
                r.cond("process_id"), r.cond("grade_id"), r.cond("FUCode")));

        s.on("get_dept_list_ex", r -> r.table("SELECT dept_id, dept_name, dept_tag, sort_no FROM department WHERE school_id = ? ORDER BY sort_no", r.school()));
        s.on("get_dept_user_list", r -> r.pagedTable("SELECT t.teacher_id, t.name teacher_name, t.industry_no, t.user_id, m.dept_id sort_no, t.mobile_number,"
                + " t.sex, t.pic_name FROM dept_member m JOIN teacher t ON t.teacher_id = m.teacher_id WHERE m.dept_id = ? ORDER BY t.teacher_id", r.cond("dept_id")));
        s.on("getData", "m_get_stu_sanlv", r -> r.table("SELECT sc.class_name, co.course_name, t.name teacher_name, k.*, g.*, k.stu_exam_id publish_list_id"
                + " FROM (SELECT stu_exam_id, course_id, " + rates("") + " FROM " + SCORES + " WHERE class_id = ? GROUP BY stu_exam_id, course_id) k"
                + " JOIN (SELECT stu_exam_id grade_exam_id, " + rates("jidu_") + " FROM " + SCORES + " GROUP BY stu_exam_id) g ON g.grade_exam_id = k.stu_exam_id"
                + " JOIN school_class sc ON sc.class_id = ? JOIN course co ON co.course_id = k.course_id LEFT JOIN teacher_course tc"
                + " ON tc.class_id = sc.class_id AND tc.course_id = k.course_id LEFT JOIN teacher t ON t.teacher_id = tc.teacher_id ORDER BY k.course_id",
                r.cond("exam_id"), r.cond("class_id"), r.cond("exam_id"), r.cond("class_id")));

        s.on("get_health_state", r -> r.table("SELECT name, health_state_id FROM health_state WHERE school_id = ? ORDER BY health_state_id", r.school()));
        s.on("getStudentsList", TeachingCommands::students);
        s.on("getData", "dy_student_inside", r -> r.table("SELECT s.student_name, s.student_id, c.class_name FROM student s JOIN school_class c"
                + " ON c.class_id = s.class_id WHERE s.school_id = ? AND (s.school_no = ? OR s.two_dimensional_code = ?)", r.school(), r.cond("key_word"), r.cond("key_word")));
        s.on("get_new_student_info", TeachingCommands::studentInfo);
        s.on("get_student_id_account_detail", r -> r.list("SELECT mobile_number, account_id FROM parent_account WHERE student_id = ? ORDER BY account_id",
                r.cond("student_id")));
        s.on("reset_account_id_password", r -> r.update("UPDATE parent_account SET password = '123456', reset_by = ? WHERE account_id = ?",
                r.cond("operate_account_id"), r.cond("account_id")) > 0 ? r.ok().put("msg", "密码已重置") : r.fail("账号不存在"));
        s.on("reset_family_info", r -> r.update("UPDATE parent_account SET mobile_number = ? WHERE account_id = ?",
                r.cond("mobile_number"), r.cond("account_id")) > 0 ? r.ok().put("msg", "修改成功") : r.fail("账号不存在"));

        s.on("get_teacher_elegant", r -> r.pagedTable("SELECT maxim, introduce FROM teacher_elegant WHERE teacher_id = ?", r.cond("teacher_id")));
        s.on("add_teacher_elegant", r -> {
            r.update("MERGE INTO teacher_elegant (teacher_id, maxim, introduce) KEY (teacher_id) VALUES (?, ?, ?)",
                    r.cond("teacher_id"), r.cond("maxim"), r.cond("introduce"));
            return r.ok();
        });
    }

    /** Three rates of each course of one exam (the exam of its name, year, term and grade) for a class and for its grade. */
    private static final String SCORES = "(SELECT e.stu_exam_id, e.course_id, s.class_id, CAST(x.score AS DECIMAL(6, 2)) v, CAST(e.full_score AS DECIMAL(6, 2)) f"
            + " FROM stu_score x JOIN student s ON s.grade_student_id = x.grade_student_id JOIN stu_exam e ON e.stu_exam_id = x.stu_exam_id"
            + " JOIN stu_exam_class ec ON ec.stu_exam_id = e.stu_exam_id AND ec.class_id = s.class_id AND ec.status = '2' JOIN stu_exam n ON n.stu_exam_id = ?"
            + " AND n.stu_exam_name = e.stu_exam_name AND n.school_year = e.school_year AND n.school_term = e.school_term AND n.grade_no = e.grade_no"
            + " WHERE x.score <> '') b";

    /** Head count and average, and 优秀 (80% of full marks), 合格 (60%) and 学困 (under 40%): how many, and their rate. */
    private static String rates(String p) {
        return "COUNT(*) " + p + "join_Exam_people, CAST(ROUND(AVG(v), 1) AS VARCHAR) " + p + "average, " + rate("v >= 0.8 * f", p + "youxiulv")
                + ", " + rate("v >= 0.6 * f", p + "hegelv") + ", " + rate("v < 0.4 * f", p + "xuekunshenglv");
    }

    private static String rate(String test, String name) {
        String n = "SUM(CASE WHEN " + test + " THEN 1 ELSE 0 END)";
        return n + " " + name + "_people, CAST(ROUND(100.0 * " + n + " / COUNT(*), 1) AS VARCHAR) || '%' " + name;
    }

    /** The students of the school that the register's filters choose: classes, health states, boarding, sex, a number or a name. */
    private static final String STUDENTS = "SELECT c.grade_id, s.class_id, CAST(? AS VARCHAR) school_year, c.class_name, c.class_no, SUBSTRING(s.enter_school_time, 1, 4) enter_year,"
            + " s.seat_no, s.student_id, s.school_no, s.student_name, s.used_name, s.name_pinyin, s.sex, s.birth_day, s.nation, s.is_live_at_school,"
            + " h.name health_state_name, s.IDCard, s.home_addr, s.enter_school_time, s.two_dimensional_code, s.guardian_mobile FROM student s"
            + " JOIN school_class c ON c.class_id = s.class_id LEFT JOIN health_state h ON h.health_state_id = s.health_state_id"
            + " WHERE s.school_id = ? AND (? = '' OR ',' || ? || ',' LIKE '%,' || s.class_id || ',%') AND (? = '' OR ',' || ? || ',' LIKE '%,' || s.health_state_id || ',%')"
            + " AND (? = '' OR s.is_live_at_school = ?) AND (? = '' OR s.sex = ?) AND (? = '' OR s.school_no = ?) AND (? = '' OR s.student_name LIKE '%' || ? || '%')"
            + " ORDER BY s.class_id, CAST(s.seat_no AS INT)";

    /** The items of one survey for the classes of one grade_id judging one teacher (FUCode), with their answers. */
    private static final String ANSWERS = " FROM evaluation_item i JOIN evaluation_class ec ON ec.process_id = i.process_id"
            + " JOIN school_class sc ON sc.class_id = ec.class_id LEFT JOIN evaluation_answer a ON a.process_id = i.process_id"
            + " AND a.class_id = ec.class_id AND a.FUCode = ec.FUCode AND a.FICode = i.FICode WHERE i.process_id = ? AND sc.grade_id = ? AND ec.FUCode = ?";

    private static String count(String answer) {
        return "SUM(CASE WHEN a.answer = '" + answer + "' THEN 1 ELSE 0 END)";
    }

    /** The percentage of the answers that chose one option. */
    private static String share(String answer) {
        return "CAST(COALESCE(ROUND(100.0 * " + count(answer) + " / NULLIF(COUNT(a.answer), 0), 1), 0) AS VARCHAR)";
    }

    private static Object students(Req r) throws Exception {
        String[] filters = {r.cond("health_state_ids"), r.cond("is_live_at_school"), r.cond("sex"), r.cond("school_no"), r.cond("student_name")};
        java.util.List<Object> args = new java.util.ArrayList<Object>(java.util.Arrays.asList(r.cond("school_year"), r.school(), r.cond("class_id"), r.cond("class_id")));
        for (String filter : filters) {
            args.add(filter);
            args.add(filter);
        }
        JSONObject reply = r.pagedTable(STUDENTS, args.toArray());
        int limit = Math.max(1, r.field("page").optInt("limit", 1));
        return reply.put("total", (reply.getInt("records") + limit - 1) / limit);
    }

    private static Object studentInfo(Req r) throws Exception {
        JSONArray results = r.list("SELECT s.school_no, p.account_id, s.student_name, s.used_name, s.sex, s.name_pinyin, c.class_name, s.seat_no,"
                + " s.nation nation_name, s.birth_day, s.IDCard, s.home_addr, s.enter_school_time, s.is_live_at_school, h.name health_state,"
                + " s.two_dimensional_code FROM student s JOIN school_class c ON c.class_id = s.class_id LEFT JOIN health_state h"
                + " ON h.health_state_id = s.health_state_id LEFT JOIN parent_account p ON p.student_id = s.student_id WHERE s.student_id = ? AND s.school_id = ?",
                r.cond("student_id"), r.cond("school_id")).getJSONArray("results");
        if (results.length() == 0) {
            return r.fail("没有该学生");
        }
        results.getJSONObject(0).put("guardians", r.list("SELECT id, title, name, age, work_addr, contact_tel, work_nature, card_type, card_no"
                + " FROM student_guardian WHERE student_id = ? ORDER BY id", r.cond("student_id")).getJSONArray("results"));
        results.getJSONObject(0).put("eyes_height_weight", r.list("SELECT left_vision, right_vision, height, weight, school_year, school_term"
                + " FROM student_body WHERE student_id = ? ORDER BY school_year DESC, school_term DESC", r.cond("student_id")).getJSONArray("results"));
        return r.ok().put("results", results).put("picdir", r.one("SELECT @base || '/file/' d").get("d"))
                .put("attachment", r.list("SELECT id, picurl, ATTACHMENT_ID, type, sort FROM student_attachment WHERE student_id = ? ORDER BY id",
                        r.cond("student_id")).getJSONArray("results"));
    }

    private static Object schedule(Req r, String slots, Object... slotArgs) throws Exception {
        Object[] args = new Object[6 + slotArgs.length];
        Object[] head = {r.school(), r.cond("school_year"), r.cond("school_term"), r.cond("user_id"), r.cond("grade_id"), r.cond("user_id")};
        System.arraycopy(head, 0, args, 0, 6);
        System.arraycopy(slotArgs, 0, args, 6, slotArgs.length);
        JSONObject reply = r.table(COURSES + slots + " ORDER BY c.class_section, c.week_day", args);
        return reply.put("ctime", r.table("SELECT cs, bt, et, name FROM class_time WHERE school_id = ? ORDER BY cs", r.school()).get("results"))
                .put("nowdate", r.one("SELECT CAST(CURRENT_DATE AS VARCHAR) d").get("d"));
    }

    private static Object evaluations(Req r) throws Exception {
        JSONArray data = new JSONArray();
        for (Map<String, Object> p : r.query("SELECT DISTINCT p.* FROM evaluation_process p JOIN evaluation_class ec ON ec.process_id = p.process_id"
                + " JOIN teacher t ON t.teacher_id = ec.teacher_id WHERE p.school_id = ? AND p.school_year = ? AND p.school_term = ? AND t.user_id = ?"
                + " ORDER BY p.AddDate DESC", r.school(), r.cond("school_year"), r.cond("school_term"), r.cond("user_id"))) {
            JSONObject survey = new JSONObject(p);
            survey.put("classes", r.list("SELECT sc.class_name, sc.grade_id, sc.class_id FROM evaluation_class ec JOIN school_class sc"
                    + " ON sc.class_id = ec.class_id JOIN teacher t ON t.teacher_id = ec.teacher_id WHERE ec.process_id = ? AND t.user_id = ?"
                    + " ORDER BY sc.class_id", p.get("process_id"), r.cond("user_id")).getJSONArray("results"));
            data.put(survey);
        }
        return r.ok().put("data", data);
    }
}
