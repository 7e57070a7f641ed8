/*
 * Loads the school calendar for the user's current school year and term and lists it. initViews
 * creates the calendars list and sends the signed get_school_calendar request. onCreate then wraps
 * that same list in a CalendarAdapter. onSuccess adds one Calendar per row and posts code 1 so the
 * handler refreshes the list; a reply without rows posts code 2 with the server's msg text.
 * onFailure2 shows a toast that depends on the kind of failure.
 */
package melrator.xzd.ihere.com.Activity.SchoolManage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.Calendar;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.NetUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.adapter.CalendarAdapter;

@ContentView(value = R.layout.activity_calendar)
public class SchoolMsgAct extends BaseActivity implements NetUtils.ResultCallback {
    @ViewInject(value = R.id.cal_list)
    private ListView calendarList;

    CalendarAdapter calendarAdapter;
    List<Calendar> calendars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setTitleText("校历");
        // initViews must run first because it creates the calendars list the adapter is given on
        // the next line.
        initViews();
        calendarAdapter = new CalendarAdapter(this, calendars);
        calendarList.setAdapter(calendarAdapter);
    }

    /**
     * Code 1 refreshes the list after rows were added; code 2 shows the server message in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    calendarAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(SchoolMsgAct.this, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void initViews() {
        calendars = new ArrayList<>();

        RequestHelper helper = new RequestHelper(ap);
        JSONObject head, con;
        head = helper.buildCmdRequest("get_school_calendar");
        // Year and term come from the logged-in user's info, so the calendar follows the user's
        // current term.
        con = helper.buildJson("school_year", ap.getUserInfo().getCur_school_year(),
                "school_term", ap.getUserInfo().getCur_school_term());
        JSONObject object = helper.putCond(head, con);
        // Request code 1 is the only code onSuccess and onFailure2 act on.
        NetUtils.requestUrl(1, this, helper.buildSignedQuery(object), ap.getUrl().getApiUrl());
    }


    private HashMap<String, Integer> resultMap = new HashMap<>();
    public String[][] resultArray;

    @Override
    public void onSuccess(int requestCode, String json) {

        if (requestCode == 1) {
            RequestHelper helper = new RequestHelper(ap);
            // The column map's size gives parseRows its column count; a null result takes the msg
            // branch.
            resultMap = helper.getColumnIndexMap(json);
            resultArray = helper.parseRows(resultMap.size(), json);
            if (resultArray != null) {
                // Rows are appended without clearing the list first. Only onCreate sends the
                // request, so the list is filled once.
                for (int i = 0; i < resultArray.length; i++) {
                    Calendar calendar = new Calendar();
                    calendar.setWeek(helper.getCell(resultMap, resultArray, i, "week"));
                    calendar.setDates(helper.getCell(resultMap, resultArray, i, "dates"));
                    calendar.setMain_agenda(helper.getCell(resultMap, resultArray, i, "main_agenda"));
                    calendars.add(calendar);
                }
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                // Stays empty if the reply is not JSON or lacks msg, and the toast then shows
                // empty text.
                String content = "";
                try {
                    JSONObject object = new JSONObject(json);
                    content = object.getString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 2;
                message.obj = content;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onFailure2(int requestCode, String json) {
        if (requestCode == 1) {
            if (json.equals("fails")) {
                Toast.makeText(SchoolMsgAct.this, "网络异常,请求超时!",
                        Toast.LENGTH_LONG).show();
            } else if (Integer.parseInt(json) == 400) {
                Toast.makeText(SchoolMsgAct.this, "错误码:400\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            } else if (Integer.parseInt(json) == 404) {
                Toast.makeText(SchoolMsgAct.this, "错误码:404\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            } else if (Integer.parseInt(json) == 500) {
                Toast.makeText(SchoolMsgAct.this, "错误码:500\n请求无响应!",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SchoolMsgAct.this, "网络请求失败,请重试!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
