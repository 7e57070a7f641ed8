// School server stand-in: the centre's commands (school list, school addresses, module list) and the version file.
package school;

class CenterCommands {

    static void register(SchoolServer s) throws Exception {
        s.load("center.sql");
        s.on("get_school_list", r -> r.table("SELECT s.school_id, s.school_name, a.user_type_id, s.school_type, s.logo, s.welcom_logo,"
                + " s.about_logo, s.copy_right, s.about_content FROM center_account a JOIN school s ON s.school_id = a.school_id"
                + " WHERE a.username = ? ORDER BY s.school_id", r.cond("USERNAME")));
        s.on("get_api_url", r -> r.table("SELECT * FROM school_url WHERE school_id = ?", r.cond("school_id")));
        s.on("get_module_list", r -> r.list("SELECT * FROM app_module ORDER BY display_order"));
        s.get("/apk/MobileOAIhereVer.json", r -> r.list("SELECT verName, verCode, msg FROM app_version ORDER BY verCode DESC").getJSONArray("results"));
    }
}
