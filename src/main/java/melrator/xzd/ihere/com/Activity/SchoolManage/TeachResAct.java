/*
 * Menu of four teaching-resource entries, all handled by one onClick that tells them apart by view
 * id. Two entries open EduAct: name 我的资源 lists the teacher's own files, and 教科网资源 switches EduAct
 * to the public-file command. The other two entries only show a toast.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

@ContentView(value = R.layout.act_teach_res)
public class TeachResAct extends BaseActivity implements View.OnClickListener {
    RelativeLayout studentLayout, classLayout, courseLayout, resourceLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setTitleText("教学资源");
        initViews();

    }

    private void initViews() {
        studentLayout = (RelativeLayout) findViewById(R.id.xuesheng);
        studentLayout.setOnClickListener(this);
        classLayout = (RelativeLayout) findViewById(R.id.banji);
        classLayout.setOnClickListener(this);
        courseLayout = (RelativeLayout) findViewById(R.id.banjikecheng);
        courseLayout.setOnClickListener(this);
        resourceLayout = (RelativeLayout) findViewById(R.id.ziyan);
        resourceLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.xuesheng:
                intent = new Intent(this, EduAct.class);
                // EduAct reads "Type" into its type field and uses name as its title and to choose
                // its query.
                intent.putExtra("Type", "教学资源");
                intent.putExtra("name", "我的资源");
                startActivity(intent);
                break;
            case R.id.banji:
                Toast.makeText(TeachResAct.this, "当前功能暂未开放!", Toast.LENGTH_LONG).show();
                break;
            case R.id.banjikecheng:
                intent = new Intent(this, EduAct.class);
                intent.putExtra("Type", "教学资源");
                // EduAct compares against this exact string to choose get_teacher_public_file;
                // changing the text on only one side loses the public listing.
                intent.putExtra("name", "教科网资源");
                startActivity(intent);
                break;
            // Same toast as the banji entry; this entry opens nothing.
            case R.id.ziyan:
                Toast.makeText(TeachResAct.this, "当前功能暂未开放!", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
