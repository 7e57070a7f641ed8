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

        s.on("get_teacher_elegant", r -> r.pagedTable("SELECT maxim, introduce FROM teacher_elegant WHERE teacher_id = ?", r.cond("teacher_id")));
        s.on("add_teacher_elegant", r -> {
            r.update("MERGE INTO teacher_elegant (teacher_id, maxim, introduce) KEY (teacher_id) VALUES (?, ?, ?)",
                    r.cond("teacher_id"), r.cond("maxim"), r.cond("introduce"));
            return r.ok();
        });
    }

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

    private static Object schedule(Req r, String slots, Object... slotArgs) throws Exception {
        Object[] args = new Object[6 + slotArgs.length];
        Object[] head = {r.school(), r.cond("school_year"), r.cond("school_term"), r.cond("user_id"), r.cond("grade_id"), r.cond("user_id")};
        System.arraycopy(head, 0, args, 0, 6);
        System.arraycopy(slotArgs, 0, args, 6, slotArgs.length);
        JSONObject reply = r.table(COURSES + slots + " ORDER BY c.class_section, c.week_day", args);
        JSONArray times = new JSONArray();
        for (Map<String, Object> t : r.query("SELECT cs, bt, et, name FROM class_time WHERE school_id = ? ORDER BY cs", r.school())) {
            times.put(new JSONArray().put(String.valueOf(t.get("cs"))).put(t.get("bt")).put(t.get("et")).put(t.get("name")));
        }
        return reply.put("ctime", new JSONObject().put("Data", times));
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
