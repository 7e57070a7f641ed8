/*
 * Lets the user preview and pick a font scale on eight slider steps, resizing four sample text
 * views live and saving the step when leaving. At start the saved step is turned into a scale, and
 * each view's current pixel size is divided by it to get a base size. The slider listener then
 * sets every view to its base size times the new scale. Leaving through back() or the hardware
 * back key finishes at once when the step is unchanged; otherwise it stores the step, posts code
 * 99 on RxBus under NewMainActivity's simple name, and finishes two seconds later.
 */
package melrator.xzd.ihere.com.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.TextView;

import melrator.xzd.ihere.com.Base.BaseFontAct;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Server.ResponseData;
import melrator.xzd.ihere.com.Server.RxBus;
import melrator.xzd.ihere.com.Utils.DensityUtils;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.FontSliderBar;

/**
 * @describe 字体设置
 */
public class PreviewFontAct extends BaseFontAct {
    private TextView titleView;
    private TextView titleTextView;
    private TextView contentView;
    private TextView contentTextView;

    /**
     * Base sizes are pixel sizes at scale 1.0, so each new scale is applied to them directly and
     * scales never compound.
     */
    private float titleBaseSize;
    private float titleTextBaseSize;
    private float contentBaseSize;
    private float contentTextBaseSize;

    private FontSliderBar fontSliderBar;
    private float fontScale; // 当前选择的字体比例
    /**
     * Step in effect when the screen opened; both back paths compare the slider against it to
     * decide whether anything needs saving.
     */
    private int currentIndex; // 当前选择的选项
    /**
     * Cleared by the first save, so further back presses during the two-second delay neither store
     * nor post again.
     */
    private boolean canSave = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview_font);
        setTitleText("字体调整");

        findViews();
        initViews();
    }

    private void initViews() {
        // The stored value is read back through toString and parsed; with nothing stored the
        // default 1 gives a scale of 15/14 ≈ 1.071.
        currentIndex = Integer.parseInt(SharedPrefsUtil.getPreference("currentIndex", 1).toString());
        // The saved index maps to the slider's scale, (index + 14) / 14.
        fontScale = (currentIndex + 14) / 14f;

        // 按保存的比例还原各控件的基准字号
        titleBaseSize = titleView.getTextSize() / fontScale;
        // Example: a 30 px view with saved step 1 gets base 30 / (15/14) = 28 px; moving to step 7
        // later shows it at 28 × 1.5 = 42 px.
        titleTextBaseSize = titleTextView.getTextSize() / fontScale;
        contentBaseSize = contentView.getTextSize() / fontScale;
        contentTextBaseSize = contentTextView.getTextSize() / fontScale;

        // Eight ticks give steps 0 to 7, that is scales 1.0 up to 21/14 = 1.5 in steps of 1/14;
        // setCurrentIndex puts the thumb on the saved step before apply().
        fontSliderBar
                .setTickCount(8)// 文字数量
                .setHorizontalPadding((float) DensityUtils.dp2px(this, 15))// 左右预留空间
                .setLineColor(Color.GRAY)// 线的颜色
                .setTextColor(Color.BLACK)// 文字颜色
                .setTextSize(DensityUtils.dp2px(this, 10))// 文本的尺寸
                .setBarHeight(DensityUtils.dp2px(this, 14))// 控制条的高度
                .setTrackHeight((float) DensityUtils.dp2px(this, 10))// 轨道的高度
                .setTrackColor(Color.GRAY)// 轨道的颜色
                .setThumbColor(Color.GRAY)// 滑块的颜色
                .setOnFontSizeChangeListener(new FontSliderBar.OnFontSizeChangeListener() {
                    @Override
                    public void onFontSizeChanged(FontSliderBar fontSliderBar, int currentIndex) {
                        // 当前文字大小在change事件里,通过下标返回(current:0-7)
                        if (currentIndex > 7) return;
                        // Same mapping as the saved step, so step 3 gives 17/14 ≈ 1.214; this only
                        // changes the preview, and saving waits for back.
                        applyFontScale((float) ((currentIndex + 14) / 14.0 * 1));
                    }
                })//滑块滑动事件
                .setCurrentIndex(currentIndex) //设置默认的字体大小下标
                .setTextVisible(false)//隐藏文字
                .apply();
    }

    /**
     * 返回时保存字体设置
     */
    @Override
    public void back() {
        // Unchanged step means there is nothing to save, so the screen closes immediately.
        if (fontSliderBar.getCurrentIndex() != currentIndex) {
            if (canSave) {
                canSave = !canSave;
                bindListeners();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors back() and always consumes the key, so the system's default finish never runs
        // while a save is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //按下的如果是BACK
            if (currentIndex != fontSliderBar.getCurrentIndex()) {
                if (canSave) {
                    canSave = !canSave;
                    bindListeners();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存字体设置并通知主页,稍后关闭
     */
    private void bindListeners() {
        SharedPrefsUtil.putPreference("currentIndex", fontSliderBar.getCurrentIndex());
        //发送系统改变通知
        RxBus.getInstance().post(NewMainActivity.class.getSimpleName(), new ResponseData(99, null, null, null));
        // The Handler is built on the calling UI thread, so the delayed finish runs there two
        // seconds after the save and post.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * 设置字体大小
     */
    private void applyFontScale(float scale) {
        // Each view is set to its base size (pixels) times the scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBaseSize * scale);
        // The pixel unit is needed because the base sizes come from getTextSize, which returns
        // pixels; setTextSize's default sp unit would apply font scaling a second time.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextBaseSize * scale);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentBaseSize * scale);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextBaseSize * scale);
    }

    private void findViews() {
        //标题
        titleView = (TextView) findViewById(R.id.biaoti);
        titleTextView = (TextView) findViewById(R.id.biaoti_text);
        //内容
        contentView = (TextView) findViewById(R.id.neirong);
        contentTextView = (TextView) findViewById(R.id.neirong_text);
        // Must run before initViews, which reads these views' sizes and configures the slider.
        fontSliderBar = (FontSliderBar) findViewById(R.id.fontSliderBar);
    }
}
