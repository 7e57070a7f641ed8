/*
 * Asks for an account, fetches the schools linked to it from the server, and routes on the result.
 * A click on the query button builds a get_school_list request with the account as USERNAME,
 * passes it through buildSignedQuery and sends it as task 1. NetUtils then calls onSuccess or
 * onFailure2 with that id. onSuccess turns the column-and-row JSON into table and columnIndexes,
 * then builds School objects through getValue and keeps those with user type 2. No school shows a
 * toast, one school is saved and opens LoginAct, and several go to SeletSchoolActivity to choose
 * from.
 */
package melrator.xzd.ihere.com.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.School;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.NetUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.LoadingDialog;

/**
 * 类描述：  登陆输入页面
 */
public class EnterAccountActivity extends BaseActivity implements View.OnClickListener ,
        NetUtils.ResultCallback{
    EditText phoneInput ;
    Button queryButton ;
    LoadingDialog loadingDialog;
    /**
     * Rows are records and columns follow the order of Cols. It stays null until a reply with at
     * least one record is parsed, and onSuccess checks for that null to tell no data from data.
     */
    public String[][] table;
    String account="";
    /**
     * Only schools whose user_type_id is "2" are added.
     */
    List<School> schools=new ArrayList<School>();
    /**
     * Maps a column name, taken from element 3 of each Cols entry, to its index within every table
     * row.
     */
    private HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_account);
        initViews() ;
        setTitleText("账号输入");
        backButton.setVisibility(View.INVISIBLE);
    }
    public void initViews(){
        phoneInput = (EditText) findViewById(R.id.etPhone) ;
        queryButton = (Button) findViewById(R.id.query) ;
        queryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.query:
                account=phoneInput.getText().toString();
                // An empty field shows a prompt and sends nothing; any other text, spaces
                // included, is sent as typed.
                if (account.length()==0&&account.equals(""))
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
                else{
                    // Dismissed at the end of onSuccess or in onFailure2, both for task 1.
                    loadingDialog = new LoadingDialog(this, "数据加载中...");
                    loadingDialog.show();
                    RequestHelper reqHlp = new RequestHelper(ap);
                    JSONObject qryObj = reqHlp.buildCmdRequest("get_school_list");// Build request Object
                    qryObj = reqHlp.putCond(qryObj, reqHlp.buildJson(new String[]{
                            "USERNAME", account})); // Set Query Condition
                    // Task id 1 is what onSuccess and onFailure2 check to know a reply belongs to
                    // this request.
                    NetUtils.requestApi(1, this, reqHlp.buildSignedQuery(qryObj));
                }
                break;
        }
    }

    @Override
    public void onSuccess(int taskId, String result) {
        if (taskId == 1)
        {
            try {
                JSONObject jo = new JSONObject(result);
                String code = jo.getString("code");
                // Any code other than "0" leaves table as it was, and the routing below still
                // runs.
                if (code.equals("0")) {
                    // read data
                    JSONObject rlt = jo.getJSONObject("results");
                    // A record count of 0 skips parsing entirely.
                    int recordCnt = rlt.getInt("record_count");
                    if (recordCnt != 0) {
                        JSONArray da = rlt.getJSONArray("Data");
                        JSONArray cl = rlt.getJSONArray("Cols");
                        // Each Cols entry is itself an array whose element 3 is the column name;
                        // if entry 2 names school_name, columnIndexes gets school_name -> 2.
                        for (int i = 0; i < cl.length(); i++) {
                            JSONArray row = (JSONArray) cl.opt(i);
                            columnIndexes.put(row.optString(3), i);
                        }
                        // Rows by Cols entries. For example, 3 records and 9 columns give
                        // a 3x9 String array.
                        int[] arrSize = new int[]{recordCnt,
                                cl.length()};
                        // Array.newInstance with the two sizes gives the same result as new
                        // String[recordCnt][cl.length()].
                        table = (String[][]) java.lang.reflect.Array
                                .newInstance(String.class, arrSize);

                        for (int i = 0; i < recordCnt; i++) {
                            JSONArray row = (JSONArray) da.opt(i);
                            for (int j = 0; j < cl.length(); j++) {
                                // optString returns an empty string for a missing position, so a
                                // short row fills with "" rather than throwing.
                                table[i][j] = row.optString(j);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The catch does not return, so the table check and the dialog dismissal below
                // still run after a parse error.
                Toast.makeText(this, "数据解析异常!",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            if (table != null) {//有学校信息
                for (int i = 0; i < table.length; i++) {
                    School school = new School();
                    school.setSchool_id(getValue(i, "school_id"));
                    school.setSchool_name(getValue(i, "school_name"));
                    school.setUser_type_id(getValue(i, "user_type_id"));
                    school.setSchool_type(getValue(i, "school_type"));
                    school.setLogo(getValue(i, "logo"));
                    school.setWelcom_logo(getValue(i, "welcom_logo"));
                    school.setAbout_logo(getValue(i, "about_logo"));
                    school.setCopy_right(getValue(i, "copy_right"));
                    school.setAbout_content(getValue(i, "about_content"));
                    // Rows with any other user type are dropped, so the counts below only see type
                    // "2" schools.
                    if(school.getUser_type_id().equals("2")){
                        schools.add(school);
                    }
                }
                if (schools.size() == 0)
                    Toast.makeText(this, "当前用户暂无学校数据", Toast.LENGTH_LONG).show();
                else if(schools.size() == 1)  {
                    // With exactly one school there is nothing to choose: isFirst, the typed
                    // account and the school's string form are saved, and the school is set on the
                    // application before LoginAct starts.
                    SharedPrefsUtil.putPreference("isFirst",true);
                    SharedPrefsUtil.putPreference("user",phoneInput.getText().toString());
                    Intent intent = new Intent(EnterAccountActivity.this,
                            LoginAct.class);
                    ap.setSchool(schools.get(0));
                    SharedPrefsUtil.putPreference("school",schools.get(0).toString());
                    startActivity(intent);
                    finish();
                }
                else {
                    // Several schools go to the selection screen along with the account, the whole
                    // list and type "0"; the list can be passed as Serializable because it is an
                    // ArrayList.
                    Intent intent = new Intent(EnterAccountActivity.this,
                            SeletSchoolActivity.class);
                    intent.putExtra("user",phoneInput.getText().toString());
                    intent.putExtra("school", (Serializable) schools);
                    intent.putExtra("type","0");
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(this, "当前用户暂无学校数据", Toast.LENGTH_LONG).show();

            }
            // Reached for every task 1 success reply, parsed or not.
            loadingDialog.dismiss();

        }
    }
    /**
     * Looks up a cell by column name: with school_name at index 1, getValue(0, "school_name")
     * returns table[0][1]. An unknown name returns null.
     */
    public String getValue(int row, String colName) {
        int cIdx = getColumnIndex(colName);
        return getCell(row, cIdx);
    }
    public String getCell(int row, int cIdx) {
        if (cIdx == -1)
            return null;
        return table[row][cIdx];
    }
    public int getColumnIndex(String colName) {
        int cIdx = -1;
        try {
            // get returns null for an unknown name, and unboxing that into an int throws
            // NullPointerException; the empty catch turns it into -1.
            cIdx = columnIndexes.get(colName);
        } catch (Exception e) {
        }
        return cIdx;
    }
    @Override
    public void onFailure2(int taskId, String error_info) {
        if (taskId == 1)
        {
            loadingDialog.dismiss();
            // error_info is read as a number. 400, 404 and 500 each get a message naming that
            // code, and anything else shows the raw text after a network-error prefix.
            if(Integer.parseInt(error_info)==400)
            {
                Toast.makeText(EnterAccountActivity.this, "错误码:400\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            }else if(Integer.parseInt(error_info)==404)
            {
                Toast.makeText(EnterAccountActivity.this, "错误码:404\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            }else if(Integer.parseInt(error_info)==500)
            {
                Toast.makeText(EnterAccountActivity.this, "错误码:500\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(EnterAccountActivity.this, "网络异常,"+error_info,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
