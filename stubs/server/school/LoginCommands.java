// School server stand-in: the school's sign-in commands (LoginAct's chain), push alias binding and start-screen ads.
package school;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class LoginCommands {

    static void register(SchoolServer s) throws Exception {
        s.load("login.sql");
        s.on("mobile_login", LoginCommands::mobileLogin);
        s.on("check_class_teacher", r -> r.list("SELECT c.class_id, c.class_name FROM school_class c"
                + " JOIN teacher t ON t.teacher_id = c.head_teacher_id WHERE t.user_id = ? AND t.school_id = ?", r.cond("user_id"), r.school()));
        s.on("getData", "dy_jiaxiao_login", r -> r.table("SELECT account_id, UserTypeName FROM teacher"
                + " WHERE username = ? AND password = ? AND user_type_id = ? AND school_id = ?",
                r.cond("userID"), r.cond("userPassWord"), r.cond("userType"), r.school()));
        s.on("check_school_sms_work", r -> {
            Map<String, Object> school = r.one("SELECT sms_open FROM school WHERE school_id = ?", r.cond("center_school_id"));
            return school == null ? r.fail("学校不存在") : r.ok().put("msg", "查询成功").put("flag", school.get("sms_open"));
        });
        s.on("single_message_app_bind", r -> {
            r.update("MERGE INTO push_alias (alias, account_id, device) KEY (alias) VALUES (?, ?, ?)", r.cond("alias"), r.cond("account_id"), r.cond("device"));
            return r.ok();
        });
        s.on("single_message_app_unbind", r -> r.update("DELETE FROM push_alias WHERE alias = ?", r.cond("alias")) > 0 ? r.ok() : r.fail("别名不存在"));
        s.on("get_appModule", r -> r.table("SELECT module_name, module_type, module_place, module_logo, module_url, module_object, text_closed, auth_code"
                + " FROM app_ad WHERE client = ? ORDER BY ad_id", r.cond("client")));
    }

    /** Opens a session for the teacher of the school posted to; the flat reply that the sign-in reads. */
    static Object mobileLogin(Req r) throws Exception {
        String sid = UUID.randomUUID().toString().replace("-", "");
        String key = UUID.randomUUID().toString().replace("-", "");
        if (r.update("INSERT INTO login_session (sid, skey, teacher_id) SELECT ?, ?, teacher_id FROM teacher"
                + " WHERE username = ? AND password = ? AND school_id = ?", sid, key, r.cond("USERNAME"), r.cond("PASSWORD"), r.school()) == 0) {
            return r.fail("用户名或密码错误");
        }
        return new JSONObject(r.one("SELECT RAWTOHEX(HASH('SHA-256', s.sid || s.skey)) chkStr, RAWTOHEX(HASH('SHA-256', t.password)) encryptPwd,"
                + " t.username userName, t.user_id userId, t.teacher_id, s.skey \"key\", s.sid, t.name, t.password pwd, c.cur_school_year,"
                + " c.cur_school_term, c.school_name, c.school_type, t.user_type_id, t.mobile_number, t.account_id"
                + " FROM login_session s JOIN teacher t ON t.teacher_id = s.teacher_id JOIN school c ON c.school_id = t.school_id WHERE s.sid = ?", sid))
                .put("code", 0);
    }
}
