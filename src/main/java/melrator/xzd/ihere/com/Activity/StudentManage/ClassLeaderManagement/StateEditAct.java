/*
 * Edits the status of one class cadre passed as a Position. onCreate fills the shared states list
 * from get_class_cadres_status and marks as selected the entry whose status text equals the
 * position's current status. Tapping a grid item leaves exactly that item selected. Confirming
 * posts edit_class_cadres_status with the selected status_id. When the reply code is "0", it sends
 * a local REFRESH broadcast carrying code and msg and finishes; any other reply shows msg in a
 * toast. Both requests go through post(), which signs the command merged with its conditions and
 * enqueues it with Retrofit.
 */
package melrator.xzd.ihere.com.Activity.StudentManage.ClassLeaderManagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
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
import melrator.xzd.ihere.com.Bean.Position;
import melrator.xzd.ihere.com.Bean.State;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.adapter.StateAdapter;

/**
 * Changes the status of one student in a class post ("person" extra): the school's cadre statuses
 * (get_class_cadres_status) with the current one chosen, and edit_class_cadres_status on confirm,
 * after which ClassManagementAct reloads through its REFRESH broadcast.
 */
public class StateEditAct extends BaseActivity implements View.OnClickListener {

    Position position;
    /**
     * The adapter holds this same list instance, so it is filled in place and the adapter is
     * notified; replacing the list would leave the grid showing the old one.
     */
    List<State> states = new ArrayList<>();
    StateAdapter stateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_state_edit);
        position = (Position) getIntent().getSerializableExtra("person");
        setTitleText(position.getJob_name());
        ((TextView) findViewById(R.id.student_name)).setText(position.getStudent_name());
        MyGridView stateGrid = (MyGridView) findViewById(R.id.state_grid);
        stateAdapter = new StateAdapter(this, states);
        stateGrid.setAdapter(stateAdapter);
        stateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Single choice: every entry is reset, and only the tapped index stays selected.
                for (int i = 0; i < states.size(); i++) {
                    states.get(i).setSelect(i == index);
                }
                stateAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.sure).setOnClickListener(this);
        // Loading the statuses needs no conditions, hence the empty buildJson().
        post(new RequestHelper(ap).buildCmdRequest("get_class_cadres_status"), new RequestHelper(ap).buildJson(), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A missing or non-JSON body throws here and ends up in the toast below.
                    JSONObject result = new JSONObject(response.body());
                    JSONArray array = JsonUtils.optJsonArray(result, "results");
                    for (int i = 0; i < array.length(); i++) {
                        State state = new State();
                        state.setAttendance_state_code(JsonUtils.optString(array.getJSONObject(i), "status_id"));
                        state.setAttendance_state(JsonUtils.optString(array.getJSONObject(i), "status"));
                        // The match is on the display text, not on status_id; if no text equals
                        // the current status, nothing starts selected.
                        state.setSelect(state.getAttendance_state().equals(position.getStatus()));
                        states.add(state);
                    }
                    stateAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(StateEditAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(StateEditAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With nothing selected, "" is sent as the status; if several were selected, the last one
        // in the list would win.
        String status = "";
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).isSelect()) {
                status = states.get(i).getAttendance_state_code();
            }
        }
        RequestHelper helper = new RequestHelper(ap);
        post(helper.buildCmdRequest("edit_class_cadres_status"), helper.buildJson("stu_job_id", position.getStu_job_id(), "status", status,
                "user_id", ap.getUserInfo().getUserId()), new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject result = new JSONObject(response.body());
                    // Only code "0" counts as success; any other code keeps the screen open and
                    // shows msg.
                    if (JsonUtils.optString(result, "code").equals("0")) {
                        // This action string must stay identical to the one the receiver
                        // registers, or the list is never refreshed.
                        Intent intent = new Intent("com.abc.oa.Activity.StudentManage.ClassLeaderManagement.REFRESH");
                        intent.putExtra("code", JsonUtils.optString(result, "code"));
                        intent.putExtra("msg", JsonUtils.optString(result, "msg"));
                        // LocalBroadcastManager delivers only inside this app process.
                        LocalBroadcastManager.getInstance(StateEditAct.this).sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(StateEditAct.this, JsonUtils.optString(result, "msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(StateEditAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(StateEditAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void post(JSONObject cmd, JSONObject cond, Callback<String> callback) {
        RequestHelper helper = new RequestHelper(ap);
        // The signature is taken over putCond(cmd, cond), and the body below comes from a second
        // call with the same arguments, so both calls must yield the same JSON or the signature
        // will not match.
        String sign = helper.computeSignature(helper.putCond(cmd, cond));
        // Retrofit needs a base URL that ends in "/", hence the appended slash; a new Retrofit
        // instance is built for each request.
        new Retrofit.Builder().baseUrl(ap.getUrl().getApiUrl() + "/").addConverterFactory(ScalarsConverterFactory.create()).build()
                .create(ApiService.class).getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), sign).enqueue(callback);
    }
}
