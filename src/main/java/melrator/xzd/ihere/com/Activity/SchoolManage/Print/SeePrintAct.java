/*
 * Shows one print request passed as a serialized Print: the title is the file type, the text
 * fields come straight from its getters, pages and copies are joined as "pages × copies" (12 pages
 * and 3 copies show "12 × 3"), and the status log is listed through PrintStatusLogAdapter.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Print;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Print;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.PrintStatusLogAdapter;

/**
 * One print request from the print list (extra "print"): who asked, what, how many, by when, and
 * its status log.
 */
public class SeePrintAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_see_print);
        // The caller must put a Print under "print"; every line below dereferences it without a
        // check.
        Print print = (Print) getIntent().getSerializableExtra("print");
        setTitleText(print.getFile_type());
        ((TextView) findViewById(R.id.submit_person)).setText(print.getSubmit_person());
        ((TextView) findViewById(R.id.status)).setText(print.getStatus());
        ((TextView) findViewById(R.id.applicable_object)).setText(print.getApplicable_object());
        ((TextView) findViewById(R.id.page_number)).setText(print.getPage_number() + " × " + print.getPrint_count());
        ((TextView) findViewById(R.id.expect_take_time)).setText(print.getExpect_take_time());
        ((TextView) findViewById(R.id.remark)).setText(print.getRemark());
        // With no log the ListView gets no adapter, so that section stays empty instead of
        // failing.
        if (print.getStatus_log() != null) {
            ((ListView) findViewById(R.id.status_log)).setAdapter(new PrintStatusLogAdapter(this, print.getStatus_log()));
        }
    }
}
