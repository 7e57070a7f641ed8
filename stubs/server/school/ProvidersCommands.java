// School server stand-in: the commands of the shared screens (web module page): a user's right to a function.
package school;

class ProvidersCommands {

    static void register(SchoolServer s) throws Exception {
        s.load("providers.sql");
        s.on("getData", "m_get_user_function", r -> r.table("SELECT function_type_id, user_id FROM user_function WHERE user_id = ? AND function_id = ?",
                r.cond("user_id"), r.cond("function_id")));
    }
}
