/*
 * Shows the evaluation detail of one open class received in the intent. The activity fetches the
 * evaluation from the server, fills that OpenClass with the parsed scores, comment and
 * attachments, then binds them to an expandable score list, an image grid and two text views.
 * onCreate looks up the views before it sends the request, because the handler's success case
 * writes to those view fields. The Retrofit callback only parses the response and posts a Message:
 * what 0 builds the adapters, and what 1 shows the text in msg.obj as a toast. imageUrls keeps the
 * attachment URLs for the full-screen preview.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Evaluation;
import melrator.xzd.ihere.com.Bean.EvaluationChild;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image.PreviewPictureAct;
import melrator.xzd.ihere.com.View.CustomExpandableListView;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.adapter.EvaluationAdapter;
import melrator.xzd.ihere.com.adapter.PictureAdapter;

public class OpenClassEvaluationAct extends BaseActivity{
    private CustomExpandableListView evaluationListView;
    private MyGridView imageGridView;
    private TextView descriptionView, totalScoreView;
    OpenClass openClass;
    EvaluationAdapter evaluationAdapter;
    PictureAdapter imageAdapter;
    /**
     * Gets each attachment's file_url in response order, so a grid position is also the index of
     * that image's URL when the preview is opened. It is only appended to, never cleared.
     */
    List<String> imageUrls = new ArrayList<>();
    /**
     * what 0 means openClass now holds the parsed evaluation. what 1 carries an error text in obj,
     * either the server's msg or an exception message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //绑定适配器
                    evaluationAdapter = new EvaluationAdapter(OpenClassEvaluationAct.this, openClass.getEvaluationList());
                    evaluationListView.setAdapter(evaluationAdapter);
                    // Expands every group so that all child scores show at once. Because the group
                    // click listener consumes clicks, the groups also stay expanded.
                    for(int i = 0; i < openClass.getEvaluationList().size(); i ++){
                        evaluationListView.expandGroup(i);
                    }
                    imageAdapter = new PictureAdapter(OpenClassEvaluationAct.this, openClass.getmList());
                    imageGridView.setAdapter(imageAdapter);
                    // total_score is kept as a String, so this calls setText(CharSequence) and not
                    // the int resource-id overload.
                    totalScoreView.setText(openClass.getTotal_score());
                    descriptionView.setText(openClass.getEvaluate_content());
                    break;
                case 1:
                    Toast.makeText(OpenClassEvaluationAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_class_evaluation);
        setTitleText("公开课评价");
        // The "openclass" extra supplies the code sent in the request, and it also receives the
        // parsed results that the handler reads.
        openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
        // This must run before initViews, because the handler's case 0 uses the view fields that
        // bindListeners assigns.
        bindListeners();
        initViews();
    }

    public void initViews () {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() +"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        RequestHelper requestHelper= new RequestHelper(ap);
        // Requests the command get_open_class_evaluate_detail with user_id, type "1" and the class
        // code. The signature is computed from the same putCond(jsonObject, cond) result that is
        // sent as the body.
        JSONObject jsonObject = requestHelper.buildCmdRequest("get_open_class_evaluate_detail");
        JSONObject cond = requestHelper.buildJson("user_id", ap.getUserInfo().getUserId(), "type", "1", "code", openClass.getCode());
        String sign = requestHelper.computeSignature(requestHelper.putCond(jsonObject, cond));
        apiService.getResponse(requestHelper.putCond(jsonObject, cond).toString(), requestHelper.getCurrentTime(), sign).enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result= response.body();
                        try{
                            JSONObject jsonObject1 = new JSONObject(result);
                            String code = JsonUtils.optString(jsonObject1, "code");
                            // Only code "0" is parsed. Any other code sends the server's "msg" to
                            // the toast.
                            if (code.equals("0")) {
                                JSONObject results = JsonUtils.optJsonObject(jsonObject1, "results");
                                // evaluate_score holds total_score and a "data" array of groups.
                                // Each group has a name and a "child" array of name and score
                                // items, which become Evaluation and EvaluationChild objects.
                                JSONObject evaluateScore = JsonUtils.optJsonObject(results, "evaluate_score");
                                openClass.setTotal_score(JsonUtils.optString(evaluateScore, "total_score"));
                                JSONArray array = JsonUtils.optJsonArray(evaluateScore, "data");
                                List<Evaluation> evaluations = new ArrayList<>();
                                for (int i = 0; i < array.length(); i ++) {
                                    JSONObject js = array.getJSONObject(i);
                                    Evaluation evaluation = new Evaluation();
                                    evaluation.setName(JsonUtils.optString(js, "name"));
                                    JSONArray jsonArray = JsonUtils.optJsonArray(js, "child");
                                    List<EvaluationChild> evaluationChildren = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j ++){
                                        JSONObject child = jsonArray.getJSONObject(j);
                                        EvaluationChild evaluationChild = new EvaluationChild();
                                        evaluationChild.setName(JsonUtils.optString(child, "name"));
                                        evaluationChild.setScore(JsonUtils.optString(child, "score"));
                                        evaluationChildren.add(evaluationChild);
                                    }
                                    evaluation.setmList(evaluationChildren);
                                    evaluations.add(evaluation);
                                }
                                openClass.setEvaluationList(evaluations);
                                openClass.setEvaluate_content(JsonUtils.optString(results, "evaluate_content"));
                                JSONObject attachment = JsonUtils.optJsonObject(results, "evaluate_attachment");
                                // Each attachment maps file_url to path, file_name to extra and
                                // file_type to date. Its file_url is also added to imageUrls for
                                // the preview.
                                JSONArray attArray = JsonUtils.optJsonArray(attachment, "data");
                                List<ImageItem> imageItems = new ArrayList<>();
                                for (int i = 0; i < attArray.length(); i ++) {
                                    JSONObject att = attArray.getJSONObject(i);
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.setPath(JsonUtils.optString(att, "file_url"));
                                    imageItem.setExtra(JsonUtils.optString(att, "file_name"));
                                    imageItem.setDate(JsonUtils.optString(att, "file_type"));
                                    imageItems.add(imageItem);
                                    imageUrls.add(JsonUtils.optString(att, "file_url"));
                                }
                                openClass.setmList(imageItems);
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what=1;
                                message.obj = JsonUtils.optString(jsonObject1, "msg");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 1;
                            message.obj = e.getMessage();
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A transport failure is reported in the same way as a parse error.
                        t.printStackTrace();
                        Message message = new Message();
                        message.what=1;
                        message.obj=t.getMessage();
                        handler.sendMessage(message);
                    }
                });
    }

    private void bindListeners() {
        evaluationListView = (CustomExpandableListView)findViewById(R.id.open_class_evaluation);
        // Returning true consumes group clicks, so the groups expanded by the handler cannot be
        // collapsed.
        evaluationListView.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });
        imageGridView = (MyGridView) findViewById(R.id.evaluation_image);
        // Opens the preview at the tapped position, passing the whole URL list as a Serializable
        // so the user can page through all the attachments.
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent=new Intent(OpenClassEvaluationAct.this, PreviewPictureAct.class);
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", (Serializable)imageUrls);
                startActivity(intent);
            }
        });
        descriptionView = (TextView) findViewById(R.id.evaluation_description);
        totalScoreView = (TextView) findViewById(R.id.total_score);
    }
}
