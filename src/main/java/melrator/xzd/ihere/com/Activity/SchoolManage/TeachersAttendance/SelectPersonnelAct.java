/*
 * Lets the user switch teachers on or off and hands the whole list back to BeingPushedAct.
 * Tapping, select-all and invert only change each element's select flag and refresh the grid.
 * Confirm returns the list with tag "1". Back returns tag "0" and no list, which the caller treats
 * as cancel.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.Bean.AttendanceDetails;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.PersonnelAdapter2;

/**
 * 选择人员
 */
public class SelectPersonnelAct extends BaseFontAct implements View.OnClickListener {

    TextView selectAllView;
    TextView invertView;
    GridView personnelGrid;

    List<AttendanceDetails> personnelList;
    PersonnelAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_personnel);
        setTitleText("对象选择");

        // The list comes from the caller's selectedList, so elements arrive with the flags of the
        // last confirmed choice.
        personnelList = (List<AttendanceDetails>) getIntent().getSerializableExtra("mList");

        selectAllView = (TextView) findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);

        invertView = (TextView) findViewById(R.id.invert_selection);
        invertView.setOnClickListener(this);

        personnelGrid = (GridView) findViewById(R.id.personnel_grid);
        adapter = new PersonnelAdapter2(this,personnelList,"1");
        personnelGrid.setAdapter(adapter);

        personnelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap flips that entry's flag in place; nothing reaches the caller until
                // confirm.
                if (personnelList.get(position).isSelect()) {
                    personnelList.get(position).setSelect(false);
                } else {
                    personnelList.get(position).setSelect(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        confirmView = (TextView) findViewById(R.id.determine);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.select_all:
                for (int i = 0; i< personnelList.size(); i++){
                    if (!personnelList.get(i).isSelect()){
                        personnelList.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            case R.id.invert_selection:
                // Every flag is flipped; for example, selected, unselected, selected becomes
                // unselected, selected, unselected.
                for (int i = 0; i< personnelList.size(); i++){
                    if (personnelList.get(i).isSelect()) {
                        personnelList.get(i).setSelect(false);
                    } else {
                        personnelList.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            case R.id.determine:
                Intent intent = new Intent(this, BeingPushedAct.class);
                intent.putExtra("mList", (Serializable) personnelList);
                intent.putExtra("tag","1");//点击了确定按钮，向前面带一个1的标识
                // Result code 0 is used for both confirm and back, so the caller tells them apart
                // only by "tag".
                setResult(0,intent);
                finish();
                break;
        }
    }

    @Override
    public void back() {
        // No list is attached, so the caller discards any changes made here.
        super.back();
        Intent intent = new Intent(this, BeingPushedAct.class);
        intent.putExtra("tag","0");//向前面带一个0的标识
        setResult(0,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so it also sets the cancel result; super.onKeyDown
        // still runs afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    TextView confirmView;
}
