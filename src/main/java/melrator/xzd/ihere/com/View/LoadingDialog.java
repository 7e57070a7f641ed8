/*
 * Modal loading indicator: a message text beside an image that turns with the anim_round_rotate
 * animation. The message is fixed at construction and put on screen in onCreate. onCreate also
 * lays the window out behind a transparent status bar on Lollipop and later, or sets a translucent
 * status bar before that.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

public class LoadingDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private String message;
    public TextView contentText;
    public ImageView imageView;
    public LoadingDialog(Context context,String message) {
        super(context, R.style.DateDialog);
        this.context = context;
        this.message=message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);

        }else {
            Window window = getWindow();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(flagTranslucentStatus);

        }
        // Both views are public, so callers can reach them after onCreate has run.
        imageView=findViewById(R.id.image);
        contentText=findViewById(R.id.content_txt);
        contentText.setText(message);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.anim_round_rotate);
        // A linear interpolator keeps the rotation at a constant rate instead of easing in and
        // out.
        animation.setInterpolator(new LinearInterpolator());
        if(animation!= null){
            imageView.startAnimation(animation);
        }
   }


    @Override
    public void onClick(View v) {

        dismiss();
    }

}
