/*
 * Lets the user pick who a print job applies to, then sends the choice back through a local
 * broadcast and closes. A three-page ViewPager holds a grade-or-class picker, a department picker
 * and a free-text page, with a row of three tab headers above it that stay in step with the pager.
 * The first two pages are given messageHandler, and its messages add names to or remove them from
 * three lists kept here. When apply is pressed, the current tab decides which list or text field
 * is read, comma-joined and broadcast.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Print;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.AddressBookTool.MainPagerAdapter;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseTitleFragmentActivity;
import melrator.xzd.ihere.com.Bean.SelectClass;
import melrator.xzd.ihere.com.Bean.SelectDepartment;
import melrator.xzd.ihere.com.Bean.SelectObject;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.department.ClassSelectFragment;
import melrator.xzd.ihere.com.department.DepartmentFragment;
import melrator.xzd.ihere.com.department.OtherFragment;

public class AddUseAct extends BaseTitleFragmentActivity implements View.OnClickListener {


    MyApplication application;

    /**
     * Text and underline pairs for the three tab headers; selectTab recolours all six together so
     * that only one tab shows the highlight colour.
     */
    TextView unconfirmedText;
    View unconfirmedView;
    TextView confirmText;
    View confirmView;
    TextView completeText;
    View completeView;

    ViewPager viewPager;
    MainPagerAdapter pagerAdapter;

    TextView applyText;



    /**
     * Pages in tab order: index 0 is the grade/class picker, 1 the department picker and 2 the
     * free-text page; selectTab, currentTab and the apply branch all rely on this order.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Set by what=4 messages; on tab 0 the apply button reads objectNames when this is 0 and
     * classNames for any other value.
     */
    int selectedType = 0;
    /**
     * Each list holds the names currently ticked, in the order they were ticked; the apply button
     * joins one of them with commas.
     */
    List<String> objectNames = new ArrayList<>();
    List<String> classNames = new ArrayList<>();
    List<String> departmentNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_use);
        application = (MyApplication)getApplicationContext();

        initViews();
    }

    private void initViews()
    {
        setTitleText("适用对象");

        unconfirmedText = (TextView) findViewById(R.id.unconfirmed);
        unconfirmedText.setOnClickListener(this);
        unconfirmedView = findViewById(R.id.unconfirmed_view);
        confirmText = (TextView) findViewById(R.id.confirm);
        confirmText.setOnClickListener(this);
        confirmView = findViewById(R.id.confirm_view);
        completeText = (TextView) findViewById(R.id.complete);
        completeText.setOnClickListener(this);
        completeView = findViewById(R.id.complete_view);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one alive, so with three pages, showing the
        // middle page keeps all of them built.
        viewPager.setOffscreenPageLimit(1);

        // Only the first two pages receive the handler, which is how their selections reach the
        // name lists; the third page is read directly when apply is pressed.
        fragments.add(new ClassSelectFragment(messageHandler));
        fragments.add(new DepartmentFragment(messageHandler));
        fragments.add(new OtherFragment());

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Starting on page 0 matches currentTab's initial value of 0, so apply begins in the
        // grade/class branch.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);

        applyText = (TextView) findViewById(R.id.apply);
        applyText.setOnClickListener(this);

    }
    /**
     * Highlights the chosen tab with orange text and an orange underline, turns the other two
     * black with white underlines, then moves the pager. An index outside 0–2 leaves the colours
     * as they are but is still passed to the pager.
     */
    public void selectTab(int index)
    {
        switch (index)
        {
            case 0:
                unconfirmedText.setTextColor(getResources().getColor(R.color.orangea));
                confirmText.setTextColor(getResources().getColor(R.color.black));
                completeText.setTextColor(getResources().getColor(R.color.black));

                unconfirmedView.setBackgroundResource(R.color.orangea);
                confirmView.setBackgroundResource(R.color.white);
                completeView.setBackgroundResource(R.color.white);
                break;
            case 1:
                unconfirmedText.setTextColor(getResources().getColor(R.color.black));
                confirmText.setTextColor(getResources().getColor(R.color.orangea));
                completeText.setTextColor(getResources().getColor(R.color.black));

                unconfirmedView.setBackgroundResource(R.color.white);
                confirmView.setBackgroundResource(R.color.orangea);
                completeView.setBackgroundResource(R.color.white);
                break;
            case 2:
                unconfirmedText.setTextColor(getResources().getColor(R.color.black));
                confirmText.setTextColor(getResources().getColor(R.color.black));
                completeText.setTextColor(getResources().getColor(R.color.orangea));

                unconfirmedView.setBackgroundResource(R.color.white);
                confirmView.setBackgroundResource(R.color.white);
                completeView.setBackgroundResource(R.color.orangea);
                break;
            default:
                break;
        }
        // When the pager fires onPageSelected from here, selectTab runs again with the same index,
        // and that second call does not fire it again because the pager is already on that page.
        viewPager.setCurrentItem(index);
    }


    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1://选择对象成功
                {
                    SelectObject object = (SelectObject)msg.obj;
                    // A ticked item appends its name, so ticking the same name twice stores it
                    // twice; an unticked item removes it by matching its text.
                    if (object.isSelect())
                    {
                        objectNames.add(object.getName());
                    }
                    else
                    {
                        // Deselection matches by name equality rather than by position, so the
                        // list order of the remaining names is kept.
                        for (int i = 0;i < objectNames.size();i ++)
                        {
                            if (object.getName().equals(objectNames.get(i)))
                            {
                                objectNames.remove(i);
                            }
                        }
                    }
                }
                    break;
                case 2://选择班级成功
                {
                    SelectClass object = (SelectClass)msg.obj;
                    // Works the same way as case 1, but on classNames and the class name of a
                    // SelectClass.
                    if (object.isSelect())
                    {
                        classNames.add(object.getClass_name());
                    }
                    else
                    {
                        for (int i = 0;i < classNames.size();i ++)
                        {
                            if (object.getClass_name().equals(classNames.get(i)))
                            {
                                classNames.remove(i);
                            }
                        }
                    }
                }
                    break;
                case 3://选择部门成功
                {
                    SelectDepartment object = (SelectDepartment)msg.obj;
                    // Works the same way as case 1, but on departmentNames and the department name
                    // of a SelectDepartment.
                    if (object.isSelect())
                    {
                        departmentNames.add(object.getDept_name());
                    }
                    else
                    {
                        for (int i = 0;i < departmentNames.size();i ++)
                        {
                            if (object.getDept_name().equals(departmentNames.get(i)))
                            {
                                departmentNames.remove(i);
                            }
                        }
                    }
                }
                    break;
                case 4://类型
                {
                    // The cast unboxes msg.obj, so the sender must put an Integer there; a null
                    // would throw here.
                    selectedType = (int)msg.obj;
                }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Keeps currentTab in step with swipes, which do not pass through onClick.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Index of the tab shown, updated by both tab clicks and swipes; it alone decides which
     * selection apply sends.
     */
    int currentTab = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.unconfirmed:
                currentTab = 0;
                selectTab(0);
                break;
            case R.id.confirm:
                currentTab = 1;
                selectTab(1);
                break;
            case R.id.complete:
                currentTab = 2;
                selectTab(2);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.apply:
            {
                // On tab 0, selectedType decides between the two lists filled by the first page.
                if (currentTab == 0)//选择班级对象
                {
                    if (selectedType == 0)//年段
                    {
                        if (objectNames.size() == 0)
                        {
                            Toast.makeText(this, "请选择适用年段!!!", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Every name is followed by a comma, so ["A","B"] builds "A,B,".
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0;i < objectNames.size();i ++)
                            {
                                buffer.append(objectNames.get(i));
                                buffer.append(",");
                            }
                            Intent intent = new Intent("com.abc.module.printing.ADDUSE");//对象
                            // Dropping the last character removes the trailing comma, giving
                            // "A,B". The empty-list check above guarantees at least one name, so
                            // the buffer is never empty here.
                            intent.putExtra("use", buffer.toString().substring(0, buffer.toString().length() - 1));
                            // LocalBroadcastManager delivers only to receivers registered for this
                            // action inside this app's process; the joined names travel in the
                            // "use" extra.
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            // The activity closes only after a broadcast has been sent; on an
                            // empty choice it stays open with a toast instead.
                            finish();
                        }
                    }
                    else//班级
                    {
                        if (classNames.size() == 0)
                        {
                            Toast.makeText(this, "请选择适用班级!!!", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0;i < classNames.size();i ++)
                            {
                                buffer.append(classNames.get(i));
                                buffer.append(",");
                            }
                            Intent intent = new Intent("com.abc.module.printing.ADDUSE");//对象
                            intent.putExtra("use", buffer.toString().substring(0, buffer.toString().length() - 1));
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            finish();
                        }

                    }

                }
                else if (currentTab == 1)//选择部门
                {
                    if (departmentNames.size() == 0)
                    {
                        Toast.makeText(this, "请选择适用部门!!!", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0;i < departmentNames.size();i ++)
                        {
                            buffer.append(departmentNames.get(i));
                            buffer.append(",");
                        }
                        Intent intent = new Intent("com.abc.module.printing.ADDUSE");//对象
                        intent.putExtra("use", buffer.toString().substring(0, buffer.toString().length() - 1));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        finish();
                    }

                }
                else if (currentTab == 2)//自定义对象
                {
                    // The text field is found through the third page's view, which exists while
                    // that page is on screen, as it is when currentTab is 2.
                    OtherFragment fragment = (OtherFragment)pagerAdapter.getItem(2);
                    EditText editText = (EditText) fragment.getView().findViewById(R.id.editText1);
                    // TextUtils.isEmpty rejects only zero-length text, so a value of spaces alone
                    // is still broadcast as it stands.
                    if (TextUtils.isEmpty(editText.getText().toString()))
                    {
                        Toast.makeText(this, "请输入自定义对象!!!", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent("com.abc.module.printing.ADDUSE");//对象
                        intent.putExtra("use", editText.getText().toString());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        finish();
                    }

                }
            }
            default:
                break;
        }
    }
}
