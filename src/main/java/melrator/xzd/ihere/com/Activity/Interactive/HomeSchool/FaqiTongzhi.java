/*
 * Composes a notice and publishes it to either a set of chosen classes or a set of chosen
 * students, with optional receipt and SMS delivery. onCreate reads the school's stored SMS status
 * and, when it is unknown or failed, starts getXxkt; its callback rewrites sms_status, which the
 * SMS checkbox listener reads each time the box is ticked. Recipients come back from the class and
 * person pickers through onActivityResult, and showDialog keeps the two selection lists exclusive
 * by clearing one before the other picker opens. The publish button validates the input, shows
 * mLoadingDialog, then makes one of six sendNotice calls, whose callback dismisses that dialog.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Classes;
import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.StudentNameAdapter;
import melrator.xzd.ihere.com.adapter.ClassNameAdapter;

/**
 * 发起通知
 */
public class FaqiTongzhi extends BaseActivity implements View.OnClickListener {

    /**
     * 标题
     */
    private EditText edbiaoti;
    /**
     * 内容
     */
    private EditText edt_content;
    /**
     * tishi appears when the body, less its first 7 characters, passes 110 characters; tvneirong
     * appears while the body holds nothing but the prefix.
     */
    private TextView tvneirong, tishi;
    /**
     * ren holds the sender name sent as send_name; it starts as the user's name and can be
     * replaced through OriginatorAct.
     */
    TextView ren, zidingyi;
    private TextView tvselectclassname, tvselectstudentname;
    private MyGridView class_list, student_list;
    private Button fabu;
    /**
     * Both lists are shared by reference with their adapters, so every change must be followed by
     * notifyDataSetChanged; publishing targets students when selectStudentList is non-empty,
     * otherwise classes.
     */
    List<Classes> selectClassList = new ArrayList<Classes>();
    List<Student> selectStudentList = new ArrayList<Student>();
    ClassNameAdapter classNameAdapter;
    StudentNameAdapter StudentNameAdapter;
    LoadingDialog mLoadingDialog;
    private CheckBox ckhuizhi;
    private CheckBox duanxin;
    /**
     * A flag of "2" means the screen was opened for one student passed in the "student" extra.
     */
    String flag = "";
    /**
     * Written only by getXxkt's callbacks and by onCreate; the SMS checkbox may stay ticked only
     * while this reads "3".
     */
    String sms_status = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faqitongzhi);
        flag = getIntent().getStringExtra("flag");
        // The stored status is keyed by school id and defaults to "0" when nothing is stored.
        sms_status = SharedPrefsUtil.getPreference("isOpenSms"+ap.getSchool().getSchool_id(), "0").toString();
        // A stored "2" or "3" is taken as settled and skips the network check; "0" or "1" asks the
        // server again.
        if(sms_status.equals("0") || sms_status.equals("1")){
            getXxkt();
        }
        // initView has to run before the flag branch, because it creates StudentNameAdapter, which
        // that branch notifies.
        initView();
        // For example, opened with flag "2" and a student extra: the class grid is hidden and the
        // student grid shows that one student preselected.
        if ("2".equals(flag)) {
            class_list.setVisibility(View.GONE);
            student_list.setVisibility(View.VISIBLE);
            Student student = (Student) getIntent().getSerializableExtra("student");
            selectStudentList.add(student);
            StudentNameAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        setTitleText("发起通知");
        tishi = (TextView) findViewById(R.id.tishi);
        ren = (TextView) findViewById(R.id.ren);
        ren.setText(ap.getUserInfo().getName());
        zidingyi = (TextView) findViewById(R.id.zidingyi);
        zidingyi.setOnClickListener(this);
        class_list = (MyGridView) findViewById(R.id.class_list);
        classNameAdapter = new ClassNameAdapter(this, selectClassList);
        class_list.setAdapter(classNameAdapter);
        // Tapping a class chip removes that class from the selection at the tapped position.
        class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                selectClassList.remove(postion);
                classNameAdapter.notifyDataSetChanged();
            }
        });
        student_list = (MyGridView) findViewById(R.id.student_list);
        StudentNameAdapter = new StudentNameAdapter(this, selectStudentList);
        student_list.setAdapter(StudentNameAdapter);
        // Tapping a student chip removes that student from the selection at the tapped position.
        student_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                selectStudentList.remove(postion);
                StudentNameAdapter.notifyDataSetChanged();
            }
        });
        ckhuizhi = (CheckBox) findViewById(R.id.ckhuizhi);
        duanxin = (CheckBox) findViewById(R.id.duanxin);
        duanxin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking always passes through; only a tick is checked against sms_status.
                if(!isChecked){
                    return;
                }
                // Each state other than "3" undoes the tick with its own toast; setChecked(false)
                // calls this listener again with isChecked false, which returns at once.
                if(sms_status.equals("0")){
                    Toast.makeText(FaqiTongzhi.this,"正在获取学校短信开通状态,请稍后选择!",Toast.LENGTH_LONG).show();
                    duanxin.setChecked(false);
                }else if(sms_status.equals("1")){
                    Toast.makeText(FaqiTongzhi.this,"学校短信开通状态获取失败!如需重新获取,请退出当前页面重试!",Toast.LENGTH_LONG).show();
                    duanxin.setChecked(false);
                }else if(sms_status.equals("3")){
                    duanxin.setChecked(isChecked);
                }else{
                    duanxin.setChecked(false);
                    Toast.makeText(FaqiTongzhi.this,"学校暂未开通短信功能,如需使用请开通!",Toast.LENGTH_LONG).show();
                }
            }
        });
        fabu = (Button) findViewById(R.id.fabu);
        fabu.setOnClickListener(this);
        tvselectclassname = (TextView) findViewById(R.id.tvselectclassname);
        tvselectclassname.setOnClickListener(this);
        tvselectstudentname = (TextView) findViewById(R.id.tvselectstudentname);
        tvselectstudentname.setOnClickListener(this);
        tvneirong = (TextView) findViewById(R.id.tvneirong);
        edt_content = (EditText) findViewById(R.id.edt_content);
        edbiaoti = (EditText) findViewById(R.id.edbiaoti);
        // An optional "biaoti" extra prefills the title.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("biaoti"))) {
            edbiaoti.setText(getIntent().getStringExtra("biaoti"));
        }
        // An optional "content" extra prefills the body.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
            // behind the 7 characters of the prefix that every send cuts off
            edt_content.setText("内容:     ".substring(0, 7) + getIntent().getStringExtra("content"));
        }
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A body shorter than 8 characters means part of the prefix was deleted, so the
                // full prefix is put back and the cursor moved to the end; setText runs this
                // watcher again on the restored text.
                if (edt_content.getText().toString().length() < 8) {
                    edt_content.setText("内容:     ");
                    edt_content.setSelection(edt_content.getText().toString().length());
                }
                // The hint shows only while the body is exactly the bare prefix, the same test
                // publishing uses for an empty body.
                if (edt_content.getText().toString().equals("内容:     ")) {
                    tvneirong.setVisibility(View.VISIBLE);
                } else {
                    tvneirong.setVisibility(View.GONE);
                }
                // Text that no longer starts with the 7 prefix characters that each send cuts off
                // gets the prefix prepended again; a re-sent text stands right behind those 7.
                if (!edt_content.getText().toString().startsWith("内容:     ".substring(0, 7))) {
                    edt_content.setText("内容:     " + edt_content.getText().toString());
                }
                // The count ignores the first 7 characters; for example, a body of length 118
                // gives 111, which is over 110, so tishi shows.
                if (edt_content.getText().toString().length() - 7 > 110) {
                    tishi.setVisibility(View.VISIBLE);
                } else {
                    tishi.setVisibility(View.GONE);
                }
            }
        });
        // Replaces the click listener set on zidingyi earlier in initView; both open OriginatorAct
        // with the current sender name under request code 1.
        zidingyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaqiTongzhi.this, OriginatorAct.class);
                intent.putExtra("string", ren.getText().toString());
                startActivityForResult(intent, 1);
            }
        });
    }
    /**
     * 获取学校短信功能是否开通
     * 0 初始值，1 查询失败，2 未开通，3 开通
     * method=check_school_sms_work
     * center_school_id, center_school_name
     * */
    private void getXxkt(){
        // The service is built on each call from the API base URL, with a scalars converter so the
        // response body arrives as a raw String.
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        // Asks the server whether SMS is enabled for the current school, sending the school id and
        // name as conditions.
        JSONObject cmd = helper.buildCmdRequest("check_school_sms_work");
        JSONObject conditions = helper.buildJson(
                "center_school_id", ap.getSchool().getSchool_id(),
                "center_school_name",ap.getSchool().getSchool_name());
        // The signature is computed over cmd merged with conditions, and the same merged object is
        // serialized as the request body along with the current time.
        String sign = helper.computeSignature(helper.putCond(cmd, conditions));
        apiService.getResponse(helper.putCond(cmd, conditions).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String resStr = response.body();
                    JSONObject root = new JSONObject(resStr);
                    // A code of "0" with flag "1" gives "3"; a code of "0" with any other flag
                    // gives "2"; any other code gives "1".
                    if (root.getString("code").equals("0")) {
                        String flag = root.getString("flag");
                        if(flag.equals("1")){
                            sms_status = "3";
                        }else{
                            sms_status = "2";
                        }
                    }else{
                        sms_status = "1";
                    }
                }catch (Exception e){
                    // Any parse or field error, such as a body that is not JSON or lacks "code",
                    // counts as a failed lookup.
                    sms_status = "1";
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A network failure also gives "1", so the checkbox listener shows the retry
                // message.
                sms_status = "1";
            }
        });
    }
    /**
     * Asks the user to confirm replacing the current selection: size 1 clears the students and
     * opens the class picker with request code 4; any other value clears the classes and opens the
     * person picker with request code 3.
     */
    private void showDialog(String msg, final int size) {
        View view = LayoutInflater.from(this).inflate(R.layout.poputila, null);
        TextView yes = (TextView) view.findViewById(R.id.yes_ok);
        TextView tishi = (TextView) view.findViewById(R.id.tishi);
        TextView quxiao_ok = (TextView) view.findViewById(R.id.quxiao_ok);
        TextView tishi_body = (TextView) view.findViewById(R.id.tishi_body);
        tishi_body.setText(msg);
        // The popup is focusable and as wide as the screen, with the message shown in tishi_body.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (size == 1) {
                    selectStudentList.clear();
                    Intent intent = new Intent(FaqiTongzhi.this, SelectClassnameAct.class);
                    intent.putExtra("selectClassList", (Serializable) selectClassList);
                    // The "type" extra is passed through from this screen's intent, or "bzrgjx"
                    // when it is absent.
                    intent.putExtra("type", ((getIntent().getStringExtra("type") == null) ? "bzrgjx" : getIntent().getStringExtra("type")));
                    startActivityForResult(intent, 4);
                } else {
                    selectClassList.clear();
                    Intent intent = new Intent(FaqiTongzhi.this, SelectPersonalAct.class);
                    intent.putExtra("flag", "0");
                    intent.putExtra("type", ((getIntent().getStringExtra("type") == null) ? "bzrgjx" : getIntent().getStringExtra("type")));
                    intent.putExtra("selectStudentList", (Serializable) selectStudentList);
                    startActivityForResult(intent, 3);
                }
                // The popup is dismissed only after the picker starts, so the dismiss listener
                // restores the window's alpha.
                popupWindow.dismiss();
            }
        });
        quxiao_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Outside touches dismiss the popup; a background drawable is set for them to take effect.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup appears 1000 ms after the call, while the window below is dimmed at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);
            }
        }, 1000);
        // Dims the activity window to alpha 0.4 while the popup is up.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        //popupWindow在弹窗的时候背景半透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity whenever the popup closes, whether by yes, cancel or an
                // outside touch.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so the pickers must finish with result codes 1,
        // 3 or 4 to be handled; any other code is ignored.
        switch (resultCode) {
            case 1:
                // The sender-name result reads data without a null check.
                ren.setText(data.getStringExtra("string"));
                break;
            case 3:
                // The grids swap before the null check, so even a null result shows the student
                // grid.
                class_list.setVisibility(View.GONE);
                student_list.setVisibility(View.VISIBLE);
                if (data != null) {
                    // Only a "flag" of "0" replaces the selection, and it replaces the whole list
                    // with the picker's "select" list.
                    if (data.getStringExtra("flag").equals("0")) {
                        List<Student> selectStudent = (List<Student>) data.getSerializableExtra("select");
                        selectStudentList.clear();
                        selectStudentList.addAll(selectStudent);
                        StudentNameAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, "选择个人异常,请重新选择!", Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                // Mirrors the student case: the class grid is shown and the class list is replaced
                // by the picker's "select" list.
                class_list.setVisibility(View.VISIBLE);
                student_list.setVisibility(View.GONE);
                if (data != null) {
                    if (data.getStringExtra("flag").equals("0")) {
                        List<Classes> selectClass = (List<Classes>) data.getSerializableExtra("select");
                        selectClassList.clear();
                        selectClassList.addAll(selectClass);
                        classNameAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, "选择班级异常,请重新选择!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Opening the class picker while students are chosen first asks for confirmation, because
        // it would discard them.
        if (v.getId() == R.id.tvselectclassname) {
            if (selectStudentList.size() > 0) {
                showDialog("注意! 你当前的操作将会覆盖之前 的选择是否还要继续", 1);
                return;
            }
            Intent intent = new Intent(FaqiTongzhi.this, SelectClassnameAct.class);
            intent.putExtra("selectClassList", (Serializable) selectClassList);
            intent.putExtra("type", ((getIntent().getStringExtra("type") == null) ? "bzrgjx" : getIntent().getStringExtra("type")));
            startActivityForResult(intent, 4);
        } else if (v.getId() == R.id.tvselectstudentname) {
            // Opening the person picker while classes are chosen first asks for confirmation,
            // because it would discard them.
            if (selectClassList.size() > 0) {
                showDialog("注意! 你当前的操作将会覆盖之前 的选择是否还要继续", 2);
                return;
            }
            Intent intent = new Intent(FaqiTongzhi.this, SelectPersonalAct.class);
            intent.putExtra("flag", "0");
            intent.putExtra("type", ((getIntent().getStringExtra("type") == null) ? "bzrgjx" : getIntent().getStringExtra("type")));
            intent.putExtra("selectStudentList", (Serializable) selectStudentList);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.fabu) {//标题不能为空
            // Checks run in order: title, then body beyond the bare prefix, then recipients; the
            // first failure toasts and nothing is sent.
            if (TextUtils.isEmpty(edbiaoti.getText().toString())) {
                Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
            } else if ("内容:     ".equals(edt_content.getText().toString())) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            } else if (selectStudentList.size() <= 0 && selectClassList.size() <= 0) {
                Toast.makeText(this, "请选择班级或者个人", Toast.LENGTH_SHORT).show();
            } else {//调用发布方法
                // The dialog must be created before sendNotice, because sendNotice's callbacks
                // dismiss this field.
                mLoadingDialog = new LoadingDialog(this, "数据加载中...");
                mLoadingDialog.show();
                // SMS and receipt pick among six calls: SMS sets type "1", info_type "SMS" and
                // prefixes the body with the title in 《》; receipt sets info_show_type "信息回复",
                // otherwise "普通信息"; without SMS, type is "0" and info_type "text".
                if (ckhuizhi.isChecked() || duanxin.isChecked()) {
                    if (duanxin.isChecked()) {
                        if (ckhuizhi.isChecked()) {
                            if (selectStudentList.size() > 0) {
                                // Student ids are joined with "、" and the trailing separator is
                                // cut; for example, ids 12 and 15 give "12、15、", which becomes
                                // "12、15".
                                StringBuffer studentBuffer = new StringBuffer();
                                for (int i = 0; i < selectStudentList.size(); i++) {
                                    studentBuffer.append(selectStudentList.get(i).getStudent_id());
                                    studentBuffer.append("、");
                                }
                                // SMS with receipt to students: for example, title "A" and body
                                // prefix plus "hi" send "《A》" followed by the body after its first
                                // 7 characters.
                                sendNotice(ren.getText().toString(), "", "", "信息回复", ap.getUserInfo().getUserTypeName(),
                                        studentBuffer.toString().substring(0, studentBuffer.length() - 1), "1", "SMS",
                                        "《" + edbiaoti.getText().toString() + "》" + edt_content.getText().toString().substring(7, edt_content.length())
                                        , edbiaoti.getText().toString(), "class_to_parents", "");
                            } else {
                                // The class branch builds the same joined list from class ids and
                                // sends it as recv_class_id with recv_user_id empty.
                                StringBuffer classBuffer = new StringBuffer();
                                for (int i = 0; i < selectClassList.size(); i++) {
                                    classBuffer.append(selectClassList.get(i).getClass_id());
                                    classBuffer.append("、");
                                }
                                sendNotice(ren.getText().toString(), "", "", "信息回复", ap.getUserInfo().getUserTypeName(),
                                        "", "1", "SMS",
                                        "《" + edbiaoti.getText().toString() + "》" + edt_content.getText().toString().substring(7, edt_content.length())
                                        , edbiaoti.getText().toString(), "class_to_parents", classBuffer.substring(0, classBuffer.length() - 1).toString());
                            }
                        } else {
                            if (selectStudentList.size() > 0) {
                                StringBuffer studentBuffer = new StringBuffer();
                                for (int i = 0; i < selectStudentList.size(); i++) {
                                    studentBuffer.append(selectStudentList.get(i).getStudent_id());
                                    studentBuffer.append("、");
                                }
                                // SMS without receipt to students uses info_show_type "普通信息" but
                                // otherwise matches the receipt branch.
                                sendNotice(ren.getText().toString(), "", "", "普通信息", ap.getUserInfo().getUserTypeName(),
                                        studentBuffer.toString().substring(0, studentBuffer.length() - 1), "1", "SMS",
                                        "《" + edbiaoti.getText().toString() + "》" + edt_content.getText().toString().substring(7, edt_content.length())
                                        , edbiaoti.getText().toString(), "class_to_parents", "");
                            } else {
                                StringBuffer classBuffer = new StringBuffer();
                                for (int i = 0; i < selectClassList.size(); i++) {
                                    classBuffer.append(selectClassList.get(i).getClass_id());
                                    classBuffer.append("、");
                                }
                                // SMS without receipt to classes sends the joined class ids with
                                // info_show_type "普通信息".
                                sendNotice(ren.getText().toString(), "", "", "普通信息", ap.getUserInfo().getUserTypeName(),
                                        "", "1", "SMS",
                                        "《" + edbiaoti.getText().toString() + "》" + edt_content.getText().toString().substring(7, edt_content.length())
                                        , edbiaoti.getText().toString(), "class_to_parents", classBuffer.substring(0, classBuffer.length() - 1).toString());
                            }
                        }

                    } else {//只回执
                        // Receipt without SMS: type "0", info_type "text", and the body is sent
                        // without the title prefix.
                        if (selectStudentList.size() > 0) {
                            StringBuffer studentBuffer = new StringBuffer();
                            for (int i = 0; i < selectStudentList.size(); i++) {
                                studentBuffer.append(selectStudentList.get(i).getStudent_id());
                                studentBuffer.append("、");
                            }
                            sendNotice(ren.getText().toString(), "", "", "信息回复", ap.getUserInfo().getUserTypeName(),
                                    studentBuffer.toString().substring(0, studentBuffer.length() - 1), "0", "text",
                                    edt_content.getText().toString().substring(7, edt_content.length()), edbiaoti.getText().toString(), "class_to_parents", "");
                        } else {
                            // Receipt without SMS to classes sends the joined class ids with
                            // recv_user_id empty.
                            StringBuffer classBuffer = new StringBuffer();
                            for (int i = 0; i < selectClassList.size(); i++) {
                                classBuffer.append(selectClassList.get(i).getClass_id());
                                classBuffer.append("、");
                            }
                            sendNotice(ren.getText().toString(), "", "", "信息回复", ap.getUserInfo().getUserTypeName(),
                                    "", "0", "text",
                                    edt_content.getText().toString().substring(7, edt_content.length()), edbiaoti.getText().toString(), "class_to_parents", classBuffer.substring(0, classBuffer.length() - 1).toString());
                        }
                    }
                } else {//只发布内容
                    // Neither option ticked: a plain notice with "普通信息", type "0" and info_type
                    // "text".
                    if (selectStudentList.size() > 0) {
                        StringBuffer studentBuffer = new StringBuffer();
                        for (int i = 0; i < selectStudentList.size(); i++) {
                            studentBuffer.append(selectStudentList.get(i).getStudent_id());
                            studentBuffer.append("、");
                        }
                        sendNotice(ren.getText().toString(), "", "", "普通信息", ap.getUserInfo().getUserTypeName(),
                                studentBuffer.toString().substring(0, studentBuffer.length() - 1), "0", "text",
                                edt_content.getText().toString().substring(7, edt_content.length()), edbiaoti.getText().toString(), "class_to_parents", "");
                    } else {
                        // Plain notice to classes sends the joined class ids as recv_class_id.
                        StringBuffer classBuffer = new StringBuffer();
                        for (int i = 0; i < selectClassList.size(); i++) {
                            classBuffer.append(selectClassList.get(i).getClass_id());
                            classBuffer.append("、");
                        }
                        sendNotice(ren.getText().toString(), "", "", "普通信息", ap.getUserInfo().getUserTypeName(),
                                "", "0", "text",
                                edt_content.getText().toString().substring(7, edt_content.length()), edbiaoti.getText().toString(), "class_to_parents", classBuffer.substring(0, classBuffer.length() - 1).toString());
                    }
                }
            }
        } else if (v.getId() == R.id.zidingyi) {
            // Opens OriginatorAct with the current sender name; the result comes back under result
            // code 1 and overwrites ren.
            Intent intent = new Intent(this, OriginatorAct.class);
            intent.putExtra("string", ren.getText().toString());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 发布通知
     * @param send_name 发送人昵称
     * @param reply_sendid 回复的发送id
     * @param wechat_type 是否回执
     * @param info_show_type 信息发送模式  普通信息    信息回复
     * @param wechat_send_department 发送人身份
     * @param recv_user_id 接收者id
     * @param type 类型
     * @param info_type 信息类型 SMS / text
     * @param content 内容
     * @param content_title 标题
     * @param msg_type 消息类型
     * @param recv_class_id 接收班级
     * */
    public void sendNotice(String send_name,String reply_sendid,String wechat_type,String info_show_type,String wechat_send_department,
                           String recv_user_id,String type,String info_type,String content,String content_title,String msg_type,String recv_class_id) {
        // Built the same way as in getXxkt, so the response is read as a raw String.
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(ap.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);
        RequestHelper helper = new RequestHelper(ap);
        // One format serves all three timestamps, each taken from the current time when the
        // conditions are built.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Builds an "appendData" command for "upload_fsi_messages", unlike the plain command built
        // in getXxkt.
        JSONObject cmd = helper.buildDyCmdRequest("appendData", "upload_fsi_messages");
        // Empty arguments fall back to defaults: wechat_type "2", type "1", info_type "SMS", and
        // "" for recv_class_id and reply_sendid; every caller here passes "" for wechat_type, so
        // "2" is always sent.
        JSONObject conditions = helper.buildJson(
                "recv_user_id",recv_user_id,
                "recv_class_id",TextUtils.isEmpty(recv_class_id)?"":recv_class_id,
                "send_name",send_name,
                "send_user_role_id","",
                "dept_id","",
                "send_user_id",ap.getUserInfo().getUserId(),
                "content_title",content_title,
                "content",content,
                "wechat_type",TextUtils.isEmpty(wechat_type)?"2":wechat_type,
                "reply_sendid",TextUtils.isEmpty(reply_sendid)?"":reply_sendid,
                "wechat_send_department",wechat_send_department,
                "content_option","",
                "content_big","",
                "content_type","simple",
                "ATTACHMENT","",
                "send_form","0",
                "info_show_type",info_show_type,
                "type",TextUtils.isEmpty(type)?"1":type,
                "msg_type",msg_type,
                "info_type",TextUtils.isEmpty(info_type)?"SMS":info_type,
                "task_start_time",sdf.format(new Date(System.currentTimeMillis())),
                "expiry",sdf.format(new Date(System.currentTimeMillis())),
                "reply_time",sdf.format(new Date(System.currentTimeMillis()))
        );
        // As in getXxkt, the signature covers the merged cmd and conditions, and the same merged
        // object is sent as the payload.
        String sign = helper.computeSignature(helper.putCond(cmd, conditions));
        apiService.getResponse(helper.putCond(cmd, conditions).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String resStr = response.body();
                    JSONObject root = new JSONObject(resStr);
                    // The server's code and msg are read with JsonUtils, and msg is shown to the
                    // user either way.
                    int code = JsonUtils.optInt(root, "code");
                    String msg = JsonUtils.optString(root, "msg");
                    // Only code 0 closes the screen; any other code keeps the screen open with the
                    // input unchanged so the user can retry.
                    if (code == 0) {
                        mLoadingDialog.dismiss();
                        Toast.makeText(FaqiTongzhi.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        mLoadingDialog.dismiss();
                        Toast.makeText(FaqiTongzhi.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed dismisses the dialog if it is still showing and
                    // toasts the exception message.
                    e.printStackTrace();
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    Toast.makeText(FaqiTongzhi.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure toasts the error and dismisses the loading dialog, leaving the
                // input in place.
                t.printStackTrace();
                Toast.makeText(FaqiTongzhi.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }
}
