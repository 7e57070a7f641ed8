// School server stand-in: open classes: the lists (all approved, mine, to approve), apply, edit, delete, approve, evaluation and notes.
package school;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class OpenClassCommands {

    private static final String TIME = "'yyyy-MM-dd HH:mm:ss'";
    /** Whether the user (user_id) holds the approving function 18000150. */
    private static final String AUDITOR = "EXISTS (SELECT 1 FROM teacher u JOIN user_function f ON f.user_id = u.username"
            + " WHERE u.user_id = ? AND f.function_id = '18000150')";
    /** The classes as the lists show them to one user (the first ?): status 10 to approve, 12 refused, 11 evaluated by the user, 13 approved. */
    private static final String LIST = "SELECT o.open_class_id, '1' code_type, o.code, o.title, o.summary, '' level, '' level_text, '' prize,"
            + " o.time_type, COALESCE(b.name, '') begin_time_text, COALESCE(e.name, '') end_time_text, FORMATDATETIME(o.begin_time, " + TIME + ") begin_time,"
            + " FORMATDATETIME(o.end_time, " + TIME + ") end_time, FORMATDATETIME(o.begin_time, " + TIME + ") sign_begin_time,"
            + " FORMATDATETIME(DATEADD('DAY', 1, o.end_time), " + TIME + ") sign_end_time, '1' type, s.school_name, t.name teacher_name, '' remark,"
            + " o.IsPass, o.course_id, c.course_name, o.begin_time_type_value, o.teaching_place_id, o.class_id, o.class_name, o.place_name,"
            + " @base || '/file/h5/openclass.html?code=' || o.code webapp_url, FORMATDATETIME(o.create_time, " + TIME + ") create_time,"
            + " CASE WHEN o.IsPass = '0' THEN '10' WHEN o.IsPass = '2' THEN '12' WHEN v.user_id IS NOT NULL THEN '11' ELSE '13' END status,"
            + " CASE WHEN o.IsPass = '0' THEN '#FF8800' WHEN o.IsPass = '2' THEN '#FE3E3E' WHEN v.user_id IS NOT NULL THEN '#2E8BE6' ELSE '#4CAF50' END status_color,"
            + " CASE WHEN o.IsPass = '0' THEN '待审核' WHEN o.IsPass = '2' THEN '未通过' WHEN v.user_id IS NOT NULL THEN '已评价' ELSE '已通过' END status_text,"
            + " t.name create_user_name, COALESCE(a.name, '') auth_user_name, COALESCE(FORMATDATETIME(o.auth_time, " + TIME + "), '') auth_time,"
            + " o.auth_content, CASE WHEN v.user_id IS NULL THEN '0' ELSE '1' END IsEva FROM open_class o"
            + " JOIN school s ON s.school_id = o.school_id LEFT JOIN teacher t ON t.user_id = o.create_user_id AND t.school_id = o.school_id"
            + " LEFT JOIN teacher a ON a.user_id = o.auth_user_id AND a.school_id = o.school_id LEFT JOIN course c ON c.course_id = o.course_id"
            + " LEFT JOIN class_time b ON b.school_id = o.school_id AND CAST(b.cs AS VARCHAR) = o.begin_time_type_value"
            + " LEFT JOIN class_time e ON e.school_id = o.school_id AND CAST(e.cs AS VARCHAR) = o.end_time_type_value"
            + " LEFT JOIN open_class_evaluate v ON v.open_class_id = o.open_class_id AND v.user_id = ? WHERE o.school_id = ?";

    static void register(SchoolServer s) throws Exception {
        s.load("openclass.sql");
        s.on("open_class_list", r -> {
            String user = r.cond("user_id"), order = " ORDER BY o.begin_time DESC";
            switch (r.cond("auth")) {
                case "self":
                    return r.list(LIST + " AND o.create_user_id = ?" + order, user, r.school(), user);
                case "manager":
                    return r.list(LIST + " AND " + AUDITOR + order, user, r.school(), user);
                default:
                    return r.list(LIST + " AND o.IsPass = '1' AND (? = '' OR o.code = ?)" + order, user, r.school(), r.cond("code"), r.cond("code"));
            }
        });
        s.on("create_open_class", r -> save(r, null));
        s.on("edit_open_class", r -> save(r, r.cond("open_class_id")));
        s.on("delete_open_class", r -> r.update("DELETE FROM open_class WHERE open_class_id = ? AND create_user_id = ? AND IsPass = '0'",
                r.cond("open_class_id"), r.cond("user_id")) == 0 ? r.fail("只能删除自己未审核的申请") : r.ok().put("msg", "删除成功"));
        s.on("auth_open_class", r -> {
            if (r.one("SELECT 1 FROM DUAL WHERE " + AUDITOR, r.cond("user_id")) == null) {
                return r.fail("没有审核权限");
            }
            return !r.cond("pass_switch").matches("[12]") || r.update("UPDATE open_class SET IsPass = ?, auth_user_id = ?, auth_time = CURRENT_TIMESTAMP,"
                    + " auth_content = ? WHERE open_class_id = ? AND school_id = ? AND IsPass = '0'", r.cond("pass_switch"), r.cond("user_id"),
                    r.cond("content"), r.cond("open_class_id"), r.school()) == 0 ? r.fail("该申请已审核") : r.ok().put("msg", "审核成功");
        });
        s.on("get_open_class_evaluate_detail", OpenClassCommands::evaluation);
    }

    /** A new application (id null) or a change to one not yet approved; times are "yyyy-MM-dd HH:mm" with or without seconds. */
    private static Object save(Req r, String id) throws Exception {
        String begin = r.cond("begin_time"), end = r.cond("end_time");
        String format = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?";
        if (!begin.matches(format) || !end.matches(format)) {
            return r.fail("请选择正确的时间");
        }
        List<Object> values = new ArrayList<Object>(Arrays.asList(r.cond("title"), r.cond("summary"), r.cond("school_year"), r.cond("school_term"), r.cond("course_id"),
                r.cond("class_grade_id"), r.cond("class_name_text"), r.field("cond").optString("teaching_place_id", "0"), r.cond("teaching_place_text"),
                r.cond("begin_time_type"), begin.length() == 16 ? begin + ":00" : begin, end.length() == 16 ? end + ":00" : end,
                r.cond("begin_time_type_value"), r.cond("end_time_type_value"), r.school()));
        String columns = "title = ?, summary = ?, school_year = ?, school_term = ?, course_id = ?, class_id = ?, class_name = ?, teaching_place_id = ?,"
                + " place_name = ?, time_type = ?, begin_time = ?, end_time = ?, begin_time_type_value = ?, end_time_type_value = ?, school_id = ?";
        if (id != null) {
            values.add(id);
            return r.update("UPDATE open_class SET " + columns + " WHERE open_class_id = ? AND IsPass = '0'", values.toArray()) == 0
                    ? r.fail("已审核的申请不能修改") : r.ok().put("msg", "修改成功");
        }
        values.add(r.cond("create_user_id"));
        r.update("INSERT INTO open_class SET " + columns + ", create_user_id = ?, create_time = CURRENT_TIMESTAMP", values.toArray());
        r.update("UPDATE open_class SET code = 'GKK' || open_class_id WHERE code IS NULL");
        return r.ok().put("msg", "申请成功");
    }

    /** type 1: the user's evaluation of the class (scores by item, comment, pictures); type 2: the user's lecture notes. */
    private static Object evaluation(Req r) throws Exception {
        Map<String, Object> oc = r.one("SELECT open_class_id FROM open_class WHERE code = ? AND school_id = ?", r.cond("code"), r.school());
        if (oc == null) {
            return r.fail("公开课不存在");
        }
        Object id = oc.get("open_class_id"), user = r.cond("user_id");
        String files = "SELECT file_url, file_name, file_type FROM open_class_file WHERE open_class_id = ? AND user_id = ? AND type = ?";
        if (r.cond("type").equals("2")) {
            return r.list(files, id, user, "2");
        }
        Map<String, Object> content = r.one("SELECT content FROM open_class_evaluate WHERE open_class_id = ? AND user_id = ?", id, user);
        if (content == null) {
            return r.fail("还没有评价");
        }
        JSONArray data = new JSONArray();
        for (Map<String, Object> item : r.query("SELECT item FROM open_class_score WHERE open_class_id = ? AND user_id = ? GROUP BY item ORDER BY MIN(sort)", id, user)) {
            data.put(new JSONObject().put("name", item.get("item")).put("child", r.list("SELECT name, score FROM open_class_score"
                    + " WHERE open_class_id = ? AND user_id = ? AND item = ? ORDER BY sort", id, user, item.get("item")).get("results")));
        }
        Object total = r.one("SELECT COALESCE(SUM(score), 0) t FROM open_class_score WHERE open_class_id = ? AND user_id = ?", id, user).get("t");
        return r.ok().put("results", new JSONObject().put("evaluate_score", new JSONObject().put("total_score", String.valueOf(total)).put("data", data))
                .put("evaluate_content", content.get("content")).put("evaluate_attachment", new JSONObject().put("data", r.list(files, id, user, "1").get("results"))));
    }
}
