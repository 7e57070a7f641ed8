/*
 * Shows a class name, a course name and rows of name and value pairs parsed from the "data" extra.
 * On OK it passes the class, course and AddClass extras on to ReleaseAct and closes.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AddClass;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.R;

//显示成绩分析结果
public class ZanShiAct extends BaseActivity {
    TextView classNameView;
    TextView courseNameView;
    TextView okButton;
    Classes  selectedClass;
    Course selectedCourse;
    LinearLayout itemsLayout;
    String[] items;
    String rawData;
    AddClass addClassInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zs);
        setTitleText("成绩分析");
        selectedClass=(Classes)getIntent().getSerializableExtra("banji");
        selectedCourse=(Course)getIntent().getSerializableExtra("course");
        addClassInfo=(AddClass)getIntent().getSerializableExtra("addClass");
        classNameView=(TextView)findViewById(R.id.class_name);
        classNameView.setText(selectedClass.getClass_name());
        courseNameView=(TextView)findViewById(R.id.course_name);
        courseNameView.setText(selectedCourse.getCourse_name());
        itemsLayout=(LinearLayout)findViewById(R.id.layout);
        rawData=getIntent().getStringExtra("data");
        // 去掉首尾括号,把键值对拆成平铺的列表
        rawData=rawData.substring(1,rawData.length()-1);
        rawData=rawData.replaceAll(":",",");
        rawData=rawData.replaceAll("\"","");
        items=rawData.split(",");
        // Each pass uses two items, the name and then its value, advancing i once in the body and
        // once in the loop; the i+1 check skips a final name that has no value.
        for (int i=0;i+1<items.length;i++) {
            LinearLayout zans = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zans_layout,null);
            ((TextView)zans.findViewById(R.id.zs_name)).setText(items[i]);
            i++;
            ((TextView)zans.findViewById(R.id.zs_zhi)).setText(items[i]);
            itemsLayout.addView(zans);
        }
        okButton=(TextView)findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定后把数据传给发布页面
                Intent intent = new Intent(ZanShiAct.this, ReleaseAct.class);
                intent.putExtra("addClass",addClassInfo);
                intent.putExtra("banji",selectedClass);
                intent.putExtra("course",selectedCourse);
                startActivity(intent);
                // finish removes this screen, so going back from ReleaseAct does not return here.
                finish();
            }
        });
    }
}
