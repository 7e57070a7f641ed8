/*
 * Shows the student-status editing screen; onCreate only inflates its layout through BaseActivity,
 * with no data loading or listeners.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.SchoolRoll;

import android.os.Bundle;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

/**
* @describe 修改学生状态
*/
public class EditStatusStudentAct extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_status_student);
    }

}
