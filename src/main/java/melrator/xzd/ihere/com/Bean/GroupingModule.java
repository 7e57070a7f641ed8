/*
 * A Msg subtype carrying a module name, an is_group_module string and a list of Msg entries.
 */
package melrator.xzd.ihere.com.Bean;

import java.util.List;

public class GroupingModule extends Msg {
    private String module_name;
    private String is_group_module;
    /**
     * Because GroupingModule is itself a Msg, this list can hold plain messages and nested modules
     * alike.
     */
    private List<Msg> mMsgList;

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getIs_group_module() {
        return is_group_module;
    }

    public void setIs_group_module(String is_group_module) {
        this.is_group_module = is_group_module;
    }

    public List<Msg> getmMsgList() {
        return mMsgList;
    }

    public void setmMsgList(List<Msg> mMsgList) {
        this.mMsgList = mMsgList;
    }
}
