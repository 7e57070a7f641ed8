/*
 * Lists the classes the signed-in user has for the current school year and term, and opens the
 * exam list for a tapped class. onCreate seeds schoolYear and schoolTerm from the user's current
 * term, then builds the list with classList as the adapter's data. bindListeners then fetches the
 * classes. The response callback appends rows to classList and signals the handler, which
 * refreshes the adapter or toasts an error. changeYearAndTear alters the year and term that the
 * next tap passes on.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ThreeRateQuery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ClassAdapter;

//三率查询 班级选择
public class ThreeRateQueryAct extends BaseActivity {
    private ListView listView;
    private List<Classes> classList = new ArrayList<>();
    /**
     * Year and term handed to ThreeRateQueryListAct; seeded in onCreate and changed by
     * changeYearAndTear.
     */
    int schoolYear, schoolTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_three_rate_query);
        // Neither value is read unless both are set, and then both must be numeric or parseInt
        // throws NumberFormatException; otherwise both fields stay 0.
        if (!TextUtils.isEmpty(app.getUserInfo().getCur_school_term()) && !TextUtils.isEmpty(app.getUserInfo().getCur_school_year())) {
            schoolTerm = Integer.parseInt(app.getUserInfo().getCur_school_term());
            schoolYear = Integer.parseInt(app.getUserInfo().getCur_school_year());
        }
        setTitleText("班级选择");
        initViews();
        bindListeners();
    }

    LoadingDialog loadingDialog;
    ClassAdapter adapter;

    private void initViews(){
        listView = (ListView) findViewById(R.id.threeratequerylistview);
        // classList is handed to the adapter; the handler calls notifyDataSetChanged once rows
        // have been appended to it.
        adapter = new ClassAdapter(ThreeRateQueryAct.this, classList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ThreeRateQueryAct.this, ThreeRateQueryListAct.class);
                // The keys "classModel", "schoolYear" and "schoolTear" are exactly the ones
                // ThreeRateQueryListAct.onCreate reads, so renaming a key on one side breaks the
                // other. Year and term go as int, which the receiver unboxes.
                intent.putExtra("classModel", classList.get(position));
                intent.putExtra("schoolYear", schoolYear);
                intent.putExtra("schoolTear", schoolTerm);
                startActivity(intent);
            }
        });

    }

    private void bindListeners(){
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);

        JSONObject cmdJson = helper.buildCmdRequest("get_user_class");

        // Uses the current term and year strings from user info rather than schoolYear and
        // schoolTerm, so changeYearAndTear does not change which classes are loaded.
        JSONObject condJson = helper.buildJson(
                "user_id",app.getUserInfo().getUserId(),
                "school_term",app.getUserInfo().getCur_school_term(),
                "school_year",app.getUserInfo().getCur_school_year()
        );

        JSONObject pageJson = new JSONObject();
        try {
            pageJson.put("limit", "100");
            pageJson.put("pageIdx", "1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The signature and the body come from identical putCond/putPage chains and must stay
        // identical, or the key will not match the request sent.
        String key = helper.computeSignature(helper.putPage(helper.putCond(cmdJson, condJson), pageJson));
        service.getResponse(helper.putPage(helper.putCond(cmdJson, condJson), pageJson).toString(), helper.getCurrentTime(), key).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    String code = JsonUtils.optString(obj, "code");

                    if (code.equals("0")) {
                        JsonUtils.optJsonArray(obj, "results");
                        RequestHelper helper = new RequestHelper(ThreeRateQueryAct.this.app);
                        HashMap<String, Integer> idxMap = helper.getColumnIndexMap(result);
                        String[][] rows = helper.parseRows(idxMap.size(), result);

                        if (rows != null) {
                            // Each row becomes one Classes appended to classList. The list is not
                            // cleared first, so running this load again would add the same classes
                            // a second time.
                            for (int i = 0; i < rows.length; i++) {
                                Classes cla = new Classes();
                                cla.setGrade_id(helper.getCell(idxMap, rows, i, "grade_id"));
                                cla.setClass_id(helper.getCell(idxMap, rows, i, "class_id"));
                                cla.setClass_name(helper.getCell(idxMap, rows, i, "class_name"));
                                cla.setClass_no(helper.getCell(idxMap, rows, i, "class_no"));
                                cla.setGrade_no(helper.getCell(idxMap, rows, i, "grade_no"));
                                classList.add(cla);
                            }

                            // Empty and null results both toast "没有数据"; only a non-empty result
                            // refreshes the adapter.
                            if (rows.length == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(obj, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = ex.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Click handler that takes the tapped view. button7 and button8 step the year down and up by
     * one, and button9 and button10 set term 1 or 2. Any other id changes nothing, but the title
     * is still rewritten. From year N, tapping button7 then button10 gives the title
     * "(N-1)学年第2学期". Only the fields and the title change, and the class list is not refetched.
     */
    public void changeYearAndTear(View v) {
        switch (v.getId()) {
            case R.id.button7:
                schoolYear--;
                break;
            case R.id.button8:
                schoolYear++;
                break;
            case R.id.button9:
                schoolTerm = 1;
                break;
            case R.id.button10:
                schoolTerm = 2;
                break;
        }

        setTitleText(schoolYear +"学年第"+ schoolTerm +"学期");
    }

    /**
     * Bound to the main looper. It first dismisses the current dialog; what 1 then toasts the
     * String in obj, and what 0 redraws the class list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String err;
            switch (msg.what) {
                case 1://获取数据失败
                    err = (String) msg.obj;
                    Toast.makeText(ThreeRateQueryAct.this, err, Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
