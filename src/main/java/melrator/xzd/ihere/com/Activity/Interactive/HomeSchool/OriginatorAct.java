/*
 * Lets the user choose how the initiator of a notice is shown, and returns that text to the
 * caller. onCreate first runs initViews, which starts an asynchronous request for the teacher's
 * offices. It then runs bindListeners, which wires the views and creates the spinner adapter. The
 * response can only fill officeList after onCreate has returned, so officeAdapter already exists
 * when it is notified. Three sources compete through sourceMode: the user's own name, an
 * "office/name" entry from the spinner, or typed text. Tapping the send view returns the active
 * source's text under the extra "string" with result code 1.
 */
package melrator.xzd.ihere.com.Activity.Interactive.HomeSchool;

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
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.Utils.RequestHelper;

/**
 * 发起人编辑
 */
public class OriginatorAct extends BaseActivity implements View.OnClickListener
{
	TextView sendView;

	TextView titleView;

	RelativeLayout titleLayout;

	EditText inputView;

	Spinner officeSpinner;

	ArrayAdapter<String> officeAdapter;

	List<String> officeList = new ArrayList<>();

	String selectedOffice = "";

	/**
	 * Selects which text onClick returns: 1 is the name shown in titleView, 2 is selectedOffice
	 * from the spinner, and 3 is whatever is typed in inputView. The view given the text_org
	 * background marks the active source.
	 */
	int sourceMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_orgin);
		// Read from the starting intent, but it is only returned when sourceMode is 2, and the
		// spinner listener assigns it whenever it sets mode 2.
		selectedOffice=getIntent().getStringExtra("string");
		setTitleText("发起人编辑");

		initViews();

		bindListeners();
	}

	private void initViews()
	{
		// Slot 0 is a placeholder. The spinner listener treats position 0 as "no office picked"
		// and falls back to the user's name.
		officeList.add("部门/姓名");
		ApiService apiService = new Retrofit.Builder()
				.baseUrl(ap.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.build()
				.create(ApiService.class);

		RequestHelper helper = new RequestHelper(ap);

		JSONObject cmd = helper.buildCmdRequest("teacherId_to_office");
		JSONObject cond = helper.buildJson(
				"teacher_id", ap.getUserInfo().getTeacher_id()
		);
		// The signature is computed over the same cmd-plus-cond JSON that is sent as the request
		// body, together with helper.getCurrentTime().
		String resultSign = helper.computeSignature(helper.putCond(cmd, cond));

		Call<String> call = apiService.getResponse(helper.putCond(cmd, cond).toString(), helper.getCurrentTime(), resultSign);
		call.enqueue(new Callback<String>()
		{
			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				try
				{
					String body = response.body();
					JSONObject jsonObject = new JSONObject(body);
					// A "code" of "0" means success. Any other code shows the server's "msg" and
					// leaves the list holding only the placeholder.
					if (jsonObject.getString("code").equals("0"))
					{
						JSONArray rows = jsonObject.getJSONArray("results");
						for (int i = 0 ; i<rows.length(); i++)
						{
							JSONObject object = rows.getJSONObject(i);
							String officeInfo = object.getString("office_name");
							// Each office becomes "office/name" using the logged-in user's name,
							// appended after the placeholder. For example, office_name X for user
							// Y yields "X/Y".
							officeList.add(officeInfo + "/" + ap.getUserInfo().getName());
						}
						officeAdapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(OriginatorAct.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					// Errors such as a missing field are shown as a toast. Rows appended before
					// the failure stay in officeList, but the adapter is not notified of them
					// here.
					e.printStackTrace();
					Toast.makeText(OriginatorAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				t.printStackTrace();
				Toast.makeText(OriginatorAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void bindListeners()
	{
		sendView = findViewById(R.id.textView2);
		sendView.setOnClickListener(this);

		titleLayout = findViewById(R.id.rlbiaoti);
		titleView = findViewById(R.id.edbiaoti);
		inputView = findViewById(R.id.shuru);
		titleView.setText(ap.getUserInfo().getName());

		officeSpinner = findViewById(R.id.bumenrenyuan);
		officeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_defalut2, officeList);
		officeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		officeSpinner.setAdapter(officeAdapter);
		officeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Any real office switches to source 2 and records its text; position 0 switches
				// back to source 1.
				if (i != 0)
				{
					sourceMode = 2;
					officeSpinner.setBackgroundResource(R.drawable.text_org);
					titleLayout.setBackgroundResource(R.drawable.g_graybackground);
					selectedOffice = officeList.get(i);
				}
				else
				{
					sourceMode = 1;
					titleLayout.setBackgroundResource(R.drawable.text_org);
					officeSpinner.setBackgroundResource(R.drawable.g_graybackground);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		titleLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Tapping the name row reselects the user's name without changing the spinner
				// position.
				sourceMode = 1;
				titleLayout.setBackgroundResource(R.drawable.text_org);
				officeSpinner.setBackgroundResource(R.drawable.g_graybackground);
			}
		});
		inputView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean b)
			{
				// Gaining focus switches to typed text. Losing focus only greys the field, so
				// sourceMode stays 3 until another source is picked.
				if (b)
				{
					inputView.setBackgroundResource(R.drawable.text_org);
					officeSpinner.setBackgroundResource(R.drawable.g_graybackground);
					sourceMode=3;
				}
				else
				{
					inputView.setBackgroundResource(R.drawable.g_graybackground);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.textView2)
		{
			Intent intent = new Intent(this, FaqiTongzhi.class);
			if (sourceMode == 1)
			{
				intent.putExtra("string", titleView.getText().toString());
			}
			else if (sourceMode == 3)
			{
				intent.putExtra("string", inputView.getText().toString());
			}
			else
			{
				intent.putExtra("string", selectedOffice);
			}

			// Result code 1 carries the chosen text in the "string" extra.
			setResult(1, intent);
			finish();
		}
	}
}
