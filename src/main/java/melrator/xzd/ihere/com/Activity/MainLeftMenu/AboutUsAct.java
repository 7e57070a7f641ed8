/*
 * Shows the about screen, filling a text view with a label prefix followed by the app's version
 * name from the package manager.
 */
package melrator.xzd.ihere.com.Activity.MainLeftMenu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;

public class AboutUsAct extends BaseActivity {

    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_us);
        setTitleText("关于我们");

        versionText = (TextView) findViewById(R.id.text_version);
        String version = initViews();
        versionText.setText("当前版本号为:" + version);
    }

    /**
     * Looks up this app's own package info; if that throws NameNotFoundException the trace is
     * printed and an empty name is returned, so the label shows only its prefix.
     */
    public String initViews() {
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
