/*
 * Hosts the home screen: a five-page ViewPager whose pages are the window views of child
 * activities started through a LocalActivityManager, a bottom tab bar kept in step with the
 * selected page, a left sliding menu, and a title bar with scan, more and layout-type buttons.
 * onCreate registers an RxBus observer, a connectivity receiver and, through initData, a page-jump
 * receiver, and onDestroy releases all three. initData fills the group lists before the pages are
 * built, and findViews runs before setupViewPager and updateTabs because both use the views it
 * looks up. contentType is read from preferences, toggled by the type button, saved back and
 * broadcast.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Server.ResponseData;
import melrator.xzd.ihere.com.Server.RxBus;
import melrator.xzd.ihere.com.Utils.NetworkStateReceiver;
import melrator.xzd.ihere.com.Utils.PermissionUtils;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.Slidingmenu.SlidingMenu;
import melrator.xzd.ihere.com.View.Slidingmenu.SlidingMenuActivity;
import melrator.xzd.ihere.com.View.SettingDialog;
import melrator.xzd.ihere.com.View.zxing.CaptureActivity;
import melrator.xzd.ihere.com.adapter.ViewPagerAdapter;
import melrator.xzd.ihere.com.fragment.LeftMenuFragment;

/**
 * 主页界面
 */
public class NewMainActivity extends SlidingMenuActivity implements View.OnClickListener {
    /**
     * Set in onCreate before initData, which reads the module groups from it, and read by
     * findViews for the school and user shown in the title.
     */
    MyApplication app;
    /**
     * Created in single-activity mode; it must receive dispatchCreate before any page activity is
     * started and dispatchDestroy when this activity is destroyed.
     */
    private LocalActivityManager activityManager;
    LinearLayout homeLayout;
    ImageView homeImage;
    TextView homeText;
    ImageView schoolAffairsImage;
    ImageView teachingImage;
    ImageView studentImage;
    ImageView interactionImage;
    private NetworkStateReceiver networkReceiver;
    LinearLayout scanLayout;
    private PopupWindow popupWindow;
    private LinearLayout moreButton;
    private TextView titleText;
    private LinearLayout typeLayout;
    private ImageView typeImage;
    /**
     * Layout flag, "1" by default from preferences. "0" shows the gv_image icon and any other
     * value shows lv_image. It is passed to every page as its "flag" extra.
     */
    String contentType;
    /**
     * Window views of the five pages in pager order: first, second, self, three, four. Index 2 is
     * the home page.
     */
    private List<View> pageViews;
    private LinearLayout mainBgLayout;
    private ViewPager viewPager;
    /**
     * Called when the activity is first created.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists only from KitKat on, so older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_new_main);
        app = (MyApplication) getApplicationContext();
        // initData selects page 2, and updateTabs sends a local broadcast through this manager for
        // that page, so the manager must be set before initData runs.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        //注册消息
        disposable = RxBus.getInstance().observe(getClass().getSimpleName(), ResponseData.class);
        disposable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResponseData>() {
            @Override
            public void accept(ResponseData responseData) throws Exception {
                onServerEvent(responseData);
            }
        });
        //注册广播
        networkReceiver = new NetworkStateReceiver(this);
        // The receiver is bound to the netConnect view and registered for connectivity changes.
        // onDestroy unregisters it, so the two calls stay paired.
        networkReceiver.bindView(findViewById(R.id.netConnect));
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        //获取参数
        contentType = SharedPrefsUtil.getPreference("ACTIVITY_CONTENT_TYPE","1").toString();
        pageViews = new ArrayList<>();
        activityManager = new LocalActivityManager(this, true);
        // Must come before initData starts the embedded page activities, so they are created with
        // this activity's saved state.
        activityManager.dispatchCreate(savedInstanceState);
        //初试化数据
        initData();
        //设置不同状态下的图片
        if(contentType.equals("0")){
            typeImage.setImageResource(R.drawable.gv_image);
        } else {
            typeImage.setImageResource(R.drawable.lv_image);
        }
    }

    /**
     * Only code 99 is acted on. The activity finishes and starts itself again with the same
     * intent, with animation suppressed, so onCreate runs afresh and rebuilds the pages from the
     * app's current data. Any other code is ignored.
     */
    public void onServerEvent(ResponseData event) {
        if (event.code == 99) {
            //重新启动当前界面
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    /**
     * Copies the app's module groups into allGroups and its indices 0 to 3 into the four group
     * lists. With fewer than four groups, get throws, the catch prints the exception, and the
     * remaining lists stay empty. For example, with two groups the three and four pages get empty
     * lists. The method then finds the views, builds the menu and the pages, shows the home page
     * and registers pageReceiver.
     */
    private void initData() {
        try {
            allGroups.addAll(app.getMoubleGroups());
            firstGroup.addAll(allGroups.get(0));
            secondGroup.addAll(allGroups.get(1));
            thirdGroup.addAll(allGroups.get(2));
            fourthGroup.addAll(allGroups.get(3));
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViews();
        //设置侧滑栏
        setupSlidingMenu();
        //设置视图
        setupViewPager();
        // Index 2 is the self page built from allGroups, which is the home tab.
        viewPager.setCurrentItem(2);
        //设定相关的广播
        IntentFilter filter = new IntentFilter("com.abc.android.PAGE_ACTION");
        // Any broadcast with this page action moves the pager to the page in its "page" extra.
        // onDestroy unregisters the receiver.
        registerReceiver(pageReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_right:
                popupWindow = showPopupMenu(moreButton);
                break;
            case R.id.scan:
                // The scanner is started with request code 306, which onActivityResult matches.
                // Without camera permission, a dialog instead offers to open the permission
                // settings or to dismiss.
                if(PermissionUtils.hasCameraPermission()){
                    startActivityForResult(new Intent(this, CaptureActivity.class).
                            putExtra("name","扫一扫"), 306);
                }else{
                    final SettingDialog mSettingDialog=new SettingDialog(NewMainActivity.this,"提示","没相机权限，请到应用程序权限管理开启权限","去设置","取消");
                    mSettingDialog.show();
                    mSettingDialog.setSureListener(new SettingDialog.OnSureListener() {
                        @Override
                        public void onSure() {
                            PermissionUtils.gotoPermission(NewMainActivity.this);
                        }
                    });
                    mSettingDialog.setCancelListener(new SettingDialog.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            mSettingDialog.dismiss();
                        }
                    });
                }
                break;
            // Flips the flag between "0" and "1" and updates the icon. It saves the flag so the
            // choice survives a restart, and broadcasts it under "flag".
            case R.id.type_layout:
                if(contentType.equals("0")){
                    contentType = "1";
                    typeImage.setImageResource(R.drawable.lv_image);
                } else{
                    contentType = "0";
                    typeImage.setImageResource(R.drawable.gv_image);
                }
                //保存父类里面的数据
                SharedPrefsUtil.putPreference("ACTIVITY_CONTENT_TYPE", contentType);
                //发送广播
                Intent contentTypeIntent = new Intent("com.abc.android.ACTIVITY_CONTENT_TYPE");
                contentTypeIntent.putExtra("flag",contentType);
                sendBroadcast(contentTypeIntent);
                break;
            // Tab clicks map to pager indices in the order fixed by setupViewPager: home_layout 2,
            // xiaowuguanli 0, jiaowuguanli 1, xueshengguanli 3, hudongpingtai 4.
            case R.id.home_layout:
                viewPager.setCurrentItem(2);
                break;
            case R.id.xiaowuguanli:
                viewPager.setCurrentItem(0);
                break;
            case R.id.jiaowuguanli:
                viewPager.setCurrentItem(1);
                break;
            case R.id.xueshengguanli:
                viewPager.setCurrentItem(3);
                break;
            case R.id.hudongpingtai:
                viewPager.setCurrentItem(4);
                break;
        }
    }

    /**
     * Builds a full-screen, focusable popup from main_pop, shows it centred over main_bg and
     * returns it. A tap on its root view dismisses it. The jiaxiao and xiaonei entries each start
     * an activity by action string and then dismiss the popup.
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    public PopupWindow showPopupMenu(View view) {
        // inflate the layout of the popup window
        View popupView = LayoutInflater.from(view.getContext()).inflate(R.layout.main_pop, null);
        TextView jiaxiao = (TextView) popupView.findViewById(R.id.jiaxiao);
        TextView xiaonei = (TextView) popupView.findViewById(R.id.xiaonei);
        // create the popup window
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
        );
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Child views have zero size until they are laid out, so positioning waits for the first
        // global layout. The listener then removes itself so positioning happens only once.
        popupView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        positionPopup(popupWindow, popupView, view);
                        // remove layout listener
                        popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        // set a background drawable
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pop_bg)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Returning false hands every touch on to normal popup handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        // Because the popup matches the parent in both dimensions, centring it over main_bg covers
        // the window, and the arrow and frame inside it are then placed by positionPopup.
        popupWindow.showAtLocation((View) findViewById(R.id.main_bg), Gravity.CENTER, 0, 0);
        jiaxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.abc.oa.Activity.Interactive.HomeSchool.HomeSchoolCommunicationAct");
                intent.putExtra("type", "hdpt");
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        xiaonei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.abc.oa.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolCommunicationAct");
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Places up_arrow centred under the anchor and moves the layout frame beside it, in window
     * coordinates. Example: the anchor is at (900, 40) with width 100 and height 60, and the arrow
     * is 20 wide. Then left = 900 + 50 - 10 = 940, top = 100 and the arrow's topMargin is 80. With
     * a popup width of 1080, 900 > 540, so a 400-wide frame gets leftMargin 900 + 100 - 400 = 600,
     * its right edge level with the anchor's. An anchor at x = 10 gets leftMargin 10 instead.
     */
    private void positionPopup(PopupWindow popupWindow, View view, View parent) {
        View imageView = view.findViewById(R.id.up_arrow);
        View imageframe = view.findViewById(R.id.layout);
        int[] location = new int[2];
        // 获取  view 在窗口中的位置  就是 xoff  x
        parent.getLocationInWindow(location);
        int offsetX = location[0];
        int offsetY = location[1];
        int left = offsetX + parent.getWidth() / 2 - imageView.getWidth() / 2;
        int top = offsetY + parent.getHeight();
        // 获取PopupWindow的宽度
        int popuwindowWidth = view.getWidth();
        int left2 = offsetX + parent.getWidth() - imageframe.getWidth();
        // These casts need up_arrow and layout to sit directly in a RelativeLayout inside
        // main_pop; otherwise they throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        RelativeLayout.LayoutParams paramsimg = (RelativeLayout.LayoutParams) imageframe.getLayoutParams();
        imageView.setVisibility(View.VISIBLE);
        //将箭头放在触发控件下方居中
        params.topMargin = top - 20;
        params.leftMargin = left;
        if (offsetX > popuwindowWidth / 2) {
            // 把方向设为右对齐
            paramsimg.leftMargin = left2;
        } else {
            paramsimg.leftMargin = offsetX;
        }
        //重绘View
        imageView.setLayoutParams(params);
        imageframe.setLayoutParams(paramsimg);
    }

    //扫一扫返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 306 is the scan started in onClick. The scanned text comes back as
        // "contents" and is only shown in a toast. Any result that carries an intent is shown,
        // whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 306 && data != null) {
            String text = data.getStringExtra("contents");
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the bar and tab views and sets this activity as their click listener. A single try
     * covers every step, so an exception stops the remaining steps and leaves later fields null.
     * Setting the title is the last step, so a null school or user only skips the title.
     */
    private void findViews() {
        try{
            titleText = (TextView)findViewById(R.id.title);
            moreButton = (LinearLayout) findViewById(R.id.id_iv_right);
            scanLayout = (LinearLayout) findViewById(R.id.scan);
            scanLayout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            typeImage = (ImageView) findViewById(R.id.type_image);
            typeLayout = (LinearLayout) findViewById(R.id.type_layout);
            typeLayout.setOnClickListener(this);
            viewPager = (ViewPager) findViewById(R.id.id_viewpager);
            homeLayout = (LinearLayout) findViewById(R.id.home_layout);
            homeLayout.setOnClickListener(this);
            homeImage = (ImageView) findViewById(R.id.image_home);
            homeText = (TextView) findViewById(R.id.text_home);
            schoolAffairsImage = (ImageView) findViewById(R.id.xiaowuguanli);
            schoolAffairsImage.setOnClickListener(this);
            teachingImage = (ImageView) findViewById(R.id.jiaowuguanli);
            teachingImage.setOnClickListener(this);
            studentImage = (ImageView) findViewById(R.id.xueshengguanli);
            studentImage.setOnClickListener(this);
            interactionImage = (ImageView) findViewById(R.id.hudongpingtai);
            interactionImage.setOnClickListener(this);
            mainBgLayout = (LinearLayout)findViewById(R.id.main_bg);
            mainBgLayout.setOnClickListener(this);

            // Shows the school name directly followed by the user name, with no separator.
            titleText.setText(app.getSchool().getSchool_name() + app.getUserInfo().getName());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The order here fixes the pager indices used by onClick, updateTabs and PageReceiver. Four
     * pages run NewActivityContext with one group each, and the middle page runs
     * NewMsgSelefActivity with all the groups. Each menuID is the LocalActivityManager id of its
     * page.
     */
    private void setupViewPager() {
        pageViews.add(createPageView(contentType, "first", firstGroup, new Intent(this, NewActivityContext.class)));
        pageViews.add(createPageView(contentType, "second", secondGroup, new Intent(this, NewActivityContext.class)));
        pageViews.add(createGroupsPageView(contentType, "self", allGroups, new Intent(this, NewMsgSelefActivity.class)));
        pageViews.add(createPageView(contentType, "three", thirdGroup, new Intent(this, NewActivityContext.class)));
        pageViews.add(createPageView(contentType, "four", fourthGroup, new Intent(this, NewActivityContext.class)));
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // A limit of 10 is above the five pages, so the pager keeps every page view attached and
        // never drops one.
        viewPager.setOffscreenPageLimit(10);
    }

    /**
     * Starts the activity embedded under menuID, with id, flag and the whole group list as extras,
     * and returns its window's decor view. On any exception it prints the exception and returns a
     * blank View, so the pager still gets five pages.
     */
    public View createGroupsPageView(String flag, String menuID, List<List<Mouble>> moubleList, Intent intent) {
        try {
            intent.putExtra("id", menuID);
            intent.putExtra("flag", flag);
            intent.putExtra("mouble", (Serializable) moubleList);
            Window window = activityManager.startActivity(menuID, intent);
            return window.getDecorView();
        }catch(Exception e) {
            e.printStackTrace();
            return new View(this);
        }
    }

    /**
     * Releases what onCreate and initData registered. Each unregisterReceiver matches a register
     * made during creation. dispatchDestroy passes isFinishing on to the embedded page activities.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unobserve(getClass().getSimpleName(), disposable);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(pageReceiver);
        activityManager.dispatchDestroy(isFinishing());
    }

    /**
     * Works like createGroupsPageView but has no catch, so an exception here propagates out of
     * setupViewPager and initData into onCreate.
     */
    public View createPageView(String flag, String menuID, List<Mouble> moubleList, Intent intent) {
        intent.putExtra("id", menuID);
        intent.putExtra("flag", flag);
        intent.putExtra("mouble", (Serializable) moubleList);
        Window window = activityManager.startActivity(menuID, intent);
        return window.getDecorView();
    }

    /**
     * Filled once in initData: allGroups holds every group, and the four lists below copy its
     * indices 0 to 3.
     */
    List<List<Mouble>> allGroups = new ArrayList<List<Mouble>>();
    List<Mouble> firstGroup = new ArrayList<Mouble>();
    List<Mouble> secondGroup= new ArrayList<Mouble>();
    List<Mouble> thirdGroup = new ArrayList<Mouble>();
    List<Mouble> fourthGroup = new ArrayList<Mouble>();

    /**
     * Only page selection is handled; it repaints the tab bar for the new index.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            updateTabs(arg0);
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    LocalBroadcastManager localBroadcastManager;
    /**
     * Keeps the observable returned by RxBus so onDestroy can pass it back to unobserve.
     */
    public io.reactivex.Observable disposable;
    /**
     * Used as the action of the local broadcast sent each time the home page is selected.
     */
    String msgCenterClassName = "melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.MsgCenter";

    /**
     * Highlights the tab for the selected page and greys the others. The type toggle is hidden
     * only on page 2, which also colours the home text and sends the msgCenterClassName local
     * broadcast. An index outside 0 to 4 changes nothing.
     */
    @SuppressLint("ResourceAsColor")
    public void updateTabs(int currentItem) {
        switch (currentItem){
            case 0:
                typeLayout.setVisibility(View.VISIBLE);
                schoolAffairsImage.setImageResource(R.drawable.jxhd_click);
                teachingImage.setImageResource(R.drawable.teacher_normal);
                homeImage.setImageResource(R.drawable.home_hui);
                homeText.setTextColor(getResources().getColor(R.color.gray));
                studentImage.setImageResource(R.drawable.videoclass_normal);
                interactionImage.setImageResource(R.drawable.classgroup_normal);
                break;
            case 1:
                typeLayout.setVisibility(View.VISIBLE);
                schoolAffairsImage.setImageResource(R.drawable.jxhd_normal);
                teachingImage.setImageResource(R.drawable.teacher_click);
                homeImage.setImageResource(R.drawable.home_hui);
                homeText.setTextColor(getResources().getColor(R.color.gray));
                studentImage.setImageResource(R.drawable.videoclass_normal);
                interactionImage.setImageResource(R.drawable.classgroup_normal);
                break;
            case 2:
                typeLayout.setVisibility(View.INVISIBLE);
                schoolAffairsImage.setImageResource(R.drawable.jxhd_normal);
                teachingImage.setImageResource(R.drawable.teacher_normal);
                homeImage.setImageResource(R.drawable.home);
                homeText.setTextColor(getResources().getColor(R.color.orangea));
                studentImage.setImageResource(R.drawable.videoclass_normal);
                interactionImage.setImageResource(R.drawable.classgroup_normal);
                Intent intent = new Intent(msgCenterClassName);
                localBroadcastManager.sendBroadcast(intent);
                break;
            case 3:
                typeLayout.setVisibility(View.VISIBLE);
                schoolAffairsImage.setImageResource(R.drawable.jxhd_normal);
                teachingImage.setImageResource(R.drawable.teacher_normal);
                homeImage.setImageResource(R.drawable.home_hui);
                homeText.setTextColor(getResources().getColor(R.color.gray));
                studentImage.setImageResource(R.drawable.videoclass_click);
                interactionImage.setImageResource(R.drawable.classgroup_normal);
                break;
            case 4:
                typeLayout.setVisibility(View.VISIBLE);
                schoolAffairsImage.setImageResource(R.drawable.jxhd_normal);
                teachingImage.setImageResource(R.drawable.teacher_normal);
                homeImage.setImageResource(R.drawable.home_hui);
                homeText.setTextColor(getResources().getColor(R.color.gray));
                studentImage.setImageResource(R.drawable.videoclass_normal);
                interactionImage.setImageResource(R.drawable.classgroup_click);
                break;
            default:break;
        }
    }

    //设置侧滑菜单
    private void setupSlidingMenu() {
        // Places LeftMenuFragment in the sliding menu's behind view. The menu opens from the left,
        // and touches near the screen margin drag it open. Shadow, behind offset and a fade of
        // 0.35 give its look.
        LeftMenuFragment leftMenuFragment = new LeftMenuFragment();
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, leftMenuFragment).commit();
        SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        // 设置触摸屏幕的模式
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        // 设置滑动菜单视图的宽度
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offsets);
        sm.setFadeDegree(0.35f);
        sm.setSecondaryShadowDrawable(R.drawable.shadow);
    }

    /**
     * Opens the sliding menu; the View argument is not used.
     */
    public void showLeftMenu(View view) { showMenu(); }

    private PageReceiver pageReceiver = new PageReceiver();

    /**
     * Jumps to the page named by the int extra "page", using 2 (home) when the extra is absent.
     * Indices follow the order in setupViewPager.
     */
    class PageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int page = intent.getIntExtra("page", 2);
            viewPager.setCurrentItem(page);
        }
    }
}
