/*
 * Shows the open-class list for the signed-in user and lets the user search, sort and group it.
 * loadOpenClasses sends a signed request, and its callback refills two shared lists: allClasses
 * holds the full server result, and displayedClasses holds what the ListView adapter shows. The
 * callback then hands control to messageHandler, which redraws the list or shows an error toast.
 * The search box rebuilds displayedClasses from allClasses, while the three header buttons reorder
 * displayedClasses in place, so a new search or reload drops the chosen order. Loads start on
 * create, on pull-to-refresh and whenever the refresh broadcast arrives; the broadcast receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package melrator.xzd.ihere.com.Activity.EducationManage.OpenClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Base.BaseFragmentFountActivity;
import melrator.xzd.ihere.com.Bean.OpenClass;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.adapter.OpenClassAdapter;

public class OpenClassAct extends BaseFragmentFountActivity implements View.OnClickListener{

    /**
     * Cast from the application context in onCreate; it supplies the API base URL and the user id
     * for every load, so it must be set before loadOpenClasses runs.
     */
    MyApplication application;

    /**
     * Built in initViews over displayedClasses itself, so changing that list and then calling
     * notifyDataSetChanged is how each view change reaches the screen.
     */
    OpenClassAdapter adapter;

    private EditText searchInput;
    private TextView delPhoneView;

    private TextView dateSortView;
    private TextView subjectSortView;
    private TextView myFilterView;

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;

    /**
     * What the list shows: a filtered and possibly reordered view over the same OpenClass objects
     * held in allClasses. Row clicks index this list by position, so it has to stay in step with
     * what the adapter last drew.
     */
    List<OpenClass> displayedClasses = new ArrayList<>();
    /**
     * Full server result in server order. Only the load callback writes it and only the filter
     * reads it, which is why sorting never changes it.
     */
    List<OpenClass> allClasses = new ArrayList<>();

    Handler messageHandler = new Handler() {
        // Created with the activity on the main thread, so every message is handled there. Message
        // 0 means a load succeeded and both lists were refilled. Message 1 carries an error text
        // in obj, coming from a server code other than 0, an exception while reading the reply, or
        // a network failure.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // The load put every result into displayedClasses, so the unfiltered list is
                    // drawn first; a search term the user already typed then narrows it again, so
                    // a reload keeps the search.
                    adapter.notifyDataSetChanged();
                    // Apply current filter after loading
                    if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                        applyFilter(searchInput.getText().toString());
                    }
                    break;
                case 1:
                    // A pull-to-refresh may have emptied the visible list; rebuild it from the
                    // last full result.
                    if (displayedClasses.isEmpty() && !allClasses.isEmpty()) {
                        applyFilter(searchInput.getText().toString());
                        adapter.notifyDataSetChanged();
                    }
                    // The text is shown as received: the server's msg field for a refused request,
                    // or the exception's message otherwise.
                    String str = (String) msg.obj;
                    Toast.makeText(OpenClassAct.this, str, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Reloads when the refresh broadcast arrives. The notify right after runs before the
     * asynchronous reply, so it only redraws the current data; the new rows come through message
     * 0.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadOpenClasses();
            adapter.notifyDataSetChanged();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar is requested only from API level 19, the first level that
        // offers this window flag.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.act_open_class);

        application = (MyApplication) getApplicationContext();

        initViews();

        loadOpenClasses();
        
        // Any sender of this action makes the list reload. Registration here is paired with
        // unregisterReceiver in onDestroy; dropping one side either leaks the receiver or makes
        // unregistering throw.
        IntentFilter intentFilter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        registerReceiver(refreshReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Looks up the views, wires search, the sort buttons, pull-to-refresh and row clicks, and
     * creates the adapter. It must run before loadOpenClasses, whose handler uses adapter and
     * searchInput.
     */
    private void initViews() {
        searchInput = (EditText) findViewById(R.id.edittext);

        // Filters on the keyboard's editor action. Returning false leaves the default editor
        // handling in place.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                applyFilter(searchInput.getText().toString());
                return false;
            }
        });

        // Enter is handled separately by keyListener, which only hides the soft keyboard.
        searchInput.setOnKeyListener(keyListener);

        delPhoneView = (TextView) findViewById(R.id.delPhone);
        subjectSortView = (TextView) findViewById(R.id.open_class_kemu);
        subjectSortView.setOnClickListener(this);
        dateSortView = (TextView) findViewById(R.id.open_class_date);
        dateSortView.setOnClickListener(this);
        myFilterView = (TextView) findViewById(R.id.open_class_my);
        myFilterView.setOnClickListener(this);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);

        // The adapter is given displayedClasses itself; its "0" matches the "act" extra sent on
        // row clicks.
        adapter = new OpenClassAdapter(this, displayedClasses, "0");

        listView.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the visible list is cleared; allClasses keeps the last result so the error
                // path has something to restore from.
                displayedClasses.clear();
                // The load is asynchronous, so the notify and setRefreshing(false) below run
                // before the reply arrives. The list shows empty until message 0 or 1 redraws it.
                loadOpenClasses();
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked row's OpenClass goes to the detail screen as an extra, so the bean
                // has to be Serializable or Parcelable for putExtra to accept it.
                Intent intent = new Intent(OpenClassAct.this, OpenClassDetailsAct.class);
                intent.putExtra("openclass", displayedClasses.get(position));
                intent.putExtra("act", "0");

                startActivity(intent);
            }
        });

    }
    
    /**
     * Rebuilds displayedClasses from allClasses. An empty term restores every class in server
     * order; otherwise it keeps those whose trimmed title or summary contains the term. Matching
     * is case-sensitive and the term is not trimmed, so "Math" does not match "math". Any sort or
     * grouping chosen earlier is lost, because allClasses is never reordered.
     */
    private void applyFilter(String s) {
        if (TextUtils.isEmpty(s)) {
            displayedClasses.clear();
            displayedClasses.addAll(allClasses);
        } else {
            displayedClasses.clear();
            for (OpenClass oc : allClasses) {
                String title = oc.getTitle();
                String summary = oc.getSummary();

                if (title.trim().contains(s) || summary.trim().contains(s)) {
                    displayedClasses.add(oc);
                }
            }
        }

        // adapter is null until initViews creates it, so a call before then only updates the list.
        if(adapter != null) {
            adapter.setOpenClasses(displayedClasses);
        }
    }

    /**
     * Hides the soft keyboard on Enter when the input method is active. It returns true for both
     * key-down and key-up of Enter, so the EditText never receives Enter itself. All other keys
     * return false and pass through.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                return true;
            }

            return false;
        }
    };

    /**
     * Direction flags for the three header buttons. A value of 1 means the next click sorts
     * descending (or puts status "11" classes first) and shows pai_xu_xia. Each click flips its
     * flag between 1 and 0. The flags are independent, so switching buttons keeps each one's last
     * direction.
     */
    int dateSortOrder = 1;
    int subjectSortOrder = 1;
    int mySortOrder = 1;

    /**
     * Each header button reorders displayedClasses in place, flips its own flag and arrow, greys
     * the other two arrows, turns its own label orange and the others black. Only the visible list
     * changes, so the next search or reload returns to server order while the arrows stay as they
     * were.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_class_date: {
                // Compares begin_time as plain strings, so the order is lexicographic: "9" sorts
                // after "10" because '9' is greater than '1'. The order is chronological only when
                // all values share the same width and layout. With the flag at 1, o2 is compared
                // to o1, which gives descending order.
                Collections.sort(displayedClasses, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByDate((OpenClass) o1, (OpenClass) o2);
                    }

                    public int compareByDate(OpenClass o1, OpenClass o2) {
                        if (dateSortOrder == 1) {
                            return o2.getBegin_time().compareTo(o1.getBegin_time());
                        }
                        return o1.getBegin_time().compareTo(o2.getBegin_time());

                    }
                });
                // The flag is flipped after sorting, so the arrow shows the direction just applied
                // and the next click sorts the other way.
                if (dateSortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dateSortView.setCompoundDrawables(null, null, drawable, null);

                    dateSortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    dateSortView.setCompoundDrawables(null, null, drawable, null);

                    dateSortOrder = 1;
                }

                // One greyed drawable, with its bounds set once, is shared by both inactive
                // labels.
                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                subjectSortView.setCompoundDrawables(null, null, drawable, null);
                myFilterView.setCompoundDrawables(null, null, drawable, null);

                dateSortView.setTextColor(getResources().getColor(R.color.orangea));
                subjectSortView.setTextColor(getResources().getColor(R.color.black));
                myFilterView.setTextColor(getResources().getColor(R.color.black));

                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.open_class_kemu: {
                // Same scheme as the date sort, but on course_name. String.compareTo is
                // case-sensitive and compares UTF-16 code units, so in ascending order "Zoo" comes
                // before "art".
                Collections.sort(displayedClasses, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareBySubject((OpenClass) o1, (OpenClass) o2);
                    }

                    public int compareBySubject(OpenClass o1, OpenClass o2) {
                        if (subjectSortOrder == 1) {
                            return o2.getCourse_name().compareTo(o1.getCourse_name());
                        }
                        return o1.getCourse_name().compareTo(o2.getCourse_name());

                    }
                });
                if (subjectSortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    subjectSortView.setCompoundDrawables(null, null, drawable, null);

                    subjectSortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    subjectSortView.setCompoundDrawables(null, null, drawable, null);

                    subjectSortOrder = 1;
                }

                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                dateSortView.setCompoundDrawables(null, null, drawable, null);
                myFilterView.setCompoundDrawables(null, null, drawable, null);

                subjectSortView.setTextColor(getResources().getColor(R.color.orangea));
                dateSortView.setTextColor(getResources().getColor(R.color.black));
                myFilterView.setTextColor(getResources().getColor(R.color.black));

                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.open_class_my: {
                // Groups instead of sorting: a stable split into classes whose status equals "11"
                // and all others, each group keeping its current order. Example: with the flag at
                // 1, [A(11), B(5), C(11)] becomes [A, C, B]. A second click turns that into [B, A,
                // C].
                List<OpenClass> mine = new ArrayList<>();
                List<OpenClass> others = new ArrayList<>();
                for (int i = 0; i < displayedClasses.size(); i++) {
                    if (displayedClasses.get(i).getStatus().equals("11")) {
                        mine.add(displayedClasses.get(i));
                    } else {
                        others.add(displayedClasses.get(i));
                    }
                }
                displayedClasses.clear();
                if (mySortOrder == 1) {
                    displayedClasses.addAll(mine);
                    displayedClasses.addAll(others);
                } else {
                    displayedClasses.addAll(others);
                    displayedClasses.addAll(mine);
                }

                if (mySortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_xia);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    myFilterView.setCompoundDrawables(null, null, drawable, null);

                    mySortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.pai_xu);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    myFilterView.setCompoundDrawables(null, null, drawable, null);

                    mySortOrder = 1;
                }

                Drawable drawable = getResources().getDrawable(R.drawable.pai_xu_hui);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                dateSortView.setCompoundDrawables(null, null, drawable, null);
                subjectSortView.setCompoundDrawables(null, null, drawable, null);

                myFilterView.setTextColor(getResources().getColor(R.color.orangea));
                dateSortView.setTextColor(getResources().getColor(R.color.black));
                subjectSortView.setTextColor(getResources().getColor(R.color.black));

                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Requests the open-class list for the current user with the "open_class_list" command and
     * auth "all", and reports the outcome only through messageHandler. The call is asynchronous,
     * so callers return before the lists change. A new Retrofit client and ApiService are built on
     * every call.
     */
    public void loadOpenClasses() {

        // Retrofit requires a base URL ending in "/", hence the appended slash.
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(application.getUrl().getApiUrl() + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        final RequestHelper requestHelper = new RequestHelper(application);
        JSONObject apiObj = requestHelper.buildCmdRequest("open_class_list");
        JSONObject paramObj = requestHelper.buildJson("user_id", application.getUserInfo().getUserId(), "auth", "all");
        // The signature covers the combined command and parameters. The body is built by calling
        // putCond again on the same two objects, so both results have to match for the signature
        // to describe what is sent.
        String sign = requestHelper.computeSignature(requestHelper.putCond(apiObj, paramObj));
        apiService.getResponse(requestHelper.putCond(apiObj, paramObj).toString(), requestHelper.getCurrentTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // body() is null for a non-2xx reply. Parsing that fails inside this try, so the
                // catch reports it as message 1.
                String strJson = response.body();
                try {
                    JSONObject data = new JSONObject(strJson);
                    // Code "0" is the only success case. Any other code sends the server's msg
                    // text as message 1 and leaves both lists untouched.
                    if (JsonUtils.optString(data, "code").equals("0")) {
                        // Both lists are cleared only after a successful reply, so a refused or
                        // failed request keeps the previous allClasses for the handler to restore
                        // from.
                        displayedClasses.clear();
                        allClasses.clear();

                        JSONArray dataArray = JsonUtils.optJsonArray(data, "results");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject OpenClassItem = dataArray.getJSONObject(i);
                            // Every field is copied as a string, and the evaluation and member
                            // lists start empty rather than unset.
                            OpenClass openClass = new OpenClass();
                            openClass.setOpen_class_id(JsonUtils.optString(OpenClassItem, "open_class_id"));
                            openClass.setCode_type(JsonUtils.optString(OpenClassItem, "code_type"));
                            openClass.setCode(JsonUtils.optString(OpenClassItem, "code"));
                            openClass.setTitle(JsonUtils.optString(OpenClassItem, "title"));
                            openClass.setSummary(JsonUtils.optString(OpenClassItem, "summary"));
                            openClass.setLevel(JsonUtils.optString(OpenClassItem, "level"));
                            openClass.setLevel_text(JsonUtils.optString(OpenClassItem, "level_text"));
                            openClass.setPrize(JsonUtils.optString(OpenClassItem, "prize"));
                            openClass.setTime_type(JsonUtils.optString(OpenClassItem, "time_type"));
                            openClass.setBegin_time_text(JsonUtils.optString(OpenClassItem, "begin_time_text"));
                            openClass.setEnd_time_text(JsonUtils.optString(OpenClassItem, "end_time_text"));
                            openClass.setBegin_time(JsonUtils.optString(OpenClassItem, "begin_time"));
                            openClass.setEnd_time(JsonUtils.optString(OpenClassItem, "end_time"));
                            openClass.setSign_begin_time(JsonUtils.optString(OpenClassItem, "sign_begin_time"));
                            openClass.setSign_end_time(JsonUtils.optString(OpenClassItem, "sign_end_time"));
                            openClass.setType(JsonUtils.optString(OpenClassItem, "type"));
                            openClass.setSchool_name(JsonUtils.optString(OpenClassItem, "school_name"));
                            openClass.setTeacher_name(JsonUtils.optString(OpenClassItem, "teacher_name"));
                            openClass.setRemark(JsonUtils.optString(OpenClassItem, "remark"));
                            openClass.setIsPass(JsonUtils.optString(OpenClassItem, "IsPass"));
                            openClass.setCourse_id(JsonUtils.optString(OpenClassItem, "course_id"));
                            openClass.setCourse_name(JsonUtils.optString(OpenClassItem, "course_name"));
                            openClass.setBegin_time_type_value(JsonUtils.optString(OpenClassItem, "begin_time_type_value"));
                            openClass.setTeaching_place_id(JsonUtils.optString(OpenClassItem, "teaching_place_id"));
                            openClass.setClass_id(JsonUtils.optString(OpenClassItem, "class_id"));
                            openClass.setClass_name(JsonUtils.optString(OpenClassItem, "class_name"));
                            openClass.setPlace_name(JsonUtils.optString(OpenClassItem, "place_name"));
                            openClass.setWebapp_url(JsonUtils.optString(OpenClassItem, "webapp_url"));
                            openClass.setCreate_time(JsonUtils.optString(OpenClassItem, "create_time"));
                            openClass.setStatus(JsonUtils.optString(OpenClassItem, "status"));
                            openClass.setStatus_color(JsonUtils.optString(OpenClassItem, "status_color"));
                            openClass.setStatus_text(JsonUtils.optString(OpenClassItem, "status_text"));
                            openClass.setCreate_user_name(JsonUtils.optString(OpenClassItem, "create_user_name"));
                            openClass.setAuth_user_name(JsonUtils.optString(OpenClassItem, "auth_user_name"));
                            openClass.setAuth_time(JsonUtils.optString(OpenClassItem, "auth_time"));
                            openClass.setAuth_content(JsonUtils.optString(OpenClassItem, "auth_content"));
                            openClass.setIsEva(JsonUtils.optString(OpenClassItem, "IsEva"));
                            openClass.setEvaluationList(new ArrayList<>());
                            openClass.setmList(new ArrayList<>());

                            // The same object goes into both lists, so a change made to an item
                            // through one list is visible through the other.
                            displayedClasses.add(openClass);
                            allClasses.add(openClass);
                        }

                        // Message 0 carries no data; the handler reads the lists directly.
                        Message msg = new Message();
                        msg.what = 0;

                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        String msg1 = JsonUtils.optString(data, "msg");
                        msg.obj = msg1;

                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading the reply becomes message 1 with the exception's
                    // own text. If it happens part way through the results loop, both lists keep
                    // the items added so far. displayedClasses is then not empty, so the handler
                    // does not rebuild it.
                    Message msg = new Message();
                    msg.what = 1;
                    String msg1 = e.getMessage();
                    msg.obj = msg1;

                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network or conversion failure no list is changed, and the throwable's
                // message becomes the toast text.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                String msg1 = t.getMessage();
                msg.obj = msg1;

                messageHandler.sendMessage(msg);
            }
        });
    }
}
