/*
 * Lets the user pick a repair item from a two-level category list fetched from the server, or
 * choose supervisor assignment instead, and returns the choice to the caller with result code 4.
 * onCreate reads the preselected Items and a "type" extra, builds the views, then sends a signed
 * get_item_list request whose callback fills the shared maintenances list and posts messages to
 * handler. UI updates land in the handler: what 0 marks a tapped item, 2 refreshes the list and 3
 * shows an error toast. The mode field, set by taps and by the handler, decides which result
 * submitSelection sends.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Items;
import melrator.xzd.ihere.com.Bean.Maintenance;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.View.CustomExpandableListView;
import melrator.xzd.ihere.com.View.ApplyDialog2;
import melrator.xzd.ihere.com.adapter.MaintenanceAdapter;

public class SelectItemsAct extends BaseActivity implements View.OnClickListener{

    CustomExpandableListView listView;
    MaintenanceAdapter adapter;
    TextView zhipaiText,requestText,itemText;
    LinearLayout zhuguanLayout,otherLayout;
    EditText otherEdit;
    TextView otherText;
    /**
     * Preselected item from the caller. It must be non-null because its id is read while parsing
     * the response, and it is replaced whenever the handler receives what 0.
     */
    Items selectedItem;
    /**
     * "1" shows the free-text other layout and hides the supervisor layout, and any other value
     * does the reverse. It must be non-null because equals is called on it.
     */
    String type;
    /**
     * Groups backing the adapter. The adapter is created with this same list, so the list is
     * filled in place rather than replaced.
     */
    List<Maintenance>maintenances=new ArrayList<>();
    /**
     * Stays at -1 until the user acts. submitSelection treats every value except 1, including -1,
     * as item selection.
     */
    int mode=-1;//0:事项 1:指派

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_items);

        // Both extras are read before initViews11 because it branches on type.
        selectedItem = (Items)getIntent().getSerializableExtra("selectItems");
        type=getIntent().getStringExtra("type");

        // initViews11 must run before bindListeners, which calls adapter.notifyDataSetChanged and
        // needs the adapter already created.
        initViews11();
        bindListeners();

        // Collapses every other group when one expands, so at most one group is open at a time.
        // For example, with 4 groups, expanding group 2 collapses groups 0, 1 and 3.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count=listView.getExpandableListAdapter().getGroupCount();
                for(int i=0; i<count; i++){
                    if(i!=groupPosition){
                        listView.collapseGroup(i);
                    }
                }
            }
        });
    }

    private void bindListeners(){
        // The scalars converter hands back the body as a raw String, which is parsed by hand with
        // org.json below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(ap);

        JSONObject request = helper.buildCmdRequest("get_item_list");
        JSONObject cond = new JSONObject();
        // The signature is computed over the request with the empty cond attached, and that same
        // combined request is sent together with the current time.
        String signature = helper.computeSignature(helper.putCond(request, cond));

        Call<String> repair=apiService.getResponse(helper.putCond(request, cond).toString(), helper.getCurrentTime(), signature);
        // enqueue is asynchronous, and the callback reports results to the UI through handler
        // messages.
        repair.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String json = response.body();
                try{
                    JSONObject object = new JSONObject(json);
                    String code=object.getString("code");
                    // Code "0" means success. Any other code sends the server's msg as an error
                    // toast.
                    if(code.equals("0")){
                        JSONArray jsonArray = object.getJSONArray("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Maintenance m=new Maintenance();
                            m.setCate_name(jsonObject.getString("cate_name"));
                            m.setId(jsonObject.getString("id"));
                            m.setParent_id(jsonObject.getString("parent_id"));
                            m.setCate_id(jsonObject.getString("cate_id"));
                            m.setTeacher_id(jsonObject.getString("teacher_id"));
                            m.setReal_name(jsonObject.getString("real_name"));
                            m.setMobile_number(jsonObject.getString("mobile_number"));
                            // Each subcat entry becomes an Items child of this group.
                            List<Items>list=new ArrayList<>();
                            JSONArray subcat=jsonObject.getJSONArray("subcat");
                            for(int j=0;j<subcat.length();j++){
                                JSONObject o=subcat.getJSONObject(j);
                                Items item=new Items();
                                // item_name holds the parent group's cate_name, while cate_name
                                // holds the child's own name.
                                item.setItem_name(jsonObject.getString("cate_name"));
                                item.setCate_name(o.getString("cate_name"));
                                item.setId(o.getString("id"));
                                item.setParent_id(o.getString("parent_id"));
                                item.setCate_id(o.getString("cate_id"));
                                item.setTeacher_id(o.getString("teacher_id"));
                                item.setReal_name(o.getString("real_name"));
                                item.setMobile_number(o.getString("mobile_number"));
                                // Only the child whose id equals the preselected id is flagged
                                // "1". For example, a preselected id "7" flags just the child with
                                // id "7", and an empty preselected id flags none.
                                if(!TextUtils.isEmpty(selectedItem.getId())){
                                    if(selectedItem.getId().equals(o.getString("id"))){
                                        item.setIsSelect("1");
                                    }else {
                                        item.setIsSelect("0");
                                    }
                                }else {
                                    item.setIsSelect("0");
                                }
                                list.add(item);
                            }
                            m.setmList(list);
                            maintenances.add(m);
                        }
                        // what 2 makes the handler refresh the list once all groups have been
                        // added.
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }else {
                        Message message=new Message();
                        message.what=3;
                        message.obj=object.getString("msg");
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message message=new Message();
                    message.what=3;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message=new Message();
                message.what=3;
                message.obj=t.getMessage();
                handler.sendMessage(message);
            }
        });

        // Runs right after enqueue, before the response arrives. The filled list appears when the
        // what 2 message is handled.
        adapter.notifyDataSetChanged();
    }



    private void initViews11(){
        listView=(CustomExpandableListView)findViewById(R.id.select_address_elv);
        listView.setGroupIndicator(null);
        // The adapter is given handler so it can post back to this screen. The handler's what 0
        // case expects an Items in obj.
        adapter=new MaintenanceAdapter(this, maintenances, handler);

        listView.setAdapter(adapter);

        itemText=(TextView)findViewById(R.id.item_text);
        setTitleText("选择物品");
        zhipaiText=(TextView)findViewById(R.id.zhipai);
        zhipaiText.setOnClickListener(this);
        requestText=(TextView)findViewById(R.id.request);
        requestText.setOnClickListener(this);
        zhuguanLayout=(LinearLayout)findViewById(R.id.zhuguanzhipai);
        otherLayout=(LinearLayout)findViewById(R.id.other);
        otherEdit=(EditText)findViewById(R.id.other_edit);
        otherText=(TextView)findViewById(R.id.other_text);
        otherText.setOnClickListener(this);
        // type decides which alternative to item selection is offered: free text when "1",
        // supervisor assignment otherwise.
        if(type.equals("1")){
            zhuguanLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
            otherEdit.setVisibility(View.VISIBLE);
        }else {
            zhuguanLayout.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
            otherEdit.setVisibility(View.GONE);
        }
        otherEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the typed text into itemText only after assignment mode has been chosen.
                if(mode==1){
                    itemText.setText(otherEdit.getText().toString());
                }
            }
        });
    }
    @Override
    public void back() {
        super.back();
        Intent intent=new Intent(SelectItemsAct.this,ApplyAct.class);
        intent.putExtra("type","0");
        SelectItemsAct.this.setResult(4,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.request:
                submitSelection();
                break;
            case R.id.zhipai:
                // Choosing supervisor assignment switches to mode 1 and clears every item's
                // selection flag, so no item stays highlighted.
                zhipaiText.setTextColor(getResources().getColor(R.color.actionbarbg));
                mode=1;
                for(int i=0;i<maintenances.size();i++){
                    for(int j=0;j<maintenances.get(i).getmList().size();j++){
                        maintenances.get(i).getmList().get(j).setIsSelect("0");
                    }
                }
                adapter.notifyDataSetChanged();
                itemText.setText("主管指派");
                break;
            case R.id.other_text:
                // The listener is set after show. The mode switch happens only when the user
                // confirms in the dialog.
                final ApplyDialog2 dialog=new ApplyDialog2(this);
                dialog.show();
                dialog.setOnApplyListener(new ApplyDialog2.OnApplyListener() {
                    @Override
                    public void onApply() {
                        // Performs the same reset as the zhipai case, but only on confirmation.
                        otherText.setTextColor(getResources().getColor(R.color.actionbarbg));
                        zhipaiText.setTextColor(getResources().getColor(R.color.actionbarbg));
                        mode=1;
                        for(int i=0;i<maintenances.size();i++){
                            for(int j=0;j<maintenances.get(i).getmList().size();j++){
                                maintenances.get(i).getmList().get(j).setIsSelect("0");
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }
    /**
     * Created as a field initializer, so it exists before onCreate runs initViews11 and passes it
     * to the adapter.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Handles an item tap. It leaves assignment mode, stores the tapped item and flags
                // only the matching id across all groups. It then writes
                // "<cate_name>(维修人:<real_name> <mobile_number>)", with newlines stripped, into
                // itemText.
                case 0:
                    zhipaiText.setTextColor(Color.BLACK);
                    otherText.setTextColor(Color.BLACK);
                    mode=0;
                    selectedItem=(Items)msg.obj;
                    for(int i=0;i<maintenances.size();i++){
                        for(int j=0;j<maintenances.get(i).getmList().size();j++){
                            if(selectedItem.getId().equals(maintenances.get(i).getmList().get(j).getId())){
                                maintenances.get(i).getmList().get(j).setIsSelect("1");
                                itemText.setText((maintenances.get(i).getmList().get(j).getCate_name()+"(维修人:"+maintenances.get(i).getmList().get(j).getReal_name()+" "+maintenances.get(i).getmList().get(j).getMobile_number()+")").replaceAll("\n",""));
                            }else {
                                maintenances.get(i).getmList().get(j).setIsSelect("0");
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // obj is a String: the server's msg, an exception message or a network error
                    // message.
                    String resp=(String)msg.obj;
                    Toast.makeText(SelectItemsAct.this,resp, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    public void submitSelection(){
        // Result type "1" carries text: zhipaiText's label when type is "0", otherwise the text
        // typed into otherEdit.
        if(mode==1){//指派
            Intent intent=new Intent(SelectItemsAct.this,ApplyAct.class);
            intent.putExtra("type","1");
            if(type.equals("0")){
                intent.putExtra("other",zhipaiText.getText().toString());
            }else {
                intent.putExtra("other",otherEdit.getText().toString());
            }
            SelectItemsAct.this.setResult(4,intent);
            finish();
        }else {//选事项进去
            Intent intent=new Intent(SelectItemsAct.this,ApplyAct.class);
            intent.putExtra("type","2");
            intent.putExtra("selectItems",selectedItem);
            SelectItemsAct.this.setResult(4,intent);
            finish();
        }
    }
}
