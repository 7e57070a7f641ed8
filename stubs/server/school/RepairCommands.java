// School server stand-in: places, repair reports with their items, files and status logs, and venue bookings.
package school;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class RepairCommands {

    static final String REPAIR = "SELECT r.id, r.create_time, r.status, r.description, r.mobile, r.place, r.send_sms, r.cate_id,"
            + " r.cate_name, w.name repair_name, r.repair_teacher_id teacher_id, w.mobile_number repair_number, r.user_id, u.name real_name,"
            + " u.mobile_number, i.parent_id pid, p.cate_name p_cate_name, r.teaching_place_id, t.building, t.floor, r.update_time,"
            + " u.user_type_id, u.UserTypeName user_type_text FROM repair r LEFT JOIN teacher w ON w.teacher_id = r.repair_teacher_id"
            + " LEFT JOIN teacher u ON u.user_id = r.user_id AND u.school_id = r.school_id LEFT JOIN repair_item i ON i.id = r.cate_id"
            + " LEFT JOIN repair_item p ON p.id = i.parent_id LEFT JOIN teaching_place t ON t.teaching_place_id = r.teaching_place_id"
            + " WHERE r.school_id = ?";
    /** A booking's status as the screens show it: a confirmed booking whose end has passed is 已结束. */
    static final String APPLY = "SELECT * FROM (SELECT a.*, CASE a.status WHEN '00' THEN '未确认' WHEN '20' THEN '已否决' WHEN '30' THEN '已撤销'"
            + " WHEN '40' THEN '已评价' ELSE CASEWHEN(a.end_time < ?, '已结束', '已确认') END status_text, u.name real_name, u.mobile_number,"
            + " a.begin_time || '-' || SUBSTRING(a.end_time, 12) use_time, t.building, t.floor, t.cate_names, e.event_name"
            + " FROM place_apply a LEFT JOIN teacher u ON u.user_id = a.user_id AND u.school_id = a.school_id"
            + " LEFT JOIN teaching_place t ON t.teaching_place_id = a.teaching_place_id LEFT JOIN place_event e ON e.id = a.event_id) q"
            + " WHERE school_id = ?";
    /** The list filters by status code: 0 all, 60 applied (not yet over), 70 over; the others one status each. */
    static final Map<String, String> STATUS = new LinkedHashMap<String, String>();

    static {
        STATUS.put("00", "'未确认'");
        STATUS.put("10", "'已确认'");
        STATUS.put("20", "'已否决'");
        STATUS.put("30", "'已撤销'");
        STATUS.put("60", "'未确认', '已确认'");
        STATUS.put("70", "'已结束', '已评价'");
    }

    static void register(SchoolServer s) throws Exception {
        s.load("repair.sql");
        s.on("get_place_list", RepairCommands::places);
        s.on("get_item_list", RepairCommands::items);
        s.on("get_my_repair_list", r -> repairs(r, " AND r.user_id = ?", r.cond("user_id")));
        s.on("get_repair_list", r -> repairs(r, ""));
        s.on("get_repair_task_list", r -> repairs(r, " AND r.repair_teacher_id = ?", r.cond("teacher_id")));
        s.on("get_repair_list_detail", r -> {
            JSONArray results = new JSONArray();
            for (Map<String, Object> row : r.query(REPAIR + " AND r.id = ?", r.school(), r.cond("id"))) {
                results.put(repair(r, row));
            }
            return results.length() == 0 ? r.fail("报修不存在") : r.ok().put("results", results);
        });
        s.on("add_repair", RepairCommands::addRepair);
        s.on("edit_repair", RepairCommands::editRepair);
        s.on("del_repair", RepairCommands::deleteRepair);
        s.on("handle_repair", r -> step(r, "UPDATE repair SET status = '10', update_time = ? WHERE id = ? AND status = '00'",
                "已受理", "维修人", r.cond("operator"), r.cond("operator_number"), "", "0"));
        s.on("repair_process", r -> step(r, "UPDATE repair SET update_time = ? WHERE id = ? AND status = '10'",
                r.cond("status"), r.cond("operator_type"), r.cond("operator"), r.cond("operator_number"), r.cond("description"), "0"));
        s.on("complete_repair", r -> step(r, "UPDATE repair SET status = '20', update_time = ? WHERE id = ? AND status = '10'",
                "已完成", "维修人", r.cond("operator"), r.cond("operator_number"), r.cond("description"), r.cond("is_sms")));
        s.on("repair_evaluate", r -> r.one("SELECT 1 FROM repair_log WHERE repair_id = ? AND status = '已评价'", r.cond("id")) != null ? r.fail("已评价")
                : step(r, "UPDATE repair SET update_time = ? WHERE id = ? AND status IN ('20', '40')",
                "已评价", "报修人", r.cond("operator"), r.cond("operator_number"), r.cond("description"), "0"));
        s.on("transfer_repair", RepairCommands::transfer);

        s.on("place_apply_auth", r -> r.ok().put("results", new JSONObject()
                .put("is_person_liable", liable(r, r.cond("user_id")) ? "1" : "0")
                .put("is_manager", r.one("SELECT 1 FROM venue_manager WHERE user_id = ? AND school_id = ?", r.cond("user_id"), r.school()) != null ? "1" : "0")));
        s.on("get_event_list", r -> r.ok().put("data", r.list("SELECT id, event_name, remark FROM place_event WHERE school_id = ? ORDER BY id", r.school()).get("results")));
        s.on("get_place_apply_list", RepairCommands::applies);
        s.on("place_apply_detail", r -> {
            JSONArray data = new JSONArray();
            for (Map<String, Object> row : r.query(APPLY + " AND id = ?", now(), r.school(), r.cond("id"))) {
                data.put(apply(r, row));
            }
            return r.ok().put("data", data);
        });
        s.on("add_place_apply", r -> {
            r.update("INSERT INTO place_apply (school_id, user_id, operator_name, operator_number, operator_account_id, event_id, remark, begin_time,"
                    + " end_time, teaching_place_id, place_name, person_liable, send_sms, status, create_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '00', ?)",
                    r.school(), r.cond("operator_user_id"), r.cond("operator_name"), r.cond("operator_number"), r.cond("operator_account_id"),
                    r.cond("event_id"), r.cond("remark"), minute(r.cond("use_begin_time")), minute(r.cond("use_end_time")), r.cond("teaching_place_id"),
                    r.cond("place_name"), r.cond("person_liable"), r.cond("send_sms"), now());
            return r.ok().put("msg", "申请成功");
        });
        s.on("edit_place_apply", RepairCommands::editApply);
        s.on("change_place_apply_status", r -> r.update("UPDATE place_apply SET status = ? WHERE id = ? AND school_id = ?", r.cond("status"), r.cond("id"), r.school()) == 0
                ? r.fail("申请不存在") : r.ok().put("msg", "操作成功"));
        s.on("place_apply_date_select", r -> r.ok().put("data", new JSONArray(r.query("SELECT DISTINCT LEFT(begin_time, 10) d FROM place_apply"
                + " WHERE teaching_place_id = ? AND LEFT(begin_time, 4) = ? AND status NOT IN ('20', '30') ORDER BY d",
                r.cond("teaching_place_id"), r.cond("year")).stream().map(row -> row.get("d")).toArray())));
        s.on("place_apply_time_select", r -> {
            JSONArray data = new JSONArray();
            for (Map<String, Object> row : r.query("SELECT begin_time, end_time FROM place_apply WHERE teaching_place_id = ? AND LEFT(begin_time, 10) = ?"
                    + " AND status NOT IN ('20', '30') ORDER BY begin_time", r.cond("teaching_place_id"), minute(r.cond("date") + " 00:00").substring(0, 10))) {
                data.put(new JSONObject().put("begin_time", row.get("begin_time") + ":00").put("end_time", row.get("end_time") + ":00"));
            }
            return r.ok().put("data", data);
        });
        s.on("place_apply_evaluate", r -> {
            if (r.update("UPDATE place_apply SET status = '40', response_time = ?, field_service = ?, environment_hygiene = ?, evaluation = ?"
                    + " WHERE id = ? AND user_id = ? AND status = '10' AND end_time < ?", r.cond("response_time"), r.cond("field_service"),
                    r.cond("environment_hygiene"), r.cond("desc"), r.cond("id"), r.cond("operator_user_id"), now()) == 0) {
                return r.fail("该申请不能评价");
            }
            for (String url : r.storeFiles()) {
                r.update("INSERT INTO place_apply_file (apply_id, url) VALUES (?, ?)", r.cond("id"), url);
            }
            return r.ok().put("msg", "评价成功");
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "2024-9-5 8:00" as the app writes it, to yyyy-MM-dd HH:mm. */
    static String minute(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(format.parse(time));
    }

    /** Rows as JSON objects, null as "". */
    static JSONObject json(Map<String, Object> row) {
        row.replaceAll((column, value) -> value == null ? "" : value);
        return new JSONObject(row);
    }

    static Object places(Req r) throws Exception {
        Map<String, JSONObject> buildings = new LinkedHashMap<String, JSONObject>();
        for (Map<String, Object> row : r.query("SELECT * FROM teaching_place WHERE school_id = ? ORDER BY building, floor, code", r.school())) {
            if (!buildings.containsKey(row.get("building"))) {
                buildings.put((String) row.get("building"), new JSONObject().put("building", row.get("building")).put("building_info", new JSONArray()));
            }
            JSONArray floors = buildings.get(row.get("building")).getJSONArray("building_info");
            if (floors.length() == 0 || !floors.getJSONObject(floors.length() - 1).getString("floor").equals(row.get("floor"))) {
                floors.put(new JSONObject().put("floor", row.get("floor")).put("floor_info", new JSONArray()));
            }
            floors.getJSONObject(floors.length() - 1).getJSONArray("floor_info").put(json(row));
        }
        return r.ok().put("results", new JSONArray(buildings.values()));
    }

    static Object items(Req r) throws Exception {
        String sql = "SELECT i.cate_name, i.id, i.parent_id, i.cate_id, i.teacher_id, t.name real_name, t.mobile_number FROM repair_item i"
                + " LEFT JOIN teacher t ON t.teacher_id = i.teacher_id WHERE i.school_id = ? AND i.parent_id = ? ORDER BY i.id";
        JSONArray results = new JSONArray();
        for (Map<String, Object> row : r.query(sql, r.school(), "0")) {
            JSONArray subcat = new JSONArray();
            for (Map<String, Object> sub : r.query(sql, r.school(), row.get("id"))) {
                subcat.put(json(sub));
            }
            results.put(json(row).put("subcat", subcat));
        }
        return r.ok().put("results", results);
    }

    /** One page of repairs (page limit and pageIdx, status "0" for all); total is the number of pages, as the lists read it. */
    static Object repairs(Req r, String where, Object... args) throws Exception {
        List<Object> params = new ArrayList<Object>(Arrays.asList(args));
        params.add(0, r.school());
        if (!r.cond("status").isEmpty() && !r.cond("status").equals("0")) {
            where += " AND r.status = ?";
            params.add(r.cond("status"));
        }
        int limit = Math.max(1, r.field("page").optInt("limit", 15));
        int count = r.query(REPAIR + where, params.toArray()).size();
        params.add(limit);
        params.add((Math.max(1, r.field("page").optInt("pageIdx", 1)) - 1) * limit);
        JSONArray results = new JSONArray();
        for (Map<String, Object> row : r.query(REPAIR + where + " ORDER BY r.id DESC LIMIT ? OFFSET ?", params.toArray())) {
            results.put(repair(r, row));
        }
        return r.ok().put("total", (count + limit - 1) / limit).put("results", results);
    }

    static JSONObject repair(Req r, Map<String, Object> row) throws Exception {
        JSONArray files = new JSONArray();
        for (Map<String, Object> file : r.query("SELECT url FROM repair_file WHERE repair_id = ?", row.get("id"))) {
            files.put(file.get("url"));
        }
        return json(row).put("ATTACHMENT_count", String.valueOf(files.length())).put("ATTACHMENT_File", files).put("status_log", logs(r, row.get("id")));
    }

    static JSONArray logs(Req r, Object id) throws Exception {
        JSONArray logs = new JSONArray();
        for (Map<String, Object> row : r.query("SELECT status, operator_type, operator, operator_number, log_time \"time\", description, is_external,"
                + " director, director_number FROM repair_log WHERE repair_id = ? ORDER BY id", id)) {
            logs.put(json(row));
        }
        return logs;
    }

    static void log(Req r, Object id, String status, String type, String operator, String number, String description, String sms) throws Exception {
        r.update("INSERT INTO repair_log (repair_id, status, operator_type, operator, operator_number, log_time, description, is_sms)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", id, status, type, operator, number, now(), description, sms);
    }

    /** A change of a repair by its id; the reply carries the whole new status log. */
    static Object step(Req r, String update, String status, String type, String operator, String number, String description, String sms) throws Exception {
        if (r.update(update, now(), r.cond("id")) == 0) {
            return r.fail("报修状态已变更");
        }
        log(r, r.cond("id"), status, type, operator, number, description, sms);
        return r.ok().put("msg", "操作成功").put("data", logs(r, r.cond("id")));
    }

    static void storeFiles(Req r, Object id) throws Exception {
        for (String url : r.storeFiles()) {
            r.update("INSERT INTO repair_file (repair_id, url) VALUES (?, ?)", id, url);
        }
    }

    static Object addRepair(Req r) throws Exception {
        Map<String, Object> user = r.one("SELECT name, mobile_number FROM teacher WHERE user_id = ? AND school_id = ?", r.cond("user_id"), r.school());
        if (user == null) {
            return r.fail("用户不存在");
        }
        String time = now();
        r.update("INSERT INTO repair (school_id, user_id, cate_id, cate_name, repair_teacher_id, teaching_place_id, place, description, send_sms,"
                + " mobile, status, create_time, update_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '00', ?, ?)", r.school(), r.cond("user_id"),
                r.cond("cate_id"), r.cond("cate_name"), r.cond("repair_teacher_id"), r.cond("teaching_place_id"), r.cond("place_name"),
                r.cond("description"), r.cond("send_sms"), r.cond("mobile"), time, time);
        Object id = r.one("SELECT MAX(id) id FROM repair").get("id");
        storeFiles(r, id);
        log(r, id, "未受理", "报修人", (String) user.get("name"), (String) user.get("mobile_number"), r.cond("description"), r.cond("send_sms"));
        return r.ok().put("msg", "报修成功");
    }

    /** Edits a report not yet accepted; the files sent replace the earlier ones. */
    static Object editRepair(Req r) throws Exception {
        if (r.update("UPDATE repair SET cate_id = ?, cate_name = ?, repair_teacher_id = ?, teaching_place_id = ?, place = ?, description = ?,"
                + " send_sms = ?, update_time = ? WHERE id = ? AND user_id = ? AND status = '00'", r.cond("cate_id"), r.cond("cate_name"),
                r.cond("repair_teacher_id"), r.cond("teaching_place_id"), r.cond("place_name"), r.cond("description"), r.cond("send_sms"),
                now(), r.cond("id"), r.cond("user_id")) == 0) {
            return r.fail("报修已受理，不能修改");
        }
        r.update("DELETE FROM repair_file WHERE repair_id = ?", r.cond("id"));
        storeFiles(r, r.cond("id"));
        return r.ok().put("msg", "修改成功");
    }

    /** A report not yet accepted is withdrawn (is_end "0"); a later one is ended. */
    static Object deleteRepair(Req r) throws Exception {
        if (r.cond("is_end").equals("0")) {
            if (r.update("DELETE FROM repair WHERE id = ? AND user_id = ? AND status = '00'", r.cond("id"), r.cond("user_id")) == 0) {
                return r.fail("报修已受理，不能撤回");
            }
            r.update("DELETE FROM repair_log WHERE repair_id = ?", r.cond("id"));
            r.update("DELETE FROM repair_file WHERE repair_id = ?", r.cond("id"));
            return r.ok().put("msg", "撤回成功");
        }
        if (r.update("UPDATE repair SET status = '30', update_time = ? WHERE id = ? AND user_id = ? AND status = '10'", now(), r.cond("id"), r.cond("user_id")) == 0) {
            return r.fail("报修不能终止");
        }
        log(r, r.cond("id"), "已终止", "报修人", r.cond("operator"), r.cond("operator_number"), "", "0");
        return r.ok().put("msg", "终止成功");
    }

    /** To another repairer (repair_teacher_id), or out of school by name (repair_teacher_id "0"). */
    static Object transfer(Req r) throws Exception {
        String teacher = r.cond("repair_teacher_id");
        if (!teacher.equals("0")) {
            if (r.update("UPDATE repair SET repair_teacher_id = ?, status = '00', update_time = ? WHERE id = ? AND status IN ('00', '10')", teacher, now(), r.cond("id")) == 0) {
                return r.fail("报修不能转交");
            }
            log(r, r.cond("id"), "已转派", "管理员", r.cond("operator"), r.cond("operator_number"), r.cond("repair_teacher_name") + " " + r.cond("description"), r.cond("is_sms"));
        } else {
            if (r.update("UPDATE repair SET status = '40', update_time = ? WHERE id = ? AND status IN ('00', '10')", now(), r.cond("id")) == 0) {
                return r.fail("报修不能转交");
            }
            r.update("INSERT INTO repair_log (repair_id, status, operator_type, operator, operator_number, log_time, description, is_external,"
                    + " director, director_number) VALUES (?, '已外派', '外派人', ?, '', ?, ?, '1', ?, ?)", r.cond("id"), r.cond("repair_teacher_name"),
                    now(), r.cond("description"), r.cond("operator"), r.cond("operator_number"));
        }
        return r.ok().put("msg", "转交成功").put("data", logs(r, r.cond("id")));
    }

    static boolean liable(Req r, String user) throws Exception {
        return r.one("SELECT 1 FROM teaching_place WHERE school_id = ? AND ',' || person_liable || ',' LIKE ?", r.school(), "%," + user + ",%") != null;
    }

    /**
     * flag 1: the whole school's bookings (tab 全部); 0: the school's by status (任务管理, the status tabs), status 0 the user's own (tab 我的);
     * 2: the bookings of places the user is liable for, by status.
     */
    static Object applies(Req r) throws Exception {
        String sql = APPLY;
        List<Object> params = new ArrayList<Object>(Arrays.asList(now(), r.school()));
        if (r.cond("flag").equals("0") && r.cond("status").equals("0")) {
            sql += " AND user_id = ?";
            params.add(r.cond("user_id"));
        } else if (r.cond("flag").equals("2")) {
            sql += " AND ',' || person_liable || ',' LIKE ?";
            params.add("%," + r.cond("user_id") + ",%");
        }
        if (!r.cond("flag").equals("1") && STATUS.containsKey(r.cond("status"))) {
            sql += " AND status_text IN (" + STATUS.get(r.cond("status")) + ")";
        }
        int limit = Math.max(1, r.field("page").optInt("limit", 15));
        int count = r.query(sql, params.toArray()).size();
        params.add(limit);
        params.add((Math.max(1, r.field("page").optInt("pageIdx", 1)) - 1) * limit);
        JSONArray results = new JSONArray();
        for (Map<String, Object> row : r.query(sql + " ORDER BY id DESC LIMIT ? OFFSET ?", params.toArray())) {
            results.put(apply(r, row));
        }
        return r.ok().put("total", (count + limit - 1) / limit).put("results", results);
    }

    static JSONObject apply(Req r, Map<String, Object> row) throws Exception {
        JSONArray liables = new JSONArray();
        for (Map<String, Object> t : r.query("SELECT name real_name, mobile_number FROM teacher WHERE school_id = ? AND ',' || ? || ',' LIKE '%,' || user_id || ',%'",
                row.get("school_id"), row.get("person_liable"))) {
            liables.put(new JSONObject(t));
        }
        JSONArray files = new JSONArray();
        for (Map<String, Object> file : r.query("SELECT url FROM place_apply_file WHERE apply_id = ?", row.get("id"))) {
            files.put(file.get("url"));
        }
        JSONObject apply = json(row).put("status", row.get("status_text")).put("person_liables", liables.toString()).put("user_ids", row.get("person_liable"));
        return apply.put("desc", row.get("evaluation")).put("ATTACHMENT_count", String.valueOf(files.length())).put("ATTACHMENT_File", files);
    }

    /** The place and time change only when they were picked again; an edited booking waits for confirmation again. */
    static Object editApply(Req r) throws Exception {
        if (r.update("UPDATE place_apply SET event_id = ?, remark = ?, send_sms = ?, person_liable = ?, status = '00' WHERE id = ? AND user_id = ?"
                + " AND status IN ('00', '10')", r.cond("event_id"), r.cond("remark"), r.cond("send_sms"), r.cond("person_liable"), r.cond("id"),
                r.cond("operator_user_id")) == 0) {
            return r.fail("申请不能修改");
        }
        if (!r.cond("use_begin_time").isEmpty()) {
            r.update("UPDATE place_apply SET begin_time = ?, end_time = ?, teaching_place_id = ?, place_name = ? WHERE id = ?",
                    minute(r.cond("use_begin_time")), minute(r.cond("use_end_time")), r.cond("teaching_place_id"), r.cond("place_name"), r.cond("id"));
        }
        return r.ok().put("msg", "修改成功");
    }
}
