// School server stand-in: grades and a teacher's classes and courses; exams, score entry, analysis, publishing, score SMS and score queries.
package school;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ScoresCommands {

    private static final String[] EXAM = {"school_id", "school_year", "school_term", "course_id", "full_score", "grade_no", "stu_exam_type_id",
            "stu_exam_name", "stu_exam_name_short", "user_id", "user_ids", "begin_date", "end_date"};
    /** The entered scores (v) of one exam in one class, by the exam and the class's grade_id. */
    private static final String CLASS_SCORES = "SELECT CAST(x.score AS DECIMAL(6, 2)) v FROM stu_score x JOIN student s ON s.grade_student_id = x.grade_student_id"
            + " JOIN school_class c ON c.class_id = s.class_id WHERE x.stu_exam_id = ? AND c.grade_id = ? AND x.score IS NOT NULL";
    /** Published scores of the exams named like the given one in its year and term, with each student's rank in the class and the grade. */
    private static final String PUBLISHED = "SELECT s.student_id, s.student_name, s.class_id, e.stu_exam_id, e.course_id, co.course_name, x.score,"
            + " RANK() OVER (PARTITION BY e.stu_exam_id, s.class_id ORDER BY CAST(x.score AS DECIMAL(6, 2)) DESC) class_rank,"
            + " RANK() OVER (PARTITION BY e.stu_exam_id ORDER BY CAST(x.score AS DECIMAL(6, 2)) DESC) grade_rank"
            + " FROM stu_score x JOIN student s ON s.grade_student_id = x.grade_student_id JOIN stu_exam e ON e.stu_exam_id = x.stu_exam_id"
            + " JOIN course co ON co.course_id = e.course_id JOIN stu_exam_class ec ON ec.stu_exam_id = e.stu_exam_id AND ec.class_id = s.class_id AND ec.status = '2'"
            + " JOIN stu_exam n ON n.stu_exam_id = ? AND n.stu_exam_name = e.stu_exam_name AND n.school_year = e.school_year AND n.school_term = e.school_term"
            + " AND n.grade_no = e.grade_no"
            + " WHERE x.score IS NOT NULL";

    static void register(SchoolServer s) throws Exception {
        s.load("scores.sql");
        s.on("getData", "dy_grade", r -> r.table("SELECT grade_id, grade_name FROM grade WHERE school_id = ? ORDER BY grade_id", r.school()));
        s.on("get_user_class", r -> r.pagedTable("SELECT c.grade_id, c.class_id, c.class_name, c.class_no, c.grade_no FROM school_class c"
                + " JOIN teacher t ON t.user_id = ? AND t.school_id = c.school_id WHERE c.head_teacher_id = t.teacher_id"
                + " OR c.class_id IN (SELECT class_id FROM teacher_course WHERE teacher_id = t.teacher_id) ORDER BY c.class_id", r.cond("user_id")));
        s.on("get_exam_teacher_course", r -> {
            JSONArray data = rows(r, "SELECT DISTINCT c.course_id, c.course_name FROM teacher_course t JOIN course c ON c.course_id = t.course_id"
                    + " WHERE t.teacher_id = ? ORDER BY c.course_id", r.cond("teacher_id"));
            return r.ok().put("data_count", String.valueOf(data.length())).put("data", data);
        });
        s.on("get_exam_list", ScoresCommands::examList);
        s.on("add_exam", r -> saveExam(r, null));
        s.on("edit_exam", r -> saveExam(r, r.cond("stu_exam_id")));
        s.on("delete_exam", r -> {
            r.update("DELETE FROM stu_score WHERE stu_exam_id = ?", r.cond("stu_exam_id"));
            r.update("DELETE FROM stu_exam_class WHERE stu_exam_id = ?", r.cond("stu_exam_id"));
            return r.update("DELETE FROM stu_exam WHERE stu_exam_id = ?", r.cond("stu_exam_id")) == 0 ? r.fail("考试不存在") : r.ok().put("msg", "删除成功");
        });
        s.on("get_stu_ability_score", r -> r.ok().put("data", rows(r, "SELECT s.student_id, s.grade_student_id, x.stu_ability_score_id, c.grade_id,"
                + " s.student_name, s.seat_no, s.school_no, x.score, x.score_type, x.remark, x.last_update_time, '' assist_score FROM student s"
                + " JOIN school_class c ON c.class_id = s.class_id LEFT JOIN stu_score x ON x.grade_student_id = s.grade_student_id AND x.stu_exam_id = ?"
                + " WHERE c.grade_id = ? ORDER BY CAST(s.seat_no AS INT)", r.cond("stu_exam_id"), r.cond("grade_id"))));
        s.on("edit_stu_score", ScoresCommands::editScore);
        s.on("check_publish", r -> {
            Map<String, Object> c = r.one("SELECT x.status FROM stu_exam_class x JOIN school_class c ON c.class_id = x.class_id"
                    + " WHERE x.stu_exam_id = ? AND c.grade_id = ?", r.cond("stu_exam_id"), r.cond("grade_id"));
            return c == null ? r.fail("班级不在该考试中") : r.ok().put("status", "2".equals(c.get("status")) ? "1" : "0");
        });
        s.on("get_ability_score_range", r -> r.ok().put("data", rows(r, "SELECT range_id, title FROM score_range WHERE school_id = ? ORDER BY range_id", r.school())));
        s.on("get_score_analyse", ScoresCommands::analyse);
        s.on("publish_stu_score", r -> r.update("UPDATE stu_exam_class SET status = '2' WHERE stu_exam_id = ? AND analyse <> '' AND (? = '' OR class_id = ?)",
                r.cond("stu_exam_id"), r.cond("class_id"), r.cond("class_id")) == 0 ? r.fail("请先进行成绩分析") : r.ok().put("msg", "发布成功"));
        s.on("get_score_paiming_list", r -> {
            Map<String, Object> c = r.one("SELECT x.class_id, x.analyse FROM stu_exam_class x JOIN school_class c ON c.class_id = x.class_id"
                    + " WHERE x.stu_exam_id = ? AND c.grade_id = ?", r.cond("stu_exam_id"), r.cond("grade_id"));
            return c == null ? r.fail("班级不在该考试中") : r.ok().put("analyse", c.get("analyse")).put("data", notices(r, c.get("class_id")));
        });
        s.on("set_parent_visible", r -> r.update("UPDATE stu_score SET parent_visible = ? WHERE stu_exam_id = ? AND grade_student_id = ?",
                r.cond("parent_visible"), r.cond("stu_exam_id"), r.cond("grade_student_id")) == 0 ? r.fail("成绩不存在") : r.ok());
        s.on("teacher_Leaving_comment", r -> r.update("UPDATE stu_score SET comment = ? WHERE stu_exam_id = ? AND grade_student_id = ?",
                r.cond("comment"), r.cond("stu_exam_id"), r.cond("grade_student_id")) == 0 ? r.fail("成绩不存在") : r.ok());
        s.on("send_stu_score_sms", r -> {
            List<Map<String, Object>> classes = r.query("SELECT class_id FROM stu_exam_class WHERE stu_exam_id = ? AND status = '2'", r.cond("stu_exam_id"));
            if (classes.isEmpty()) {
                return r.fail("成绩尚未发布");
            }
            for (Map<String, Object> c : classes) {
                JSONArray students = notices(r, c.get("class_id"));
                for (int i = 0; i < students.length(); i++) {
                    if (students.getJSONObject(i).getString("isSMS").equals("1")) {
                        sms(r, 1, c.get("class_id"), students.getJSONObject(i).getString("student_id"), students.getJSONObject(i).getString("notice"));
                    }
                }
            }
            return r.ok().put("msg", "发送成功");
        });
        s.on("get_send_stu_score_sms_status", r -> {
            JSONArray data = rows(r, "SELECT m.id, m.status, m.student_id, s.student_name, m.sms_content, s.grade_student_id FROM score_sms m"
                    + " JOIN student s ON s.student_id = m.student_id WHERE m.id IN (SELECT MAX(id) FROM score_sms WHERE kind = 1 AND stu_exam_id = ?"
                    + " AND class_id = ? GROUP BY student_id) ORDER BY CAST(s.seat_no AS INT)", r.cond("stu_exam_id"), r.cond("class_id"));
            return r.ok().put("data_count", String.valueOf(data.length())).put("data", data);
        });
        s.on("resend_exam_sms", r -> sms(r, 1, r.cond("class_id"), r.cond("student_id"), r.cond("sms_comment")) ? r.ok().put("msg", "发送成功") : r.fail("家长手机号码为空"));
        s.on("send_class_sms", r -> {
            if (r.one("SELECT 1 FROM student WHERE student_id = ?", r.cond("student_id")) == null) {
                return r.fail("学生不存在");
            }
            boolean sent = sms(r, 2, r.cond("class_id"), r.cond("student_id"), r.cond("sms_content"));
            return r.ok().put("msm_code", sent ? "0" : "1").put("msg", sent ? "发送成功" : "家长手机号码为空");
        });
        s.on("check_sms_status", r -> {
            JSONObject data = new JSONObject();
            for (String[] part : new String[][]{{"have_send", "成功"}, {"no_have_send", "失败"}}) {
                JSONArray students = rows(r, "SELECT s.grade_student_id, m.student_id, m.sms_content, s.student_name, m.id FROM score_sms m"
                        + " JOIN student s ON s.student_id = m.student_id WHERE m.status = ? AND m.id IN (SELECT MAX(id) FROM score_sms WHERE kind = 2"
                        + " AND stu_exam_id = ? AND class_id = ? GROUP BY student_id) ORDER BY CAST(s.seat_no AS INT)", part[1], r.cond("stu_exam_id"), r.cond("class_id"));
                data.put(part[0], new JSONObject().put(part[0] + "_count", String.valueOf(students.length())).put("students", students));
            }
            return r.ok().put("data", data);
        });
        s.on("getData", "dy_get_stu_exams", r -> r.pagedTable("SELECT MIN(e.stu_exam_id) stu_exam_id, e.school_year, g.grade_name, e.school_term,"
                + " MIN(e.stu_exam_id) stu_exam_no, e.stu_exam_name, MIN(e.begin_date) begin_date, MAX(e.end_date) end_date,"
                + " CASE WHEN MAX(x.status) = '2' THEN '1' ELSE '0' END hasScore FROM stu_exam e JOIN stu_exam_class x ON x.stu_exam_id = e.stu_exam_id"
                + " LEFT JOIN grade g ON g.grade_id = e.grade_no WHERE x.class_id = ? AND e.school_year = ? AND e.school_term = ?"
                + " GROUP BY e.school_year, e.school_term, e.stu_exam_name, g.grade_name ORDER BY 1", r.cond("class_id"), r.cond("school_year"), r.cond("school_term")));
        s.on("getData", "dy_get_class_exams_score", ScoresCommands::classScores);
        s.on("getData", "dy_m_get_stu_scores", r -> r.table("SELECT course_id, course_name, score, class_rank, grade_rank FROM (" + PUBLISHED + ") q"
                + " WHERE student_id = ? ORDER BY course_id", r.cond("exam_id"), r.cond("stu_id")));
    }

    /** The teacher's exams of the year and term, each with its classes (and their status) and teachers; remark tells whether all are published. */
    static Object examList(Req r) throws Exception {
        JSONArray data = new JSONArray();
        for (Map<String, Object> e : r.query("SELECT e.*, c.course_name, g.grade_name, (SELECT CASE WHEN MIN(status) = '2' THEN '已完成' ELSE '未完成' END"
                + " FROM stu_exam_class x WHERE x.stu_exam_id = e.stu_exam_id) remark, (SELECT LISTAGG(class_id, ',') WITHIN GROUP (ORDER BY class_id)"
                + " FROM stu_exam_class x WHERE x.stu_exam_id = e.stu_exam_id) class_id_list FROM stu_exam e LEFT JOIN course c ON c.course_id = e.course_id"
                + " LEFT JOIN grade g ON g.grade_id = e.grade_no WHERE e.user_id = ? AND e.school_year = ? AND e.school_term = ? ORDER BY e.stu_exam_id",
                r.cond("user_id"), r.cond("school_year"), r.cond("school_term"))) {
            JSONObject exam = object(e);
            exam.put("classes", rows(r, "SELECT x.class_id, c.class_name, c.grade_id, x.status FROM stu_exam_class x JOIN school_class c ON c.class_id = x.class_id"
                    + " WHERE x.stu_exam_id = ? ORDER BY x.class_id", e.get("stu_exam_id")));
            exam.put("teachers", rows(r, "SELECT name teacher_name, user_id FROM teacher WHERE LOCATE(',' || user_id || ',', ?) > 0", "," + e.get("user_ids") + ","));
            data.put(exam);
        }
        return r.ok().put("data", data);
    }

    /** add_exam (id null) or edit_exam: the exam's fields and its classes; classes kept keep their status. */
    static Object saveExam(Req r, String id) throws Exception {
        List<Object> values = new ArrayList<Object>();
        for (String column : EXAM) {
            values.add(r.cond(column));
        }
        if (id == null) {
            r.update("INSERT INTO stu_exam (" + String.join(", ", EXAM) + ") VALUES (?" + ", ?".repeat(EXAM.length - 1) + ")", values.toArray());
            id = String.valueOf(r.one("SELECT MAX(stu_exam_id) id FROM stu_exam").get("id"));
        } else {
            values.add(id);
            if (r.update("UPDATE stu_exam SET " + String.join(" = ?, ", EXAM) + " = ? WHERE stu_exam_id = ?", values.toArray()) == 0) {
                return r.fail("考试不存在");
            }
        }
        String classes = "," + r.cond("class_id_list") + ",";
        r.update("DELETE FROM stu_exam_class WHERE stu_exam_id = ? AND LOCATE(',' || class_id || ',', ?) = 0", id, classes);
        for (String classId : r.cond("class_id_list").split(",")) {
            r.update("MERGE INTO stu_exam_class (stu_exam_id, class_id) KEY (stu_exam_id, class_id) VALUES (?, ?)", id, classId);
        }
        return r.ok().put("msg", "保存成功");
    }

    /** Stores one student's score (empty: not entered); a class with a score counts as entered. */
    static Object editScore(Req r) throws Exception {
        String score = r.cond("score");
        Map<String, Object> exam = r.one("SELECT full_score FROM stu_exam WHERE stu_exam_id = ?", r.cond("stu_exam_id"));
        if (exam == null) {
            return r.fail("考试不存在");
        }
        if (!score.isEmpty() && (!score.matches("\\d+(\\.\\d+)?") || new BigDecimal(score).compareTo(new BigDecimal((String) exam.get("full_score"))) > 0)) {
            return r.fail("成绩不正确");
        }
        r.update("MERGE INTO stu_score (stu_exam_id, grade_student_id, score, score_type, remark, last_update_time) KEY (stu_exam_id, grade_student_id)"
                + " VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", r.cond("stu_exam_id"), r.cond("grade_student_id"), score.isEmpty() ? null : score,
                r.cond("score_type"), r.cond("remark"));
        r.update("UPDATE stu_exam_class SET status = '1' WHERE stu_exam_id = ? AND status = '0' AND class_id = (SELECT class_id FROM student WHERE grade_student_id = ?)",
                r.cond("stu_exam_id"), r.cond("grade_student_id"));
        return r.ok().put("msg", "保存成功");
    }

    /** Analyses one class's scores against the score lines and the chosen ranges; the result is kept for publishing. */
    static Object analyse(Req r) throws Exception {
        String exam = r.cond("stu_exam_id");
        String grade = r.cond("grade_id");
        Map<String, Object> st = r.one("SELECT COUNT(*) n, AVG(v) average, MAX(v) high, MIN(v) low, SUM(CASE WHEN v >= ? THEN 1 ELSE 0 END) h,"
                + " SUM(CASE WHEN v >= ? THEN 1 ELSE 0 END) e, SUM(CASE WHEN v >= ? THEN 1 ELSE 0 END) p FROM (" + CLASS_SCORES + ") q",
                new BigDecimal(r.cond("high_score")), new BigDecimal(r.cond("excellent_score")), new BigDecimal(r.cond("pass_score")), exam, grade);
        if (((Number) st.get("n")).intValue() == 0) {
            return r.fail("暂无成绩");
        }
        JSONObject result = new JSONObject().put("参考人数", st.get("n")).put("平均分", number(st.get("average"))).put("最高分", number(st.get("high")))
                .put("最低分", number(st.get("low"))).put("高分人数", st.get("h")).put("优秀人数", st.get("e")).put("及格人数", st.get("p"));
        for (String range : r.cond("range_ids").split(",")) {
            Map<String, Object> count = r.one("SELECT g.title, (SELECT COUNT(*) FROM (" + CLASS_SCORES + ") q WHERE v BETWEEN g.low AND g.high) n"
                    + " FROM score_range g WHERE g.range_id = ?", exam, grade, range);
            if (count != null) {
                result.put((String) count.get("title"), count.get("n"));
            }
        }
        r.update("UPDATE stu_exam_class SET analyse = ? WHERE stu_exam_id = ? AND class_id = (SELECT class_id FROM school_class WHERE grade_id = ?)",
                result.toString(), exam, grade);
        return r.ok().put("data", new JSONArray().put(result));
    }

    /** The class's entered scores with the class rank and the parents' notice, which carries what the request's is_* flags ask for. */
    static JSONArray notices(Req r, Object classId) throws Exception {
        Map<String, Object> st = r.one("SELECT e.stu_exam_name, e.school_year, e.school_term, c.course_name, MAX(CAST(x.score AS DECIMAL(6, 2))) high,"
                + " MIN(CAST(x.score AS DECIMAL(6, 2))) low, AVG(CAST(x.score AS DECIMAL(6, 2))) average FROM stu_exam e JOIN course c ON c.course_id = e.course_id"
                + " LEFT JOIN stu_score x ON x.stu_exam_id = e.stu_exam_id AND x.score IS NOT NULL AND x.grade_student_id IN"
                + " (SELECT grade_student_id FROM student WHERE class_id = ?) WHERE e.stu_exam_id = ? GROUP BY e.stu_exam_name, e.school_year, e.school_term,"
                + " c.course_name", classId, r.cond("stu_exam_id"));
        JSONArray students = rows(r, "SELECT s.student_id, s.student_name, x.parent_visible isSMS, s.seat_no, s.grade_student_id, x.score,"
                + " RANK() OVER (ORDER BY CAST(x.score AS DECIMAL(6, 2)) DESC) class_rank, x.comment FROM stu_score x"
                + " JOIN student s ON s.grade_student_id = x.grade_student_id WHERE x.stu_exam_id = ? AND s.class_id = ? AND x.score IS NOT NULL"
                + " ORDER BY CAST(s.seat_no AS INT)", r.cond("stu_exam_id"), classId);
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            String[] parts = {",学年" + st.get("school_year"), ",学期" + st.get("school_term"), ",班级排名" + student.getString("class_rank"),
                    ",最高分" + number(st.get("high")), ",最低分" + number(st.get("low")), ",平均分" + number(st.get("average"))};
            String[] flags = {"is_school_year", "is_school_term", "is_class_rank", "is_highest_score", "is_Minimum_score", "is_average"};
            StringBuilder notice = new StringBuilder(student.getString("student_name") + "同学," + st.get("stu_exam_name") + st.get("course_name")
                    + "成绩" + student.getString("score"));
            for (int k = 0; k < flags.length; k++) {
                notice.append(r.cond(flags[k]).equals("1") ? parts[k] : "");
            }
            student.put("notice", notice + (student.getString("comment").isEmpty() ? "" : ",老师留言:" + student.getString("comment")));
        }
        return students;
    }

    /** Sends one SMS to a student's guardian (kind 1: a course's score, 2: class scores); it fails without a guardian's number. */
    static boolean sms(Req r, int kind, Object classId, String studentId, String content) throws Exception {
        Map<String, Object> student = r.one("SELECT guardian_mobile FROM student WHERE student_id = ?", studentId);
        boolean sent = student != null && student.get("guardian_mobile") != null;
        r.update("INSERT INTO score_sms (kind, stu_exam_id, class_id, student_id, sms_content, status, oper_user_id) VALUES (?, ?, ?, ?, ?, ?, ?)",
                kind, r.cond("stu_exam_id"), classId, studentId, content, sent ? "成功" : "失败", r.cond("oper_user_id"));
        return sent;
    }

    /**
     * One row per student of the class with published scores of the exam (the exams of its name): course names and scores as quoted lists,
     * with the total last when there is more than one course, and the ranks by total in the class and the grade.
     */
    static Object classScores(Req r) throws Exception {
        List<String> courses = new ArrayList<String>();
        Map<String, Map<String, String>> scores = new HashMap<String, Map<String, String>>();
        Map<String, BigDecimal> totals = new HashMap<String, BigDecimal>();
        Map<String, String> names = new HashMap<String, String>();
        Map<String, String> classes = new HashMap<String, String>();
        for (Map<String, Object> row : r.query(PUBLISHED + " ORDER BY e.course_id", r.cond("stu_exam_id"))) {
            String student = (String) row.get("student_id");
            if (!courses.contains(row.get("course_name")) && r.cond("class_id").equals(row.get("class_id"))) {
                courses.add((String) row.get("course_name"));
            }
            scores.computeIfAbsent(student, k -> new HashMap<String, String>()).put((String) row.get("course_name"), number2((String) row.get("score")));
            totals.merge(student, new BigDecimal((String) row.get("score")), BigDecimal::add);
            names.put(student, (String) row.get("student_name"));
            classes.put(student, (String) row.get("class_id"));
        }
        String[] columns = {"course_name", "score", "class_rank", "grade_rank", "student_name", "student_id", "notice", "position_percent", "total_score"};
        List<String[]> table = new ArrayList<String[]>();
        for (String student : totals.keySet()) {
            if (!r.cond("class_id").equals(classes.get(student))) {
                continue;
            }
            List<String> list = new ArrayList<String>();
            for (String course : courses) {
                list.add(scores.get(student).getOrDefault(course, ""));
            }
            int classRank = 1;
            int gradeRank = 1;
            for (String other : totals.keySet()) {
                gradeRank += totals.get(other).compareTo(totals.get(student)) > 0 ? 1 : 0;
                classRank += totals.get(other).compareTo(totals.get(student)) > 0 && classes.get(other).equals(classes.get(student)) ? 1 : 0;
            }
            String total = totals.get(student).setScale(2).toPlainString();
            table.add(new String[]{quoted(courses, courses.size() > 1 ? "总分" : null), quoted(list, courses.size() > 1 ? total : null),
                    String.valueOf(classRank), String.valueOf(gradeRank), names.get(student), student, "",
                    gradeRank * 100 / totals.size() + "%", total});
        }
        table.sort((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]));
        JSONArray cols = new JSONArray();
        for (int i = 0; i < columns.length; i++) {
            cols.put(new JSONArray(Arrays.asList(String.valueOf(i), "string", columns[i], columns[i])));
        }
        JSONArray data = new JSONArray();
        for (String[] row : table) {
            data.put(new JSONArray(Arrays.asList(row)));
        }
        return r.ok().put("records", table.size()).put("results", new JSONObject().put("record_count", table.size()).put("Cols", cols).put("Data", data));
    }

    private static String quoted(List<String> items, String last) {
        List<String> all = new ArrayList<String>(items);
        if (last != null) {
            all.add(last);
        }
        return "[\"" + String.join("\",\"", all) + "\"]";
    }

    private static String number2(String score) {
        return new BigDecimal(score).setScale(2).toPlainString();
    }

    private static String number(Object value) {
        return value == null ? "" : new BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static JSONObject object(Map<String, Object> row) throws Exception {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Object> cell : row.entrySet()) {
            o.put(cell.getKey(), cell.getValue() == null ? "" : String.valueOf(cell.getValue()));
        }
        return o;
    }

    /** Rows as objects of text values, null as "". */
    private static JSONArray rows(Req r, String sql, Object... args) throws Exception {
        JSONArray a = new JSONArray();
        for (Map<String, Object> row : r.query(sql, args)) {
            a.put(object(row));
        }
        return a;
    }
}
