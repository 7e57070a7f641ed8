/*
 * Shows the signed-in user's profile as read-only text. In onCreate it reads the user info and
 * school held by the application object and writes them into six text views, turning the school
 * term and user type codes into readable labels.
 */
package melrator.xzd.ihere.com.Activity.MainLeftMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

/**
 * 个人信息,继承自BaseActivity
 *
 */

public class PerInfActivity extends BaseActivity {
    private TextView textname, textschool, textuser, textyear, textterm, textstatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_inf);
        setTitleText("个人信息");
        textname = (TextView) findViewById(R.id.txtname);
        textschool = (TextView) findViewById(R.id.txtschool);
        textuser = (TextView) findViewById(R.id.txtuser);
        textyear = (TextView) findViewById(R.id.txtyear);
        textterm = (TextView) findViewById(R.id.txtterm);
        textstatus = (TextView) findViewById(R.id.txtstatus);
        textname.setText(application.getUserInfo().getName());
        textschool.setText(application.getSchool().getSchool_name());
        textuser.setText(application.getUserInfo().getMobile_number());
        textyear.setText(application.getUserInfo().getCur_school_year() + "年");
        // Only a term of "1" shows the first-semester label; every other value shows the
        // second-semester one, and a null term would throw because equals is called on it.
        if (application.getUserInfo().getCur_school_term().equals("1")) {
            textterm.setText("上学期");
        } else {
            textterm.setText("下学期");
        }
        // Sets the back button to close this screen.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Type ids "1" to "6" each get a role label. The constant is the receiver, so a null id
        // matches nothing, and any unmatched id leaves the view with its layout text.
        if ("1".equals(application.getUserInfo().getUser_type_id())) {
            textstatus.setText("系统管理员");
        } else if ("2".equals(application.getUserInfo().getUser_type_id())) {
            textstatus.setText("老师");
        } else if ("3".equals(application.getUserInfo().getUser_type_id())) {
            textstatus.setText("学生");
        } else if ("4".equals(application.getUserInfo().getUser_type_id())) {
            textstatus.setText("学校");
        } else if ("5".equals(application.getUserInfo().getUser_type_id())) {
            textstatus.setText("自主招生");
        } else if ("6".equals(application.getUserInfo().getUser_type_id())) {
            textstatus.setText("家长");
        }
    }
}
