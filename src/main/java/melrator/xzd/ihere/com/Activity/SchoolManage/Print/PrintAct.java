/*
 * Shows print jobs in three tabbed pages with a search box and an apply button, but builds these
 * only after a permission check with the server. onCreate sends a signed "print_auth" request
 * through Retrofit; its callback stores the server's is_manager value and posts to messageHandler.
 * The handler then calls bindListeners, which creates the pages with that value and wires the
 * tabs, search box and buttons. A failed check still builds the screen after a toast, with
 * isManager left at "0".
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Print;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.AddressBookTool.MainPagerAdapter;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseTitleFragmentActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.department.PrintFragment;

public class PrintAct extends BaseTitleFragmentActivity implements View.OnClickListener {

    TextView unconfirmedText;
    View unconfirmedView;
    TextView confirmText;
    View confirmView;
    TextView completeText;
    View completeView;

    EditText searchEdit;
    TextView clearButton;

    ViewPager viewPager;
    MainPagerAdapter pagerAdapter;
    List<Fragment> fragments = new ArrayList<>();

    TextView applyText;

    /**
     * Default when the server check fails or gives no value; it is passed to every page and to the
     * apply screen.
     */
    String isManager = "0";

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    bindListeners();
                    break;
                case 1:
                {
                    String message = (String) msg.obj;
                    Toast.makeText(PrintAct.this, message, Toast.LENGTH_LONG).show();
                    // Shows the server message or the exception text before building the screen
                    // anyway.
                    bindListeners();
                }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_print);
        app = (MyApplication) getApplicationContext();
        setTitleText("印刷管理");
        initViews();
    }

    private void initViews()
    {
        // Retrofit requires a base URL that ends in "/", so one is appended to the configured API
        // URL. The scalars converter hands the body back as a raw String, which is parsed below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper helper = new RequestHelper(app);

        // The command object gets a user_id condition; the signature is computed over the same
        // combined JSON that is sent, together with the current time.
        JSONObject userCmd = helper.buildCmdRequest("print_auth");
        JSONObject userCond = helper.buildJson(new String[]{"user_id", app.getUserInfo().getUserId()});
        String signature = helper.computeSignature(helper.putCond(userCmd, userCond));
        Call<String> call = apiService.getResponse(helper.putCond(userCmd, userCond).toString(), helper.getCurrentTime(), signature);

        // The request runs asynchronously, and each outcome is passed on as a Message instead of
        // touching views directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try
                {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = JsonUtils.optString(jsonObject, "code");
                    // Only a "code" of "0" counts as success; any other code sends the server's
                    // "msg" text to the toast branch.
                    if (status.equals("0"))
                    {
                        isManager = JsonUtils.optString(jsonObject, "is_manager");
                        Message message = new Message();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                    }
                    else
                    {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(jsonObject, "msg");
                        messageHandler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Looks up the views and builds the pager only once isManager is known, because each page
     * receives it in its constructor.
     */
    private void bindListeners()
    {
        unconfirmedText = (TextView) findViewById(R.id.unconfirmed);
        unconfirmedText.setOnClickListener(this);
        unconfirmedView = findViewById(R.id.unconfirmed_view);
        confirmText = (TextView) findViewById(R.id.confirm);
        confirmText.setOnClickListener(this);
        confirmView = findViewById(R.id.confirm_view);
        completeText = (TextView) findViewById(R.id.complete);
        completeText.setOnClickListener(this);
        completeView = findViewById(R.id.complete_view);

        searchEdit = (EditText) findViewById(R.id.edittext);
        clearButton = (TextView) findViewById(R.id.delPhone);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        viewPager.setOffscreenPageLimit(1);

        // Pages in tab order, each given its own type string and the manager flag; the search and
        // tab code below rely on this order.
        fragments.add(new PrintFragment("0", isManager));
        fragments.add(new PrintFragment("1", isManager));
        fragments.add(new PrintFragment("2", isManager));

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // The clear button is visible exactly when the search box holds text.
                if(searchEdit.getText().toString().length()>0){
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //搜索框的小叉
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires the watcher, which hides the button, so hiding it
                // here is repeated.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search action, every page receives the same query, so
                // switching tabs keeps results consistent.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    for (int i = 0;i < fragments.size();i ++)
                    {
                        PrintFragment fragment = (PrintFragment) fragments.get(i);
                        fragment.search(searchEdit.getText().toString());
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return false;
            }
        });
        searchEdit.setOnKeyListener(keyListener);

        applyText = (TextView) findViewById(R.id.apply);
        applyText.setOnClickListener(this);

    }

    /**************************************************************************
     * 绑定回车键盘隐藏事件
     *************************************************************************/
    private View.OnKeyListener keyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            switch (keyCode)
            {
                // Enter hides the soft keyboard and returns true, which consumes the key so it
                // does not also reach the text field.
                case KeyEvent.KEYCODE_ENTER:// 点击回车按钮
                {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // isActive guards the call so it runs only while an input method is active.
                    if (inputManager.isActive())
                    {
                        inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Highlights the chosen tab's text and underline in orange and resets the other two to black
     * with white underlines, then moves the pager to the same index.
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
        viewPager.setCurrentItem(index);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Swipes call selectTab so the headers follow the page; calling it again for the page
        // already shown only repeats the colouring.
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.unconfirmed:
                selectTab(0);
                break;
            case R.id.confirm:
                selectTab(1);
                break;
            case R.id.complete:
                selectTab(2);
                break;
            case R.id.apply:
            {
                // Opens the apply screen with a fixed type of "0" and the manager flag from the
                // server check.
                Intent intent = new Intent(this, ApplyPrintAct.class);
                intent.putExtra("type", "0");
                intent.putExtra("is_manager", isManager);
                startActivity(intent);
            }
            default:
                    break;
        }
    }
}
