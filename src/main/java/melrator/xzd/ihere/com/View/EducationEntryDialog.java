/*
 * Two-step picker inside a dialog. The left list starts with the entries passed in; tapping one
 * loads that entry's detail rows from the server and puts them in the left list in place of the
 * entries. Tapping a detail row then fills the right list with every whole score from its minimum
 * to its maximum. Tapping a score uploads it for the student and, on success, calls the
 * OnFinishListener and closes. Both network calls go through Retrofit and post their outcome to
 * handler as a Message: what 0 marks the details as loaded, 1 toasts its text and 3 finishes; the
 * loaded flag decides which meaning a left-list tap has.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.BanGui;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.EducationEntryAdapter;

public class EducationEntryDialog extends Dialog {
    private Context context;
    TextView closeButton;
    ListView leftList,rightList;
    EducationEntryAdapter leftAdapter,rightAdapter;
    private List<BanGui> leftItems = new ArrayList<>();
    private List<BanGui> rightItems = new ArrayList<>();
    /**
     * False while the left list shows the entries from the constructor, true once it holds detail
     * rows; reset in onCreate.
     */
    boolean loaded;
    private OnFinishListener listener;
    LoadingDialog loadingDialog;
    Student student;
    /**
     * Built with the constructing thread's Looper, so callback results are handled on that thread.
     * Any loading dialog still showing is closed first, whatever the outcome.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if(loadingDialog!=null&&loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (message.what) {
                //加载成功
                case 0:
                    // The left list now holds detail rows, so later taps fill the right list
                    // instead of fetching again.
                    loaded =true;
                    leftAdapter.updateSelection(loaded,-1);
                    break;
                case 1:
                    String text=(String)message.obj;
                    Toast.makeText(context,text,Toast.LENGTH_LONG).show();
                    break;
                // Sent only after an upload the server accepted with code "0".
                case 3:
                    if(listener!=null){
                        listener.onFinish();
                    }
                    EducationEntryDialog.this.dismiss();

                    break;
            }
        }

    };
    protected MyApplication app;

    public EducationEntryDialog(Context context, List<BanGui> banGuiList, MyApplication app, Student student){
        super(context, R.style.DateDialog);
        this.context = context;
        this.student=student;
        // The entries are copied into a list of this dialog's own, so clearing leftItems later
        // leaves the caller's list unchanged.
        for(int i=0;i<banGuiList.size();i++){
            leftItems.add(banGuiList.get(i));
        }
        this.app = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_education_entry);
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
        loaded =false;
        closeButton=findViewById(R.id.remve);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        leftList=findViewById(R.id.left_listView);
        leftAdapter=new EducationEntryAdapter(context,leftItems,app,false,true);
        leftList.setAdapter(leftAdapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // First stage: the tapped entry's ID is sent to fetch its details. Second stage:
                // the row is marked, and the right list is built from its score range and shown.
                if(!loaded){
                    loadBanGuiDetail(leftItems.get(position).getID());
                }else{
                    leftAdapter.updateSelection(loaded,position);
                    fillRightList(leftItems.get(position));
                    rightList.setVisibility(View.VISIBLE);

                }
            }
        });
        rightList=findViewById(R.id.right_listView);
        // Hidden until a detail row has been tapped, because it has nothing to show before that.
        rightList.setVisibility(View.GONE);
        rightAdapter=new EducationEntryAdapter(context,rightItems,app,false,false);
        rightList.setAdapter(rightAdapter);
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each score row carries the score as its title and the ID of the detail row it
                // came from.
                submitEvaluation(rightItems.get(position));
            }
        });
    }

    private void submitEvaluation(BanGui banGui) {
        // Only the upload shows a loading dialog; handler closes it on any result.
        loadingDialog=new LoadingDialog(context,"数据加载中...");
        loadingDialog.show();
        //第一步，建造一个Retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        //第二步，创建访问接口的动态代理对象
        ApiService apiService = retrofit.create(ApiService.class);
        //第三步，获得对应的Call
        RequestHelper requestHelper = new RequestHelper(app);
        // The score travels as the row's title, and dsp_id as the ID of the detail row it came
        // from.
        JSONObject jsonObject = requestHelper.buildJson(
                "user_name",app.getUserInfo().getUserName(),"class_id", "",
                "score",banGui.getTitle(),
                "stu_no", student.getSchool_no(),
                "dsp_id",banGui.getID());
        JSONObject pageInfo = new JSONObject();
        // The request is built twice with the same arguments: once to compute the signature and
        // once for the body, which is sent with the current time and that signature.
        String sign = requestHelper.computeSignature(requestHelper.buildPagedTableRequest("appendData", "upload_eva_data_m", null, jsonObject, pageInfo));
        Call<String> call = apiService.getResponse(
                requestHelper.buildPagedTableRequest("appendData", "upload_eva_data_m", null, jsonObject, pageInfo).toString(),
                requestHelper.getCurrentTime(),
                sign
        );
        //第四步，访问网络，并获得返回的结果对象
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {

                try {
                    String responseStr = response.body();
                    //返回来一个jsonObject
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Any code other than "0" has its msg toasted and leaves the dialog open so
                    // another score can be tried.
                    if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj=JsonUtils.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    }

                } catch (Exception et) {
                    // Any exception while reading the body, for example a body that is not JSON,
                    // is reported as a toast of its message.
                    et.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = et.getMessage();
                    handler.sendMessage(msg);
                }

            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure the throwable's message is toasted and the dialog stays open.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);


            }
        });

    }

    private void fillRightList(BanGui banGui) {
        rightItems.clear();
        // Minscore and Maxscore must parse as integers, or parseInt throws NumberFormatException
        // out of the click handler. Equal bounds give one row; otherwise there is one row per
        // integer, so Minscore 2 and Maxscore 5 give rows titled 2, 3, 4 and 5, and a minimum
        // above the maximum gives no rows.
        if (Integer.parseInt(banGui.getMinscore())==Integer.parseInt(banGui.getMaxscore())) {
            BanGui banGui1=new BanGui();
            banGui1.setTitle(banGui.getMinscore());
            banGui1.setID(banGui.getID());
            rightItems.add(banGui1);
        }else {
            for (int i=Integer.parseInt(banGui.getMinscore());i<=Integer.parseInt(banGui.getMaxscore());i++){
                BanGui banGui1=new BanGui();
                banGui1.setTitle(i+"");
                banGui1.setID(banGui.getID());
                rightItems.add(banGui1);
            }
        }
        // The rows were changed in place in rightItems, the list given to rightAdapter, so the
        // adapter is told to redraw.
        rightAdapter.notifyDataSetChanged();
    }

    public void setOnFinishListener(OnFinishListener onFinishListener){
        listener=onFinishListener;
    }

    private void loadBanGuiDetail(String id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        //第二步，创建访问接口的动态代理对象
        final ApiService apiService = retrofit.create(ApiService.class);
        //第三步，获得对应的Call
        RequestHelper requestHelper = new RequestHelper(app);
        JSONObject jsonObject = requestHelper.buildJson(
                "bangui_id", id
        );
        JSONObject pageInfo = new JSONObject();
        try {
            // Asks for the first page, with a limit of 100 rows; both values are sent as strings.
            pageInfo.put("limit","100");
            pageInfo.put("pageIdx", "1");

        }catch (Exception e) {
            e.printStackTrace();
        }
        String sign = requestHelper.computeSignature(requestHelper.buildPagedTableRequest("getData", "get_bangui_detail", null, jsonObject, pageInfo));

        Call<String> call = apiService.getResponse(
                requestHelper.buildPagedTableRequest("getData", "get_bangui_detail", null, jsonObject, pageInfo).toString(),
                requestHelper.getCurrentTime(),
                sign
        );
        //第四步，访问网络，并获得返回的结果对象
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {


                try {
                    String responseStr=response.body();
                    //返回来一个jsonObject
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (JsonUtils.optString(jsonObject, "code").equals("0")) {
                        JsonUtils.optJsonArray(jsonObject, "results");
                        RequestHelper requestHelper = new RequestHelper(app);
                        // The column map and the row table are both read from the raw response
                        // string; each row's id, Minscore, Maxscore and dspName cells become one
                        // new entry.
                        HashMap<String, Integer> columnIndexMap = requestHelper.getColumnIndexMap(responseStr);
                        String[][] rows = requestHelper.parseRows(columnIndexMap.size(), responseStr);
                        // A null or empty result both toast "没有数据" and leave the left list as it was.
                        if (rows != null) {
                            if (rows.length > 0) {
                                // Clearing before the loop replaces the constructor's entries with
                                // the detail rows, which the second stage then reads.
                                leftItems.clear();
                            }
                            for (int i=0;i<rows.length;i++) {
                                BanGui banGui = new BanGui();
                                banGui.setID(requestHelper.getCell(columnIndexMap, rows, i, "id"));
                                banGui.setMinscore(requestHelper.getCell(columnIndexMap, rows, i, "Minscore"));
                                banGui.setMaxscore(requestHelper.getCell(columnIndexMap, rows, i, "Maxscore"));
                                banGui.setDspName(requestHelper.getCell(columnIndexMap, rows, i, "dspName"));
                                leftItems.add(banGui);
                            }
                            if(rows.length == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            }else {
                                Message msg = new Message();
                                // Success is posted only after leftItems holds the new rows, so
                                // handler marks the list as loaded only once they are in place.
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
                        msg.obj = JsonUtils.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    }

                } catch (Exception et) {
                    et.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = et.getMessage();
                    handler.sendMessage(msg);
                }

            }



            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed fetch leaves loaded false, so tapping an entry again retries it.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);

            }
        });
    }

    public interface OnFinishListener{
        abstract void onFinish();
    }

}
