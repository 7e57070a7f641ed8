/*
 * Shows the note files attached to one open class as a picture grid. onCreate reads the OpenClass
 * passed under "openclass", binds the grid to a PictureAdapter over fileList, then initViews sends
 * a signed "get_open_class_evaluate_detail" request for that class's code. The reply callback
 * fills fileList and the parallel fileUrls list and posts message 0, which refreshes the grid;
 * error text is posted as message 1 and shown as a toast. Tapping a cell opens the picture
 * previewer with the tapped index and the whole URL list.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.image.PreviewPictureAct;
import melrator.xzd.ihere.com.adapter.PictureAdapter;

/**
 * 听课笔记
 */

public class LectureNotesAct extends BaseActivity{

    PictureAdapter adapter;
    /**
     * Items the adapter draws; index i here lines up with index i in fileUrls because the callback
     * appends to both in the same loop pass.
     */
    List<ImageItem> fileList = new ArrayList<>();
    /**
     * Only the addresses, in the same order as fileList, handed whole to the previewer.
     */
    List<String> fileUrls = new ArrayList<>();
    OpenClass openClass;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lecture_notes);
        // Must be set before initViews runs, because the request reads this class's code.
        openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
        setTitleText("听课笔记");
        // bindListeners creates the adapter, so it has to run before initViews, whose reply
        // handling ends in adapter.notifyDataSetChanged.
        bindListeners();

        initViews();

    }
    private void bindListeners(){
        gridView=(GridView)findViewById(R.id.grid_view);
        adapter=new PictureAdapter(LectureNotesAct.this,fileList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(LectureNotesAct.this, PreviewPictureAct.class);
                // The grid position is used directly as an index into fileUrls, which holds
                // because both lists share one order.
                intent.putExtra("image_index", i);
                intent.putExtra("image_urls", (Serializable) fileUrls);
                startActivity(intent);
            }
        });
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread; what 0 means new
     * items are in fileList, what 1 carries a String in obj to toast.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(LectureNotesAct.this,(String)msg.obj,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public void initViews() {

        // The scalars converter keeps the body as a raw String so it can be parsed by hand with
        // org.json below.
        Retrofit retrofit =  new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())//支持返回String类型，不适用Gson解析
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        //获取请求类
        RequestHelper requestHelper = new RequestHelper(ap);
        //组织请求命令关键字
        JSONObject cmdObject = requestHelper.buildCmdRequest("get_open_class_evaluate_detail");
        //组织请求参数
        JSONObject paramObject = requestHelper.buildJson("user_id",ap.getUserInfo().getUserId(),"type","2","code",openClass.getCode());
        // The signature covers the command and parameters merged by putCond; the body below is
        // built by the same putCond call so it carries what was signed.
        String esSign = requestHelper.computeSignature(requestHelper.putCond(cmdObject,paramObject));
        //发起请求
        Call<String> call = apiService.getResponse(requestHelper.putCond(cmdObject,paramObject).toString(), requestHelper.getCurrentTime(), esSign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //1.网络请求成功
                String result = response.body();
                try {
                    JSONObject object = new JSONObject(result);
                    // Success is signalled by code "0"; any other code takes the else branch and
                    // toasts the server's msg text.
                    if(JsonUtils.optString(object,"code").equals("0")){
                        //2.成功返回了正确结果
                        JSONArray array = JsonUtils.optJsonArray(object,"results");
                        //3.遍历数组
                        for (int i=0;i<array.length();i++){
                            //4.获取第i个对象
                            JSONObject jsonObject = array.getJSONObject(i);
                            ImageItem imageItem = new ImageItem();
                            imageItem.setPath(JsonUtils.optString(jsonObject,"file_url"));
                            imageItem.setExtra(JsonUtils.optString(jsonObject,"file_name"));
                            // The file name goes into the item's extra slot and the file type into
                            // its date slot.
                            imageItem.setDate(JsonUtils.optString(jsonObject,"file_type"));
                            fileList.add(imageItem);
                            fileUrls.add(JsonUtils.optString(jsonObject,"file_url"));
                        }
                        Message message = new Message();
                        message.what=0;
                        handler.sendMessage(message);

                    }else {
                        //1.请求失败
                        Message message = new Message();
                        message.what=1;
                        message.obj=JsonUtils.optString(object,"msg");
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    //请求失败
                    Message message = new Message();
                    message.what=1;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);

                }


            }

            // Transport failures such as no connection or a timeout arrive here instead of
            // onResponse and are toasted the same way.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //2.网络请求失败
                t.printStackTrace();
                //请求失败
                Message message = new Message();
                message.what=1;
                message.obj=t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
}
