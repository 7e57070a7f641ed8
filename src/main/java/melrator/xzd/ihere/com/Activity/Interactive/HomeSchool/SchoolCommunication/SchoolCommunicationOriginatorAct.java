/*
 * Lets the user choose one text to hand back to the calling screen: the user's own name from the
 * title row, an "office/name" entry from a spinner, or free text typed into the input. initViews
 * asks the server for the teacher's offices and adds one spinner entry per office, while
 * bindListeners builds the spinner's adapter and the tap and focus handlers that switch sendMode.
 * The send button packs the text chosen by sendMode into an intent extra "string", sets it as the
 * result with code 1, and finishes.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;

public class SchoolCommunicationOriginatorAct extends BaseActivity implements View.OnClickListener {

    TextView sendButton,titleText6;
    RelativeLayout titleLayout;
    EditText contentInput;
    Spinner recipientSpinner;
    ArrayAdapter<String> recipientAdapter;
    List<String> recipientNames = new ArrayList<>();
    String selectedRecipient = "";
    /**
     * Records which source the send button returns: 1 is the title text, 2 is the selected spinner
     * entry, and 3 is the typed content.
     */
    int sendMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_school_orgin);
        // getStringExtra returns null when the caller passed no "string" extra.
        this.selectedRecipient = this.getIntent().getStringExtra("string");
        this.setTitleText("发起人编辑");
        this.initViews();
        this.bindListeners();
    }

    private void initViews() {
        // Index 0 is a placeholder; selecting it puts the screen back in title mode (sendMode 1)
        // rather than picking a recipient.
        this.recipientNames.add("部门/姓名");
        // The scalars converter makes the call return the raw response body as a String, which is
        // then parsed by hand as JSON.
        ApiService apiService = (new Retrofit.Builder()).baseUrl(this.ap.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(ApiService.class);
        RequestHelper helper = new RequestHelper(this.ap);
        JSONObject token = helper.buildCmdRequest("teacherId_to_office");
        JSONObject params = helper.buildJson(new String[]{"teacher_id", this.ap.getUserInfo().getTeacher_id()});
        // The signature is computed from the command token merged with the teacher_id parameters,
        // and the same merged object is serialized again as the request payload.
        String sign = helper.computeSignature(helper.putCond(token, params));
        Call<String> getPost = apiService.getResponse(helper.putCond(token, params).toString(), helper.getCurrentTime(), sign);
        // Retrofit delivers Android callbacks on the main thread after onCreate has returned, so
        // recipientAdapter, created later in bindListeners, already exists when this runs.
        getPost.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject result = new JSONObject(body);
                    JSONArray offices;
                    // A code of "0" means success; any other code shows the server's msg text
                    // instead.
                    if (result.getString("code").equals("0")) {
                        offices = result.getJSONArray("results");

                        for (int index = 0; index < offices.length(); ++index) {
                            String pName = offices.getJSONObject(index).getString("office_name");
                            // Each entry is the office name plus the current user's name; for
                            // example, office_name "Office A" with user name "Teacher" gives
                            // "Office A/Teacher".
                            SchoolCommunicationOriginatorAct.this.recipientNames.add(pName+"/"+SchoolCommunicationOriginatorAct.this.ap.getUserInfo().getName());
                        }
                        // The list backing the adapter was changed in place, so the spinner needs
                        // this notification before it shows the new entries.
                        SchoolCommunicationOriginatorAct.this.recipientAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SchoolCommunicationOriginatorAct.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing body, malformed JSON or a missing key all land here and show the
                    // exception message as a toast.
                    e.printStackTrace();
                    Toast.makeText(SchoolCommunicationOriginatorAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(SchoolCommunicationOriginatorAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void bindListeners() {
        this.sendButton = (TextView)this.findViewById(R.id.textView2);
        this.sendButton.setOnClickListener(this);
        this.titleLayout = this.findViewById(R.id.rlbiaoti);
        this.titleText6 = this.findViewById(R.id.edbiaoti);
        this.contentInput = (EditText)this.findViewById(R.id.shuru);
        this.titleText6.setText(ap.getUserInfo().getName());
        this.recipientSpinner = this.findViewById(R.id.bumenrenyuan);
        this.recipientAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_defalut2, this.recipientNames);
        this.recipientAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        this.recipientSpinner.setAdapter(this.recipientAdapter);
        this.recipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any real entry switches to mode 2 and stores its text; position 0 only restores
                // title mode and keeps the previous selectedRecipient.
                if (position != 0) {
                    SchoolCommunicationOriginatorAct.this.sendMode = 2;
                    SchoolCommunicationOriginatorAct.this.recipientSpinner.setBackgroundResource(R.drawable.text_org);
                    SchoolCommunicationOriginatorAct.this.titleLayout.setBackgroundResource(R.drawable.g_graybackground);
                    // Mode 2 is set only here, together with selectedRecipient, so in mode 2 the
                    // send button always returns a chosen entry.
                    SchoolCommunicationOriginatorAct.this.selectedRecipient = SchoolCommunicationOriginatorAct.this.recipientNames.get(position);
                } else {
                    SchoolCommunicationOriginatorAct.this.sendMode = 1;
                    SchoolCommunicationOriginatorAct.this.titleLayout.setBackgroundResource(R.drawable.text_org);
                    SchoolCommunicationOriginatorAct.this.recipientSpinner.setBackgroundResource(R.drawable.g_graybackground);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Tapping the title row selects title mode without changing the spinner's current
        // selection.
        this.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchoolCommunicationOriginatorAct.this.sendMode = 1;
                SchoolCommunicationOriginatorAct.this.titleLayout.setBackgroundResource(R.drawable.text_org);
                SchoolCommunicationOriginatorAct.this.recipientSpinner.setBackgroundResource(R.drawable.g_graybackground);
            }
        });
        this.contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus selects content mode; losing it only restyles the input, so
                // sendMode stays 3 until the title row or a spinner entry is chosen again.
                if (hasFocus) {
                    SchoolCommunicationOriginatorAct.this.contentInput.setBackgroundResource(R.drawable.text_org);
                    SchoolCommunicationOriginatorAct.this.recipientSpinner.setBackgroundResource(R.drawable.g_graybackground);
                    SchoolCommunicationOriginatorAct.this.sendMode = 3;
                } else {
                    SchoolCommunicationOriginatorAct.this.contentInput.setBackgroundResource(R.drawable.g_graybackground);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView2:
                // This intent is never started; it only carries the "string" extra back to the
                // caller through setResult.
                Intent intent = new Intent(this, CampusNotificationLaunchAct.class);
                if (this.sendMode == 1) {
                    intent.putExtra("string", this.titleText6.getText().toString());
                } else if (this.sendMode == 3) {
                    intent.putExtra("string", this.contentInput.getText().toString());
                } else {
                    intent.putExtra("string", this.selectedRecipient);
                }

                // Result code 1 is what the caller receives in onActivityResult, together with the
                // chosen text.
                this.setResult(1, intent);
                this.finish();
                break;
            default:
        }

    }
}
