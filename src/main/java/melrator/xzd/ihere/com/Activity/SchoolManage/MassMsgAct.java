/*
 * Composes a mass message. Recipients are picked in AddressBookAct and come back through a local
 * broadcast with action android.intent.action.SUBMIT, which replaces selectedContacts and fills
 * the recipient field. Two checkboxes pick the channel and are kept mutually exclusive. The SMS
 * box stays checked only when schoolSmsEnabled is true, a value read from shared preferences keyed
 * by school id or, when the stored value is empty, fetched from the server through Retrofit. The
 * content field shows a running character count out of 110.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.AddressBookTool.AddressBookAct;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.TipPopup;

@ContentView(value = R.layout.act_mass_msg)
public class MassMsgAct extends BaseActivity {

    /**
     * Displays the names of the selected contacts joined by 、; selectReceiver sets it.
     */
    @ViewInject(value = R.id.name)
    EditText recipientInput;
    @ViewInject(value = R.id.msg_content)
    EditText msgContent;
    @ViewInject(value = R.id.select)
    TextView selectButton;
    @ViewInject(value = R.id.content_size)
    TextView contentSizeText;
    /**
     * Internal channel; onCreate checks it by default.
     */
    @ViewInject(value = R.id.inte)
    CheckBox interCheck;
    @ViewInject(value = R.id.msg)
    CheckBox msgCheck;

    LocalBroadcastManager localBroadcastManager;
    /**
     * Current recipients. Each broadcast replaces the whole list, and the list is passed back to
     * the address book as the preselection.
     */
    List<Contact2> selectedContacts = new ArrayList<>();
    /**
     * Stays false until the stored preference or the server check says otherwise, so checking the
     * SMS box is refused until then.
     */
    boolean schoolSmsEnabled = false;
    /**
     * Each broadcast appends each department member's getFax value; nothing shown clears it, so it
     * keeps growing across broadcasts.
     */
    StringBuffer departNames = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setTitleText("群发短信");
        interCheck.setChecked(true);
        initViews();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SUBMIT");
        localBroadcastManager.registerReceiver(selectReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(selectReceiver);
        super.onDestroy();
    }

    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are dereferenced without a null check, so the sender must always include
            // a "select" list and a "selectDepart" list.
            List<Contact2> contacts = (List<Contact2>) intent.getSerializableExtra("select");
            List<Department> departs = (List<Department>) intent.getSerializableExtra("selectDepart");
            //编辑成字符序列。
            StringBuffer sbf = new StringBuffer();
            // Each selected department is expanded into its members, which are appended to the
            // individually chosen contacts. Example: contact C plus a department with A and B
            // gives [C, A, B].
            for (int i = 0; i < departs.size(); i++) {
                for (int j = 0; j < departs.get(i).getMembers().size(); j++) {
                    contacts.add(departs.get(i).getMembers().get(j));
                    if (j == departs.get(i).getMembers().size() - 1) {
                        departNames.append(departs.get(i).getMembers().get(j).getFax());
                    } else {
                        departNames.append(departs.get(i).getMembers().get(j).getFax()).append("、");
                    }
                }
            }
            // clear followed by addAll replaces the selection rather than merging it. A contact
            // picked both directly and through a department appears twice.
            selectedContacts.clear();
            selectedContacts.addAll(contacts);
            // Only the last name gets no trailing 、; for [C, A, B] the field reads "C、A、B".
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (i == selectedContacts.size() - 1) {
                    sbf.append(selectedContacts.get(i).getName());
                } else {
                    sbf.append(selectedContacts.get(i).getName()).append("、");
                }
            }
            recipientInput.setText(sbf.toString());
            // The button reads 重置 while anything is selected and 选择 when the selection is empty.
            if (selectedContacts.size() > 0) {
                selectButton.setText("重置");
            } else {
                selectButton.setText("选择");
            }
        }
    };

    /**
     * Code 0 shows the String in obj and closes the screen; code 1 only shows it. obj must be a
     * String for the casts.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String info= (String) msg.obj;
                    Toast.makeText(MassMsgAct.this,info,Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 1:
                    String message = (String) msg.obj;
                    Toast.makeText(MassMsgAct.this, message, Toast.LENGTH_LONG).show();

                    break;
            }
        }
    };

    private void initViews() {
        // The recipients come back from the address book by the SUBMIT broadcast.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type and flag are both "0". The current selection goes along as
                // personalcontentList; the cast works because selectedContacts is an ArrayList,
                // which is Serializable.
                Intent intent = new Intent(MassMsgAct.this, AddressBookAct.class);
                intent.putExtra("type", "0");
                intent.putExtra("flag", "0");
                intent.putExtra("personalcontentList", (Serializable) selectedContacts);
                startActivity(intent);
            }
        });
        // When SMS is enabled, checking this box unchecks interCheck. When it is not, a check is
        // undone and a tip is shown. The undo fires this listener again with false, which matches
        // neither branch, so it does not loop. Calling setChecked with the current state does
        // nothing.
        msgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (schoolSmsEnabled) {
                    msgCheck.setChecked(isChecked);
                    if (isChecked) {
                        interCheck.setChecked(false);
                    }
                } else if (isChecked) {
                    msgCheck.setChecked(false);
                    new TipPopup(MassMsgAct.this).showTip("学校暂未开通短信功能,如需使用请开通!！");
                }
            }
        });
        // Checking this box unchecks msgCheck. That listener then receives false and does nothing.
        // Unchecking this box can leave both boxes unchecked.
        interCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                interCheck.setChecked(isChecked);
                if (isChecked) {
                    msgCheck.setChecked(false);
                }
            }
        });
        msgContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the length out of 110, for example 37 characters gives "37/110".
                contentSizeText.setText(s.length() + "/110");
            }

            @Override
            public void afterTextChanged(Editable s) {
                contentSizeText.setText(s.length() + "/110");
                // The toast repeats on every edit once the text reaches 110 characters.
                if (msgContent.length() >= 110) {
                    Toast.makeText(MassMsgAct.this, "最多输入110个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // An empty stored value means no flag is saved for this school id yet, so the server is
        // asked. Otherwise the same key is read as a boolean, defaulting to false, and the cast
        // needs the stored value to be a Boolean.
        Object object = SharedPrefsUtil.getPreference(ap.getSchool().getSchool_id(), "");
        if (TextUtils.isEmpty(object.toString())) {
            ApiService service;
            Retrofit retrofit;
            // The "/" is added because Retrofit requires a base URL ending in a slash.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ap.getUrl().getApiUrl() + "/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            service = retrofit.create(ApiService.class);
            RequestHelper helper = new RequestHelper(ap);
            // check_school_sms_work is sent with the school id and name. The signature is computed
            // over the combined header and conditions, and the same combination is sent as text
            // together with the current time.
            JSONObject object1 = helper.buildCmdRequest("check_school_sms_work");
            JSONObject object2 = helper.buildJson("center_school_id", ap.getSchool().getSchool_id(), "center_school_name", ap.getSchool().getSchool_name());
            String sign = helper.computeSignature(helper.putCond(object1, object2));
            service.getResponse(helper.putCond(object1, object2).toString(), helper.getCurrentTime(), sign).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only code "0" with flag "1" enables SMS. Any other code or flag, an
                    // unparsable body or a network failure leaves it false.
                    try {
                        String result = response.body();
                        JSONObject object = new JSONObject(result);
                        String code = object.getString("code");
                        String msg = object.getString("msg");
                        if (code.equals("0")) {
                            String flag = object.getString("flag");
                            if (flag.equals("1")) {
                                schoolSmsEnabled = true;
                            } else {
                                schoolSmsEnabled = false;
                            }
                        } else {
                            schoolSmsEnabled = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        schoolSmsEnabled = false;
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    schoolSmsEnabled = false;
                }
            });
        } else {
            schoolSmsEnabled = (boolean) SharedPrefsUtil.getPreference(ap.getSchool().getSchool_id(), false);
        }

    }
}
