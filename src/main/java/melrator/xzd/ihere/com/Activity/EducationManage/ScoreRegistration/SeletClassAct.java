/*
 * Lets the user pick classes from an expandable list of grades and their classes, with selections
 * limited to one grade at a time, and returns the chosen classes as the result. onCreate reads the
 * classes chosen earlier from the "banji" extra, empties the shared AllDataBean grade list and
 * asks it for grade data with the handler. The handler's 103 branch runs initViews, whose signed
 * class request files each class under its grade in AllDataBean and always ends by sending 104.
 * Branch 104 copies those grades into the list the adapter shows, messages 5, 6 and 7 change
 * selections, and the OK button gathers every selected class.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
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
import melrator.xzd.ihere.com.Bean.AllDataBean;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Grade;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.adapter.GradeClassExpandableAdapter;

//选择班级的页面
public class SeletClassAct extends BaseActivity implements View.OnClickListener {
     ExpandableListView classListView;
     GradeClassExpandableAdapter adapter;
     /**
      * Grades shown by the adapter; the adapter is built with this same list object, so it must be
      * refilled in place with clear and add, never reassigned.
      */
     List<Grade> grades = new ArrayList<>();
     /**
      * Classes chosen before this screen opened, replaced in onCreate by the "banji" extra;
      * initViews uses it to preselect classes and branch 104 uses it to find the starting grade.
      */
     List<Classes> selectedClasses=new ArrayList<>();
    TextView okButton;

    /**
     * The one grade whose classes may currently be selected, or null when none is locked; branches
     * 5, 6 and 7 show a "same grade" toast instead of changing a class in any other grade.
     */
    Grade selectedGrade;

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 5:
                    // Branch 5 toggles one class, found by class_id across every grade; msg.obj
                    // must be a Classes.
                    Classes clas=(Classes)msg.obj;
                    for (int i=0;i<grades.size();i++){
                        for (int j=0;j<grades.get(i).getmTheClass().size();j++){
                            if (clas.getClass_id().equals(grades.get(i).getmTheClass().get(j).getClass_id())){
                                if (selectedGrade!=null){
                                    if (grades.get(i).getGrade_id().equals(selectedGrade.getGrade_id())) {
                                        if(grades.get(i).getmTheClass().get(j).isSelect()){
                                            grades.get(i).getmTheClass().get(j).setSelect(false);
                                        }else{
                                            grades.get(i).getmTheClass().get(j).setSelect(true);
                                        }
                                        // After a toggle inside the locked grade, scan it; if no
                                        // class is left selected the lock is released, so a class
                                        // of another grade can be picked next.
                                        boolean isNulSelect=true;
                                        for (int k=0;k<grades.get(i).getmTheClass().size();k++){
                                          if (grades.get(i).getmTheClass().get(k).isSelect()){
                                              isNulSelect=false;
                                          }
                                        }
                                        if (isNulSelect){
                                            selectedGrade=null;
                                        }
                                    }else {
                                        Toast.makeText(SeletClassAct.this, "请选择相同年段!", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    // With no grade locked, the tapped class's grade becomes the
                                    // lock whether the toggle selects or deselects it.
                                    selectedGrade=grades.get(i);
                                    if(grades.get(i).getmTheClass().get(j).isSelect()){
                                        grades.get(i).getmTheClass().get(j).setSelect(false);
                                    }else{
                                        grades.get(i).getmTheClass().get(j).setSelect(true);
                                     }
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                   // Branch 6 selects every class of the group at index msg.obj, an Integer that
                   // must be a valid index into grades; it never deselects, so no release check
                   // follows.
                   int g=(int)msg.obj;
                    if (selectedGrade!=null){
                        if (grades.get(g).getGrade_id().equals(selectedGrade.getGrade_id())){
                            for (int i=0;i<grades.get(g).getmTheClass().size();i++){
                                grades.get(g).getmTheClass().get(i).setSelect(true);
                            }
                        }else {
                            Toast.makeText(SeletClassAct.this, "请选择相同年段!", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        selectedGrade=grades.get(g);
                        for (int i=0;i<grades.get(g).getmTheClass().size();i++){
                            grades.get(g).getmTheClass().get(i).setSelect(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 7:
                    // Branch 7 inverts each class of group msg.obj: with A selected and B not, the
                    // result is B selected and A not, and the lock stays because one class is
                    // still selected.
                    int go=(int)msg.obj;
                    if (selectedGrade!=null){
                        if (grades.get(go).getGrade_id().equals(selectedGrade.getGrade_id())){
                            for (int i=0;i<grades.get(go).getmTheClass().size();i++){
                                if(grades.get(go).getmTheClass().get(i).isSelect()){
                                    grades.get(go).getmTheClass().get(i).setSelect(false);
                                }else{
                                    grades.get(go).getmTheClass().get(i).setSelect(true);
                                }
                            }
                            // Release the lock only if inversion left nothing selected, for
                            // example when every class of the grade was selected before.
                            boolean isNulSelect=true;
                            for (int k=0;k<grades.get(go).getmTheClass().size();k++){
                                if (grades.get(go).getmTheClass().get(k).isSelect()){
                                    isNulSelect=false;
                                }
                            }
                            if (isNulSelect){
                                selectedGrade=null;
                            }
                        }else {
                            Toast.makeText(SeletClassAct.this, "请选择相同年段!", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // With no lock, the grade is locked first and then inverted, with no empty
                        // check afterwards.
                        selectedGrade=grades.get(go);
                        for (int i=0;i<grades.get(go).getmTheClass().size();i++){
                            if(grades.get(go).getmTheClass().get(i).isSelect()){
                                grades.get(go).getmTheClass().get(i).setSelect(false);
                            }else{
                                grades.get(go).getmTheClass().get(i).setSelect(true);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 103:
                    // Branch 103 starts the class request; AllDataBean's grade list must already
                    // hold the grades, because initViews only attaches classes to grades found in
                    // it.
                    initViews();
                    break;
                case 104:
                    //填充二级列表数据
                    grades.clear();
                    // Clearing first keeps a repeated 104 from duplicating groups, and the list
                    // holds clones of AllDataBean's grades, so later toggles act on these copies.
                    for (Grade grade:AllDataBean.getInstance().mGradeList){
                        grades.add((Grade)grade.clone());
                    }
                    adapter.notifyDataSetChanged();
                    // Expand every group; when more than one class was passed in, lock the grade
                    // holding the first passed class, and with one or none passed in, no grade is
                    // locked here.
                    for (int i=0;i<grades.size();i++){
                        classListView.expandGroup(i);
                        for (int j=0;j<grades.get(i).getmTheClass().size();j++){
                            if (selectedClasses.size()>1){
                            if (selectedClasses.get(0).getClass_id().equals(grades.get(i).getmTheClass().get(j).getClass_id())){
                                selectedGrade=grades.get(i);
                                break;
                            }}
                        }
                    }
                    break;
                case 101:
                    String str = (String)msg.obj;
                    Toast.makeText(SeletClassAct.this, "发生错误:" + str, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_seletclass);
        // Unchecked cast: the extra must be a serializable list of Classes; it replaces the empty
        // list set at field initialisation.
        selectedClasses=(List)getIntent().getSerializableExtra("banji");
        setTitleText("选择班级");
        bindListeners();
        // Emptied before the request so grades from an earlier visit are not added twice.
        AllDataBean.getInstance().mGradeList.clear();
        AllDataBean.getInstance().getGradeData(ap,handler);
    }

    private void bindListeners() {
        classListView = (ExpandableListView) findViewById(R.id.exListView);
        // The adapter shares the grades list and receives the handler, through which it can send
        // selection messages.
        adapter = new GradeClassExpandableAdapter(SeletClassAct.this, grades,handler);
        classListView.setAdapter(adapter);
        okButton = (TextView) findViewById(R.id.ok);
        okButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Collects selected classes in grade order, then class order; the list may be empty.
            List<Classes> clas=new ArrayList<>();
            for (int i=0;i<grades.size();i++){
                for (int j=0;j<grades.get(i).getmTheClass().size();j++){
                    if (grades.get(i).getmTheClass().get(j).isSelect()){
                        clas.add(grades.get(i).getmTheClass().get(j));
                    }
                }
            }
            Intent intent = new Intent(SeletClassAct.this, CreatTestScoreAct.class);
            intent.putExtra("select", (Serializable) clas);
            // setResult hands result code 1 and the list under "select" to the activity that
            // started this one for a result.
            setResult(1, intent);
            finish();
        }
    }
    //获取年段和班级
    public void initViews(){
        // The scalars converter keeps the response body as a raw string, which RequestHelper then
        // parses into rows.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService api = retrofit.create(ApiService.class);
        RequestHelper rh = new RequestHelper(ap);
        JSONObject jsonMsg = rh.buildCmdRequest("get_user_class");
        JSONObject jsonCond = rh.buildJson(
                "school_year", ap.getUserInfo().getCur_school_year(),
                "school_term", ap.getUserInfo().getCur_school_term(),
                "user_id", ap.getUserInfo().getUserId()
        );
        // The signature covers the command plus the year, term and user conditions, and the same
        // combined JSON is sent along with the current time.
        String signature = rh.computeSignature(rh.putCond(jsonMsg,jsonCond));
        Call<String> call = api.getResponse(rh.putCond(jsonMsg,jsonCond).toString(),
                rh.getCurrentTime(),
                signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String xmlStr = response.body();
                    RequestHelper rh = new RequestHelper(ap);
                    // The column map gives each column name a position; parseRows uses the column
                    // count to split the reply into a row-by-column table, and getCell reads one
                    // cell by name.
                    HashMap<String,Integer> columns = rh.getColumnIndexMap(xmlStr);
                    String cells[][] = rh.parseRows(columns.size(),xmlStr);
                    //填充二级列表数据
                    if (cells!=null){
                        for (int i = 0; i < cells.length; i++) {
                            Classes classes=new Classes();
                            classes.setGrade_id(rh.getCell(columns,cells,i,"grade_id"));
                            classes.setClass_name(rh.getCell(columns,cells,i,"class_name"));
                            classes.setClass_no(rh.getCell(columns,cells,i,"class_no"));
                            classes.setClass_id(rh.getCell(columns,cells,i,"class_id"));
                            classes.setGrade_no(rh.getCell(columns,cells,i,"grade_no"));
                            boolean isSelect=false;
                            // Preselect the class if its id matches a passed class; the loop stops
                            // before the last entry of selectedClasses.
                            for (int j=0;j<selectedClasses.size()-1;j++){
                                if (selectedClasses.get(j).getClass_id().equals(rh.getCell(columns,cells,i,"class_id"))){
                                    isSelect=true;
                                }
                            }
                            classes.setSelect(isSelect);
                            // Attach the class to each grade whose grade_id equals the class's
                            // grade_no; a class that matches no grade is dropped.
                            for (int j=0;j<AllDataBean.getInstance().mGradeList.size();j++){
                                if (AllDataBean.getInstance().mGradeList.get(j).getGrade_id().equals(classes.getGrade_no())){
                                    AllDataBean.getInstance().mGradeList.get(j).getmTheClass().add(classes);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even after a parsing exception or a null table, so branch 104 still shows
                // whatever grades were filled.
                Message msg = new Message();
                msg.what = 104;
                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // On a network failure, branch 101 shows the throwable's message.
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }
}
