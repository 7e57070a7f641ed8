/*
 * Shows the current user's classes for the current school term and year in a grid, and opens
 * NewCurriculumAct with the class that is tapped. onCreate sets the layout, then initViews binds
 * the grid to an adapter over classList, and then bindListeners shows a loading dialog and sends a
 * signed get_user_class request. The Retrofit callback fills classList from the tabular response,
 * one row at a time. It then posts a message to handler, which closes the dialog and either
 * redraws the grid (what 0) or shows a toast (what 1). classList is one shared instance used by
 * the adapter, the callback and the click listener, so new rows appear once the adapter is
 * notified.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.SelectClassAdapter;

/**
 * 教务课程表 班级选择
 */

public class CurriculumSelectClass extends BaseActivity {

    /**
     * Created and shown in bindListeners. handler dismisses it for every message it gets, so
     * success, an empty result and every kind of error all end the loading state.
     */
    LoadingDialog loadingDialog;

    private GridView gridView;

    /**
     * The same list instance is handed to the adapter. Rows are appended in place and the list is
     * never replaced, so a notify is enough to redraw the grid.
     */
    private List<Classes> classList = new ArrayList<Classes>();

    SelectClassAdapter adapter;

    /**
     * Message codes: 0 means classList gained rows and the grid must redraw. 1 carries a String in
     * obj to toast: the server's msg, "没有数据", or an exception message.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing before the switch means both message codes close the dialog.
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;

                case 1:
                    Toast.makeText(CurriculumSelectClass.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_curriculum_select_class);

        setTitleText("班级选择");

        initViews();

        bindListeners();
    }




    /**
     * Must run before bindListeners because handler's case 0 uses the adapter created here.
     */
    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new SelectClassAdapter(this, classList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(CurriculumSelectClass.this, NewCurriculumAct.class);
                // The tapped Classes bean itself travels under the key "classModel". Positions
                // match classList indexes because the adapter is built over that same list.
                intent.putExtra("classModel", (Serializable) classList.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Starts the only network request of this screen. The reply is handled on the callback, and
     * the UI is touched only through handler.
     */
    private void bindListeners() {

        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();


        // Retrofit requires a base URL that ends in "/", hence the appended slash. The scalars
        // converter hands the body back as a raw String, which is parsed by hand below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);

        JSONObject jsonObject = helper.buildCmdRequest("get_user_class");
        // The condition restricts the query to this user and to the term and year stored in the
        // user info.
        JSONObject condJson = helper.buildJson(
                "user_id", ap.getUserInfo().getUserId(),
                "school_term", ap.getUserInfo().getCur_school_term(),
                "school_year", ap.getUserInfo().getCur_school_year());

        // Asks for a single page of at most 100 rows; no further pages are requested.
        JSONObject pageJson = new JSONObject();
        try {
            pageJson.put("limit", "100");
            pageJson.put("pageIdx", "1");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // signature and request body are built from the same command, condition and paging
        String sign = helper.computeSignature(helper.putPage(helper.putCond(jsonObject, condJson), pageJson));
        String strParams = helper.putPage(helper.putCond(jsonObject, condJson), pageJson).toString();
        String currentTime = helper.getCurrentTime();
        // The JSON body, the timestamp and the signature are passed as separate arguments of the
        // call.
        retrofit2.Call<String> call = service.getResponse(strParams, currentTime, sign);

        retrofit2.Callback<String> callback = new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                try {
                    String strBody = response.body();
                    JSONObject json = new JSONObject(strBody);
                    // Only code "0" counts as success. Any other code shows the server's "msg"
                    // field as the toast.
                    if (JsonUtils.optString(json, "code").equals("0")) {
                        JsonUtils.optJsonArray(json, "results");

                        RequestHelper helper = new RequestHelper(ap);
                        // The map goes from column name to column index. Its size is the column
                        // count that parseRows uses to split the body into a row-by-column array,
                        // and getCell then reads row i's value under the named column.
                        HashMap<String, Integer> mapUsingToCol = helper.getColumnIndexMap(strBody);
                        int iCol = mapUsingToCol.size();
                        String usingArr[][] = helper.parseRows(iCol, strBody);
                        // A null array and a zero-length array both end in the "没有数据" toast. Only
                        // a non-empty result sends what 0.
                        if (usingArr != null) {
                            for (int i = 0; i < usingArr.length; i++) {
                                Classes classes = new Classes();
                                classes.setGrade_id(helper.getCell(mapUsingToCol, usingArr, i, "grade_id"));
                                classes.setClass_id(helper.getCell(mapUsingToCol, usingArr, i, "class_id"));
                                classes.setClass_name(helper.getCell(mapUsingToCol, usingArr, i, "class_name"));
                                classes.setClass_no(helper.getCell(mapUsingToCol, usingArr, i, "class_no"));
                                classes.setGrade_no(helper.getCell(mapUsingToCol, usingArr, i, "grade_no"));
                                // Rows are appended, not replaced. This works because the request
                                // is made once per onCreate.
                                classList.add(classes);
                            }

                            if (usingArr.length == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "没有数据";
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "没有数据";
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtils.optString(json, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception inside the parsing, for example a body that is not valid JSON,
                    // is reported as a toast with the exception's message.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // Transport failures close the dialog and toast the throwable's message.
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        };
        call.enqueue(callback);
    }
}
