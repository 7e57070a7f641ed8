/*
 * Acts as a hub for one exam and class: it receives "addClass", "banji" and "course" extras and
 * forwards the same three objects to EntryAct, ReleaseAct or FenXiActivity depending on which of
 * the three buttons is tapped. It also builds the explanatory step texts, each combining a prefix,
 * an icon and a description, with the notes coloured through Html.fromHtml.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.AddClass;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Course;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.CustomTextView;

public class EntryReleaseAct extends BaseActivity implements View.OnClickListener {
    LinearLayout entryButton;//录入成绩

    LinearLayout releaseButton;//发布成绩

    LinearLayout analyzeButton;//成绩分析

    CustomTextView stepOneText;//步骤一

    CustomTextView hintText;//友情提示

    CustomTextView stepThreeText;//步骤三

    CustomTextView stepTwoText;//步骤二

    /**
     * These three objects are never changed here. They are only passed on unchanged to whichever
     * screen is opened.
     */
    AddClass addClass;
    Classes classes;
    Course course;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_entry);
        setTitleText("成绩录入");

        addClass = (AddClass) getIntent().getSerializableExtra("addClass");
        classes = (Classes) getIntent().getSerializableExtra("banji");
        course= (Course) getIntent().getSerializableExtra("course");
        entryButton = (LinearLayout) findViewById(R.id.luru);
        entryButton.setOnClickListener(this);
        releaseButton = (LinearLayout) findViewById(R.id.fabu);
        releaseButton.setOnClickListener(this);
        analyzeButton = (LinearLayout) findViewById(R.id.fenxi);
        analyzeButton.setOnClickListener(this);

        // Each step text is built in three calls: the "StepN：通过" prefix, the icon matching its
        // button, then the description.
        stepOneText = (CustomTextView) findViewById(R.id.CustomTextView);
        stepOneText.setText("Step1：通过");
        stepOneText.insertDrawable(R.drawable.entering);
        stepOneText.append(Html.fromHtml("录入和保存成绩<font color='#F4A449'>(注：不录入成绩学生，不计入统计和发布范围)</font>"));

        hintText = (CustomTextView) findViewById(R.id.qqq);
        // The hint starts with an empty prefix so the hint icon comes first, followed by the
        // description.
        hintText.setText("");
        hintText.insertDrawable(R.drawable.hint);
        hintText.append("本功能实现与教师本教学科目的小考成绩录入及发布");

        stepThreeText=(CustomTextView) findViewById(R.id.www);
        stepThreeText.setText("Step3：通过");
        stepThreeText.insertDrawable(R.drawable.analyze);
        stepThreeText.append("实现成绩排名、区间统计");


        stepTwoText = (CustomTextView) findViewById(R.id.eee);
        stepTwoText.setText("Step2：通过");
        stepTwoText.insertDrawable(R.drawable.issue);
        stepTwoText.append(Html.fromHtml("发布成绩<font color='#F4A449'>(注：成绩发布后，学生/家长方可看到成绩信息)</font>"));

    }

    @Override
    public void onClick(View view) {
        // Every case attaches the same three extras under the same keys. The next screens read
        // them back with those keys.
        switch (view.getId()){
            case R.id.luru:

                Intent intent = new Intent(EntryReleaseAct.this, EntryAct.class);
                intent.putExtra("addClass", addClass);
                intent.putExtra("banji", classes);
                intent.putExtra("course", course);
                startActivity(intent);
                break;
            case R.id.fabu:
                Intent intent2 = new Intent(EntryReleaseAct.this, ReleaseAct.class);
                intent2.putExtra("addClass", addClass);
                intent2.putExtra("banji", classes);
                intent2.putExtra("course", course);
                startActivity(intent2);
                break;
            case R.id.fenxi:
                Intent intent3 = new Intent(EntryReleaseAct.this, FenXiActivity.class);
                intent3.putExtra("addClass",addClass);
                intent3.putExtra("banji",classes);
                intent3.putExtra("course",course);
                startActivity(intent3);
                break;
        }
    }
}
