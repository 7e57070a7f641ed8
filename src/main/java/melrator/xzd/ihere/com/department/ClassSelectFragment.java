/*
 * Lets the user pick grades in a grid, or classes grouped by grade in an expandable list, and
 * reports each change to the handler given at construction. Grades are fetched first. Once they
 * arrive, message 1 on uiHandler refreshes the grid and starts the class request, whose rows are
 * attached to the grade with a matching id. Both adapters share the one grades list, so selection
 * flags are flipped in place and a notifyDataSetChanged call makes them visible. To the parent,
 * message 1 carries a toggled grade, message 2 a toggled class, and message 4 the tab index: 0 for
 * the grid and 1 for the list.
 */
package melrator.xzd.ihere.com.department;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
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
import melrator.xzd.ihere.com.Bean.SelectClass;
import melrator.xzd.ihere.com.Bean.SelectObject;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.SelectExpandableAdapter;
import melrator.xzd.ihere.com.adapter.SelectObjectGridAdapter;

@SuppressLint("ValidFragment")
public class ClassSelectFragment extends Fragment implements View.OnClickListener{
    TextView periodTab;
    TextView gradeTab;
    GridView gridView;
    SelectObjectGridAdapter gridAdapter;
    ExpandableListView expandableList;
    SelectExpandableAdapter expandableAdapter;
    MyApplication myApp;
    /**
     * Shared by the grid adapter and the expandable adapter and filled in place. Each grade owns
     * its class list, which starts empty and is filled by loadClasses.
     */
    List<SelectObject> grades = new ArrayList<>();
    /**
     * Runs the view updates for both request callbacks and is also handed to the expandable
     * adapter. Codes 3 to 5 are not posted by this class's own code. The no-argument Handler binds
     * to the looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Shows the error text posted by either request callback.
                case 0:
                    String msgString = (String) msg.obj;
                    Toast.makeText(getActivity(), msgString, Toast.LENGTH_LONG).show();
                    break;
                // Grades have just been added. The grid is shown first, and then classes are
                // fetched, because a class can only be attached once its grade exists.
                case 1:
                    gridAdapter.notifyDataSetChanged();
                    loadClasses();
                    break;
                // Classes have been attached to their grades, so the list is redrawn.
                case 2:
                    expandableAdapter.notifyDataSetChanged();
                    break;
                // Toggles every class whose class_id equals the given one across all grades, not
                // only the first match. Each flipped class is forwarded to the parent as message 2
                // carrying its new flag.
                case 3:
                    SelectClass parentObj =(SelectClass) msg.obj;
                    for(int i=0;i<grades.size();i++){
                        for(int j=0;j<grades.get(i).getmList().size();j++){
                            if(parentObj.getClass_id().equals(grades.get(i).getmList().get(j).getClass_id())){
                                if(grades.get(i).getmList().get(j).isSelect()){
                                    grades.get(i).getmList().get(j).setSelect(false);
                                }else{
                                    grades.get(i).getmList().get(j).setSelect(true);
                                }
                                Message message = new Message();
                                message.what = 2;
                                message.obj = grades.get(i).getmList().get(j);
                                parentHandler.sendMessage(message);
                            }
                        }
                    }
                    expandableAdapter.notifyDataSetChanged();
                    break;
                // Selects every class of the grade at index tab, passed in msg.obj. Classes that
                // were already selected stay selected but are still reported to the parent.
                case 4:
                    int tab = (int) msg.obj;
                    for(int j=0;j<grades.get(tab).getmList().size();j++){
                        grades.get(tab).getmList().get(j).setSelect(true);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = grades.get(tab).getmList().get(j);
                        parentHandler.sendMessage(message);
                    }
                    expandableAdapter.notifyDataSetChanged();
                    break;
                // Inverts each class in grade tab1. For example, with class A selected and B not,
                // A becomes unselected and B selected, and both are reported as message 2.
                case 5:
                    int tab1 = (int) msg.obj;
                    for(int j=0;j<grades.get(tab1).getmList().size();j++){
                        if(grades.get(tab1).getmList().get(j).isSelect()){
                            grades.get(tab1).getmList().get(j).setSelect(false);
                        }else{
                            grades.get(tab1).getmList().get(j).setSelect(true);
                        }
                        Message message = new Message();
                        message.what = 2;
                        message.obj = grades.get(tab1).getmList().get(j);
                        parentHandler.sendMessage(message);
                    }
                    expandableAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Receives selection and tab changes and must not be null, since every listener posts to it
     * directly.
     */
    Handler parentHandler;

    /**
     * Takes the handler that receives all selection and tab messages.
     */
    public ClassSelectFragment(Handler handler) {
        this.parentHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from container are not applied. The app object
        // supplies the API base URL and the user info for both requests.
        View view = inflater.inflate(R.layout.fragment_student, null);
        myApp = (MyApplication) getActivity().getApplicationContext();
        periodTab = view.findViewById(R.id.period);
        periodTab.setOnClickListener(this);
        gradeTab = view.findViewById(R.id.gride);
        gradeTab.setOnClickListener(this);
        gridView = view.findViewById(R.id.grid_view);
        gridAdapter = new SelectObjectGridAdapter(getActivity(), grades);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped grade and reports it to the parent as message 1, with the grade
                // itself as obj.
                if(grades.get(position).isSelect()){
                    grades.get(position).setSelect(false);
                }else{
                    grades.get(position).setSelect(true);
                }
                 Message message = new Message();
                 message.what = 1;
                 message.obj = grades.get(position);
                 parentHandler.sendMessage(message);
                gridAdapter.notifyDataSetChanged();
            }
        });
        expandableList = view.findViewById(R.id.ex_listview);
        // Removes the default expand arrow from each group row.
        expandableList.setGroupIndicator(null);
        expandableAdapter = new SelectExpandableAdapter(getActivity(), grades, uiHandler);
        expandableList.setAdapter(expandableAdapter);
        // Grades are loaded only while the list is empty. The field outlives the view, so
        // recreating the view reuses what was already fetched instead of appending duplicates.
        if(grades.size() == 0){
            new GradeLoadThread().start();
        }
        return view;
    }

    /**
     * Only calls loadGrades. The request is enqueued, so the response arrives through Retrofit's
     * callback rather than on this thread.
     */
    public class GradeLoadThread extends Thread {
        @Override
        public void run() {
            loadGrades();
        }
    }

    /**
     * Requests the user's classes for the current school year and term, signed over the same
     * command-and-condition object that is sent as the body. Must run after grades are loaded:
     * each row is appended to every grade whose grade_id equals the row's grade_no, and a row with
     * no matching grade is dropped.
     */
    private void loadClasses(){
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(myApp.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper request = new RequestHelper(myApp);
        JSONObject cmd = request.buildCmdRequest("get_user_class");
        JSONObject cond = request.buildJson("school_year", myApp.getUserInfo().getCur_school_year(),
                "school_term", myApp.getUserInfo().getCur_school_term(), "user_id", myApp.getUserInfo().getUserId());
        String parameters = request.computeSignature(request.putCond(cmd, cond));
        apiService.getResponse(request.putCond(cmd, cond).toString(),
                request.getCurrentTime(), parameters).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    RequestHelper requestHelper = new RequestHelper(myApp);
                    // Maps column name to index, which getCell uses to read a named field from
                    // each row of the parsed table.
                    HashMap<String, Integer> mapColumn = requestHelper.getColumnIndexMap(result);
                    String[][] tables = requestHelper.parseRows(mapColumn.size(), result);
                    // A null table posts nothing, so the list is not redrawn and no error is
                    // shown.
                    if(tables != null){
                        for(int i=0;i<tables.length;i++){
                            String className = requestHelper.getCell(mapColumn, tables, i,"class_name");
                            String classId = requestHelper.getCell(mapColumn, tables, i, "class_id");
                            String gradeId = requestHelper.getCell(mapColumn, tables, i, "grade_no");
                            // Example: a row with grade_no 3 and class_id 12 goes, unselected,
                            // into the class list of the grade whose grade_id is 3.
                            SelectClass selectObj = new SelectClass();
                            selectObj.setClass_name(className);
                            selectObj.setClass_id(classId);
                            selectObj.setSelect(false);
                            for(int j=0;j<grades.size();j++){
                                if(grades.get(j).getGrade_id().equals(gradeId)){
                                    grades.get(j).getmList().add(selectObj);
                                }
                            }
                        }
                        Message message = new Message();
                        message.what = 2;
                        uiHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the rows ends as a toast with the exception's
                    // message. Classes attached before the failure stay attached.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 0;
                    message.obj = e.getMessage();
                    uiHandler.sendMessage(message);
                }
            }

            // On a network failure the reason is toasted, and grades keep whatever classes they
            // already had.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 0;
                message.obj = t.getMessage();
                uiHandler.sendMessage(message);
            }
        });
    }

    //加载年级
    private void loadGrades(){
        // Requests every grade row with no condition. One timestamp is used for both the signature
        // and the request, so the two agree.
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(myApp.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ApiService.class);
        RequestHelper requestHelper = new RequestHelper(myApp);
        JSONObject cmd = requestHelper.buildDyTableRequest("getData", "grade",
                null,
                new JSONObject());
        String timestamp = requestHelper.getCurrentTime();
        String sign = requestHelper.computeSignatureAt(timestamp, cmd);
        apiService.getResponse(cmd.toString(), timestamp, sign)
                .enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    RequestHelper requestHelper = new RequestHelper(myApp);
                    HashMap<String, Integer> mapColumn = requestHelper.getColumnIndexMap(result);
                    String[][] tables = requestHelper.parseRows(mapColumn.size(), result);
                    if(tables != null){
                        for(int i=0;i<tables.length;i++){
                            String gradeName = requestHelper.getCell(mapColumn, tables, i, "grade_name");
                            String gradeId = requestHelper.getCell(mapColumn, tables, i, "grade_id");
                            // Each row becomes an unselected grade with an empty class list for
                            // loadClasses to fill. Rows are appended, so a second load would add
                            // them again.
                            SelectObject selectObject = new SelectObject();
                            selectObject.setName(gradeName);
                            selectObject.setGrade_id(gradeId);
                            selectObject.setSelect(false);
                            selectObject.setmList(new ArrayList<SelectClass>());
                            grades.add(selectObject);
                        }
                        // Message 1 both refreshes the grid and starts loadClasses, which chains
                        // the two requests.
                        Message message = new Message();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = e.getMessage();
                    message.what = 0;
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 0;
                message.obj = t.getMessage();
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * Swaps the highlighted style and the visible view between the two tabs. Selection flags
     * survive a switch because both views share grades.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.period:
                periodTab.setTextColor(getResources().getColor(R.color.white));
                periodTab.setBackgroundResource(R.drawable.text_orgin);
                gradeTab.setTextColor(getResources().getColor(R.color.black));
                gradeTab.setBackgroundResource(R.drawable.text_gray_r);
                gridView.setVisibility(View.VISIBLE);
                expandableList.setVisibility(View.GONE);
                Message m = new Message();
                m.what = 4;
                m.obj = 0;
                parentHandler.sendMessage(m);
                break;
            case R.id.gride:
                gradeTab.setTextColor(getResources().getColor(R.color.white));
                gradeTab.setBackgroundResource(R.drawable.text_orgin);
                periodTab.setTextColor(getResources().getColor(R.color.black));
                periodTab.setBackgroundResource(R.drawable.text_gray_r);
                gridView.setVisibility(View.GONE);
                expandableList.setVisibility(View.VISIBLE);
                Message message = new Message();
                message.what = 4;
                message.obj = 1;
                parentHandler.sendMessage(message);
                break;
        }
    }
}
