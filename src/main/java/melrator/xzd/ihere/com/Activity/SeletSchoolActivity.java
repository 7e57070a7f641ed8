/*
 * Lets a user look up the schools linked to an account and shows them in a list. With type extra
 * "0" the list comes serialized in the intent; otherwise the "user" extra is sent as a signed
 * get_school_list request, and the login button repeats that request for the typed account.
 * onSuccess turns the response's column list and rows into a name-to-position map and a string
 * table. It keeps rows whose user_type_id is "2" and shows them after 800 ms, or shows a tip when
 * none remain. Both back paths open LoginAct and close this screen.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.x;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.School;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.NetUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.SchoolListAdapter;

public class SeletSchoolActivity extends BaseActivity implements View.OnClickListener, NetUtils.ResultCallback {

    /**
     * Replaced outright when the list comes from the intent; cleared and refilled on each
     * successful response.
     */
    List<School> schools = new ArrayList<>();
    /**
     * Passed to every SchoolListAdapter; a message with what 2 opens LoginAct and closes this
     * screen, and other values are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 2:
                    Intent toLogin = new Intent(SeletSchoolActivity.this,LoginAct.class);
                    startActivity(toLogin);
                    finish();
                    break;
            }}


    };
    /**
     * A new dialog is created before each request; onSuccess and onFailure2 dismiss the one
     * created last.
     */
    LoadingDialog loadingDialog;
    private ListView schoolListView;
    private EditText userEdit;
    private TextView clearButton;
    private Button loginButton;
    private SchoolListAdapter schoolAdapter;
    /**
     * Returns true for the Enter key code on both press and release, so Enter never reaches the
     * field; other keys pass through.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 按下回车键时收起软键盘
            if ((keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                return true;
            }
            return false;
        }
    };
    LinearLayout tipLayout;
    String loginType;
    String username;

    /**
     * Column name to its position in each row, filled from the response's Cols; put overwrites an
     * entry that has the same name.
     */
    private HashMap<String, Integer> columnIndexMap = new HashMap<>();
    /**
     * Cell strings indexed as [record][column position], with one row per record and one column
     * per map entry.
     */
    public String[][] dataTable = new String[0][];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setContentView(R.layout.activity_selet);
        setTitleText("选择学校");
        initViews();


        // The "user" extra is stored before the type check, so it is saved in both entry modes.
        SharedPrefsUtil.putPreference("user", getIntent().getStringExtra("user"));//用户名
        loginType = getIntent().getStringExtra("type");
        // Type "0" means the list arrived with the intent, and no request is made.
        if (loginType.equals("0")) {
            loadSchoolsFromIntent();
        } else {
            // The account is the "user" extra, the text the field is given at the end of onCreate.
            username = getIntent().getStringExtra("user");
            if ( username.length() != 0||!username.equals("") ) {
                loadingDialog = new LoadingDialog(SeletSchoolActivity.this, "数据加载中...");
                loadingDialog.show();
                SharedPrefsUtil.putPreference("user", username);
                RequestHelper requestHelper = new RequestHelper(app);
                // Action id 1 routes the reply to the actionId == 1 branches of onSuccess and
                // onFailure2.
                NetUtils.requestApi(1, this, requestHelper.buildSignedQuery(requestHelper.putCond(
                        requestHelper.buildCmdRequest("get_school_list"),
                        requestHelper.buildJson(new String[]{
                                "USERNAME", username
                        }))));
            }

        }

        // Registered before the final setText so the prefilled account already shows the clear
        // button.
        userEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (userEdit.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        userEdit.setOnKeyListener(enterKeyListener);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        // setText fires afterTextChanged above, so the clear button's visibility matches the
        // prefilled text.
        userEdit.setText(getIntent().getStringExtra("user"));
    }

    private void initViews() {
        tipLayout = (LinearLayout) findViewById(R.id.tishi);

        schoolListView = (ListView) findViewById(R.id.school_list);
        userEdit = (EditText) findViewById(R.id.edit_user);
        clearButton = (TextView) findViewById(R.id.delPhone);
        loginButton = (Button) findViewById(R.id.btn_user);
        loginButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user:
                username = userEdit.getText().toString();
                // Both tests hold only for an empty string, so only an empty field is rejected; a
                // field of spaces passes and is sent.
                if ( username.length() == 0 && username.equals("")) {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    loadingDialog = new LoadingDialog(SeletSchoolActivity.this, "数据加载中...");
                    loadingDialog.show();
                    SharedPrefsUtil.putPreference("user", username);
                    RequestHelper requestHelper = new RequestHelper(app);
                    // Same request as in onCreate, but for the typed account instead of the extra.
                    NetUtils.requestApi(1, this, requestHelper.buildSignedQuery(requestHelper.putCond(
                            requestHelper.buildCmdRequest("get_school_list"),
                            requestHelper.buildJson(new String[]{
                                    "USERNAME", username
                            }))));
                }
                break;
        }
    }

    @Override
    public void back() {
        Intent toLogin = new Intent(SeletSchoolActivity.this,LoginAct.class);
        startActivity(toLogin);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //按下的如果是BACK
            Intent toLogin = new Intent(SeletSchoolActivity.this,LoginAct.class);
            startActivity(toLogin);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示传入的学校列表
     */
    private void loadSchoolsFromIntent() {
        schools.clear();
        // getSerializableExtra returns null when the extra is absent, leaving schools null;
        // onSuccess creates a new list when it finds null.
        schools = (List<School>) getIntent().getSerializableExtra("school");

        schoolAdapter = new SchoolListAdapter(this, schools, handler);
        schoolListView.setAdapter(schoolAdapter);
    }

    @Override
    public void onSuccess(int actionId, String responseString) {
        if (actionId == 1) {
            try {
                JSONObject root = new JSONObject(responseString);
                // Only code "0" rebuilds the list from the response. Rows are then built from
                // dataTable, which stays empty when this check fails.
                this.dataTable = new String[0][];
                if (root.getString("code").equals("0")) {
                    if (this.schools != null) {
                        this.schools.clear();
                    } else {
                        this.schools = new ArrayList<School>();
                    }
                    JSONObject results = root.getJSONObject("results");
                    // When record_count is 0, no columns or rows are read, the list stays empty,
                    // and the tip is shown.
                    int record_count = results.getInt("record_count");
                    if (record_count != 0) {
                        JSONArray datas = results.getJSONArray("Data");
                        JSONArray cols = results.getJSONArray("Cols");

                        for (int c = 0; c < cols.length(); c++) {
                            JSONArray col = (JSONArray) cols.opt(c);

                            // Each Cols entry is an array whose element 3 is the column name; a
                            // later column with the same name replaces the earlier position.
                            columnIndexMap.put(col.optString(3), c);
                        }
                        // Example: Cols named school_id and school_name, plus one Data row
                        // ["12","A"], give the map {school_id:0, school_name:1} and dataTable[0] =
                        // {"12","A"}.
                        this.dataTable = new String[record_count][columnIndexMap.size()];

                        for (int r = 0; r < record_count; r++) {
                            JSONArray row = (JSONArray) datas.opt(r);
                            for (int c = 0; c < columnIndexMap.size(); c++) {

                                // optString yields "" for an index past the row's end, so short
                                // rows are padded with empty strings.
                                this.dataTable[r][c] = row.optString(c);
                            }
                        }

                    }

                }
                // A School is built for each table row by looking up columns by name; columns
                // absent from the map leave their field null.
                for (int i = 0; i < this.dataTable.length; i++) {
                    School school = new School();
                    school.setSchool_id(getColumnValue(i, "school_id"));
                    school.setSchool_name(getColumnValue(i, "school_name"));
                    school.setUser_type_id(getColumnValue(i, "user_type_id"));
                    school.setSchool_type(getColumnValue(i, "school_type"));
                    school.setLogo(getColumnValue(i, "logo"));
                    school.setWelcom_logo(getColumnValue(i, "welcom_logo"));
                    school.setAbout_logo(getColumnValue(i, "about_logo"));
                    school.setCopy_right(getColumnValue(i, "copy_right"));
                    school.setAbout_content(getColumnValue(i, "about_content"));
                    // Only rows with user_type_id "2" are listed; a null user_type_id throws here,
                    // and the catch below handles it.
                    if(school.getUser_type_id().equals("2")){
                        this.schools.add(school);
                    }

                }

                // With no kept rows, the tip layout replaces the list and the dialog closes at
                // once.
                if (this.schools.size() == 0) {
                    tipLayout.setVisibility(View.VISIBLE);
                    schoolListView.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                } else {

                    Runnable refreshUI = new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            schoolAdapter = new SchoolListAdapter(SeletSchoolActivity.this, schools, handler);
                            schoolListView.setAdapter(schoolAdapter);
                            tipLayout.setVisibility(View.GONE);
                            schoolListView.setVisibility(View.VISIBLE);

                        }
                    };
                    // The refresh is posted through xUtils' task controller after 800 ms; the
                    // dialog stays up until it runs, and it shows whatever schools holds at that
                    // point.
                    x.task().postDelayed(refreshUI, 800);



                }

            } catch (Exception e) {
                // Any parse or lookup exception closes the dialog if it is showing and toasts the
                // exception's message.
                e.printStackTrace();
                if (loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Toast.makeText(SeletSchoolActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up a cell by column name; an unknown name gives null by way of getColumnIndex's -1.
     */
    public String getColumnValue(int row, String col_name) {
        return this.getCell(row, getColumnIndex(col_name));
    }

    public String getCell(int row, int col) {
        // -1 marks an unknown column; a row index outside dataTable still throws.
        if (col == -1) return null;
        return this.dataTable[row][col];
    }

    public int getColumnIndex(String col_name) {
        int ret = -1;
        try {
            // get returns null for an unknown name, so intValue throws and the empty catch leaves
            // ret at -1.
            ret = this.columnIndexMap.get(col_name).intValue();
        } catch (Exception x) {
        }
        return ret;
    }

    @Override
    public void onFailure2(int actionId, String responseString) {
        // Only action 1 is handled: the dialog is closed and a network-failure toast is shown.
        if (actionId == 1) {
            loadingDialog.dismiss();
            Toast.makeText(SeletSchoolActivity.this, "网络异常,请求失败！", Toast.LENGTH_LONG).show();
        }
    }
}
