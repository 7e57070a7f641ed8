/*
 * Shows a description screen for one module, built from intent extras. onCreate reads the module
 * type, name and description, then initViews sets the logo, puts the current school's name in the
 * title and adds one text row per description item.
 */
package melrator.xzd.ihere.com.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.ImageUtils;

public class IntroduceAct extends BaseActivity {
     ImageView logoView;
     TextView titleView;
     LinearLayout container;
     MyApplication app;
     String type;         //模块类型 1:模块（图片） 其他：小图标
     String moduleName;   //模块名称
     String disableDescription;//模块功能介绍
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_introdu);
        // The application object supplies the selected school and the image display options used
        // below.
        app= (MyApplication) getApplicationContext();
        type=getIntent().getStringExtra("type");
        moduleName=getIntent().getStringExtra("mouble_name");
        disableDescription=getIntent().getStringExtra("disable_desc");
        initViews();
    }
    private void initViews() {
        logoView = (ImageView) findViewById(R.id.imageView1);//logo
        // An h5 module (as the popup sends its module_type) loads picture_url; any other uses module_logo.
        if(type.equals("h5")){
            //1:模块（图片）
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(IntroduceAct.this));
            ImageLoader.getInstance().displayImage(getIntent().getStringExtra("picture_url"), logoView,app.imageOptions);
        }else {//小图标
            logoView.setImageDrawable(ImageUtils.decodePicture(getIntent().getStringExtra("module_logo")));
        }

        // The screen title is the school name, while the module name goes into the tvschool text
        // view.
        setTitleText(app.getSchool().getSchool_name());
        titleView = (TextView) findViewById(R.id.tvschool);//标题
        titleView.setText(moduleName);
        container = (LinearLayout)findViewById(R.id.lay);
        // An empty description gives one placeholder row.
        if(disableDescription.equals("")){//不存在系统功能说明
            container.addView(createItemView("此功能暂无介绍"));
        }else {
            // Items are split on "&", so "a&b" gives two rows in that order; split drops trailing
            // empty strings, so a trailing "&" adds no blank row.
            String[] items=disableDescription.split("&");
            for (int i = 0; i <items.length; i++) {
                container.addView(createItemView(items[i]));
            }
        }

    }
    private View createItemView(String str) {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the row has no layout params until the full-width,
        // wrap-height ones above are set.
        View item = LayoutInflater.from(this).inflate(R.layout.text,
                null);
        TextView text=(TextView) item.findViewById(R.id.text);
        text.setText(str);
        item.setLayoutParams(ll);
        return item;
    }
}
