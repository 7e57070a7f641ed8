/*
 * Shows the new_layout_self layout as a BaseFontNoTitleAct screen. Its module, group and message
 * lists start empty and are not filled in onCreate.
 */
package melrator.xzd.ihere.com.Activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Base.BaseFontNoTitleAct;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.Bean.Msg;
import melrator.xzd.ihere.com.R;

public class NewSelefActivity extends BaseFontNoTitleAct {

    List<Mouble> moubleList = new ArrayList<Mouble>();
    //模块
    List<List<Mouble>> moubleGroupList = new ArrayList<List<Mouble>>();
    List<Mouble> secondMoubleList = new ArrayList<Mouble>();
    //消息列表
    List<Msg> msgList = new ArrayList<Msg>();
    String msgCenterClassName = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_layout_self);
    }
}
