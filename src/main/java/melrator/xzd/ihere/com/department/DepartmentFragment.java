/*
 * Shows the user's departments as a list that stays expanded, grouped by department tag, and
 * passes selection toggles to a handler supplied by the host. On first view creation, a background
 * thread asks the API for the department list for the user's current school year and term. The
 * response is parsed into SelectDepartment items and grouped by tag into PrintAdmin groups in the
 * groups list, and then the local handler is told to refresh. The adapter receives that same list
 * and the local handler. On a what-2 message, the handler flips the matching item's selection and
 * forwards the item to callbackHandler.
 */
package melrator.xzd.ihere.com.department;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.PrintAdmin;
import melrator.xzd.ihere.com.Bean.SelectDepartment;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.PrintAdminExpandableAdapter;

/**
 * The lint warning is suppressed because the only constructor takes a Handler instead of having no
 * arguments.
 */
@SuppressLint("ValidFragment")
public class DepartmentFragment extends android.support.v4.app.Fragment {

    MyApplication app;

    PrintAdminExpandableAdapter adapter;

    ExpandableListView listView;

    /**
     * This list is passed by reference to the adapter, so it is filled in place and never
     * replaced. A non-empty list also marks that a load has already finished.
     */
    List<PrintAdmin> groups = new ArrayList<PrintAdmin>();
    /**
     * Maps each department tag to its departments, and the groups are built from it after a load.
     */
    Map<String, List<SelectDepartment>> deptsByTag = new HashMap<String, List<SelectDepartment>>();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    String error = (String)msg.obj;
                    // getActivity is null once the fragment is detached, and a toast needs a
                    // context.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    // Expanding every group keeps all children visible, which matches the group
                    // click listener that blocks collapsing.
                    for (int i = 0; i < groups.size(); i++) {
                        listView.expandGroup(i);
                    }
                    break;
                case 2:
                    SelectDepartment sd = (SelectDepartment) msg.obj;
                    // Items are matched by dept_id rather than by reference. Every match is
                    // flipped and forwarded, so the same id in two groups produces two what-3
                    // messages.
                    for (int i = 0; i < groups.size(); i++) {
                        for (int j = 0; j < groups.get(i).getmList().size(); j++) {
                            if (sd.getDept_id().equals(groups.get(i).getmList().get(j).getDept_id())) {
                                if (groups.get(i).getmList().get(j).isSelect()) {
                                    groups.get(i).getmList().get(j).setSelect(false);
                                } else {
                                    groups.get(i).getmList().get(j).setSelect(true);
                                }

                                // A new Message is built for each send because a queued Message
                                // cannot be sent again. The host receives the item after its flag
                                // has changed.
                                Message msg2 = new Message();
                                msg2.what = 3;
                                msg2.obj = groups.get(i).getmList().get(j);
                                callbackHandler.sendMessage(msg2);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Supplied by the host, it receives what 3 with the toggled SelectDepartment in obj.
     */
    Handler callbackHandler;

    public DepartmentFragment(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent, so the container's layout params are not applied.
        View rootView = inflater.inflate(R.layout.fragment_teacher, null);

        // MyApplication supplies the API base URL and the current user info that loadDepartments
        // uses.
        app = (MyApplication) getActivity().getApplicationContext();

        listView=(ExpandableListView)rootView.findViewById(R.id.ex_listview);
        // A null indicator hides the expand arrow, since groups never collapse.
        listView.setGroupIndicator(null);
        adapter=new PrintAdminExpandableAdapter(getActivity(),groups,handler);
        listView.setAdapter(adapter);

        //拦截分组点击,分组保持展开状态
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the default expand/collapse toggle never
                // runs.
                return true;
            }
        });

        // The fragment can outlive its view. Groups that are already loaded are reused, so a
        // recreated view does not append a second copy.
        if (groups.size() == 0){
            DepartmentLoader loader = new DepartmentLoader();
            loader.start();
        }

        return rootView;
    }

    /**
     * Runs the request setup off the main thread, while enqueue makes the HTTP call itself
     * asynchronous.
     */
    public class DepartmentLoader extends Thread{
        public void run(){
            loadDepartments();
        }
    }

    public void loadDepartments(){
       // A trailing slash is appended because Retrofit requires base URLs to end in one.
       final ApiService apiService_https = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        RequestHelper requestHelper = new RequestHelper(app);

        // The command get_dept_list_user gets the conditions school_year and school_term from the
        // user's current term.
        JSONObject paras = requestHelper.buildCmdRequest("get_dept_list_user");  //请求内容
        JSONObject paras2 = requestHelper.buildJson("school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term());
        // The signature is computed over the merged request, and the merged JSON is sent as the
        // body along with the current time.
        String paras3 = requestHelper.computeSignature(requestHelper.putCond(paras, paras2)); //sign
        Call<String> call = apiService_https.getResponse(
                requestHelper.putCond(paras, paras2).toString(), requestHelper.getCurrentTime(), paras3);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseText = response.body();
                    JSONObject jsonobj = new JSONObject(responseText);

                    // code is read as a string, and only "0" counts as success. Any other code
                    // ends silently with no refresh and no toast.
                    if (jsonobj.getString("code").equals("0")) {
                        JSONArray jsonArr = JsonUtils.optJsonArray(jsonobj, "results");
                        List<SelectDepartment> depts = new ArrayList<SelectDepartment>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jobj = jsonArr.getJSONObject(i);
                            SelectDepartment sd = new SelectDepartment();
                            sd.setDept_id((String) jobj.opt("dept_id"));
                            sd.setDept_name((String) jobj.opt("dept_name"));
                            // A blank tag puts the department under "年段班级管理".
                            sd.setDept_tag(jobj.getString("dept_tag").equals("") ? "年段班级管理" : jobj.getString("dept_tag"));
                            sd.setSelect(false);
                            depts.add(sd);
                        }

                        //没有"其他"分组时,把"年段班级管理"归入"其他"
                        boolean isHaveManageClass = false;
                        // For example, with tags "" and "A", the first becomes "年段班级管理". Since no
                        // "其他" exists, it is then renamed to "其他", giving the groups "其他" and "A".
                        // If "其他" is already present, both groups stay separate.
                        boolean isHaveOther = false;
                        for (int i = 0; i < depts.size(); i++){
                            if (depts.get(i).getDept_tag().equals("其他")){
                                isHaveOther = true;
                            }
                            if (depts.get(i).getDept_tag().equals("年段班级管理")){
                                isHaveManageClass = true;
                            }
                        }
                        // The rename happens only when "年段班级管理" exists and "其他" does not.
                        if (isHaveManageClass && !isHaveOther){
                            for (int i = 0; i < depts.size(); i++){
                                if (depts.get(i).getDept_tag().equals("年段班级管理")){
                                    depts.get(i).setDept_tag("其他");
                                }
                            }
                        }

                        // Within each tag, departments keep the order of the response.
                        for (SelectDepartment sd: depts){
                            List<SelectDepartment> deptInfos = deptsByTag.get(sd.getDept_tag());
                            if (deptInfos == null){
                                deptInfos = new ArrayList<SelectDepartment>();
                                deptsByTag.put(sd.getDept_tag(), deptInfos);
                            }
                            deptInfos.add(sd);
                        }

                        // HashMap key order is unspecified, so the order of groups on screen need
                        // not follow the response.
                        for (String tag: deptsByTag.keySet()){
                            PrintAdmin sd = new PrintAdmin();
                            sd.setDept_tag(tag);
                            sd.setmList(deptsByTag.get(tag));
                            groups.add(sd);
                        }

                        // This message is sent only after a successful parse, and it makes the
                        // handler refresh the adapter and expand every group.
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a null body or a missing dept_tag key,
                    // becomes an error toast showing the exception message.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures are shown as a toast with the throwable's
                // message.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }
}
