/*
 * Shows a set of teachers as an alphabetical list with a letter index bar and a search box, as a
 * view of departments grouped by their selected value, and with a right-hand drawer of filter
 * conditions. onCreateView removes duplicate teachers by id, sorts them into filteredTeachers and
 * derives the index letters; the list adapter and the search watcher share filteredTeachers, which
 * is changed in place. The filter conditions are fetched when the view is created and handed to
 * the handler, which also flips their selection state. Pressing ensure posts the selected
 * conditions and opens the results screen, and the image_qie button swaps between list and grouped
 * mode.
 */
package melrator.xzd.ihere.com.teacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.ScreeningAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeacherManagement.TeacherPerInfoAct;
import melrator.xzd.ihere.com.AddressBookTool.ContactAdapter;
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.AddressBookTool.DepartmentGroup;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Conditions;
import melrator.xzd.ihere.com.Bean.Screening;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.SideBar;
import melrator.xzd.ihere.com.View.Slidingmenu.SlidingMenu;
import melrator.xzd.ihere.com.adapter.DepartmentExpandableAdapter;
import melrator.xzd.ihere.com.adapter.ScreeningAdapter2;

/**
 * The fragment takes its data through a constructor with arguments, so the ValidFragment lint
 * check is suppressed.
 */
@SuppressLint("ValidFragment")
public class TeacherListFragment extends Fragment implements View.OnClickListener{
/*全体Fragment*/
    MyApplication app;
    /**
     * Supplied by the constructor and used for inflating, system services, toasts and starting
     * activities.
     */
    Context context;

    ListView teacherList;
    ContactAdapter teacherAdapter;
    ExpandableListView groupedList;
    DepartmentExpandableAdapter groupedAdapter;

    /**
     * The list as passed in; this class never changes it, and every rebuild of filteredTeachers
     * starts from a deduplicated copy of it.
     */
    List<Contact2> teachers = new ArrayList<>();
    /**
     * Rows the list adapter shows; after onCreateView assigns it, it is only cleared and refilled,
     * so the adapter keeps holding the same list object.
     */
    List<Contact2> filteredTeachers = new ArrayList<>();
    List<Department> contacts = new ArrayList<>();
    /**
     * Static, so all instances share it; onCreateView clears it and rebuilds it from the current
     * teachers.
     */
    static List<String> indexLetters = new ArrayList<>();

    SideBar sideBar;
    /**
     * Holds the floating letter view as an extra window; it is removed in onDestroy and before a
     * new one is added.
     */
    private WindowManager windowManager;
    private TextView floatingLetter;

    EditText searchEdit;

    ImageView menuButton;
    ImageView switchButton;

    SlidingMenu slidingMenu;

    /**
     * Passed on unchanged as the "ld" extra to every activity this fragment starts.
     */
    String levelCode;
    /**
     * Passed on unchanged as the "js" extra to every activity this fragment starts.
     */
    String typeCode;

    /*右抽屉*/

    List<Screening> screenings = new ArrayList<>();

    ExpandableListView filterList;
    ScreeningAdapter2 screeningAdapter;
    TextView resetButton;
    TextView ensureButton;

    /**
     * Only the image_qie click changes it, and that click also switches which list is visible.
     */
    int mode = 0; //0-列表，1-分组
    /**
     * Departments keyed by getSelected(); equal values end up in one group.
     */
    Map<String,List<Department>> contactsByGroup = new HashMap<>();
    List<DepartmentGroup> groups = new ArrayList<>();

    /**
     * The lists are kept as the same objects the caller passed, not copied.
     */
    public TeacherListFragment(Context mContext, List<Contact2> teachers, List<Department> contact, String mlevelCode, String mtypeCode) {
        super();
        this.teachers = teachers;
        this.contacts = contact;
        this.context = mContext;
        levelCode = mlevelCode;
        typeCode = mtypeCode;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the caller attaches the returned view.
        View view = inflater.inflate(R.layout.fm_all, null);
        app = (MyApplication) context.getApplicationContext();

        teacherList = (ListView)view.findViewById(R.id.list);
        groupedList = (ExpandableListView)view.findViewById(R.id.grid);
        groupedList.setGroupIndicator(null);
        switchButton = (ImageView)view.findViewById(R.id.image_qie);
        switchButton.setOnClickListener(this);

        // Cleared first because the static list may still hold letters from an earlier view or
        // instance.
        indexLetters.clear();
        if(teachers.size()>0){
            // Two entries with the same id leave one row, and the result is ordered by id until
            // sortTeachers reorders it by first letter.
            filteredTeachers = removeDuplicates(teachers);
            sortTeachers();
            for(int i=0; i<filteredTeachers.size(); i++){
                indexLetters.add(getFirstLetter(filteredTeachers.get(i).getName()));
            }
            // A HashSet drops repeated letters and sorting restores order; names starting with 张,
            // 李, 张 give Z, L, Z, then [L, Z]. "#" sorts before capital letters.
            Set<String> s = new HashSet<>(indexLetters);
            indexLetters.clear();
            indexLetters.addAll(s);
            Collections.sort(indexLetters);
        }

        // The adapter gets the filteredTeachers object itself, so the in-place changes in the
        // search watcher show up after notifyDataSetChanged.
        teacherAdapter = new ContactAdapter(context,filteredTeachers,"2");
        teacherList.setAdapter(teacherAdapter);

        teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(context, TeacherPerInfoAct.class);
                // The position indexes filteredTeachers, which is also the list the adapter
                // displays.
                myIntent.putExtra("personnel", filteredTeachers.get(position));
                myIntent.putExtra("ld",levelCode);
                myIntent.putExtra("js",typeCode);
                context.startActivity(myIntent);
            }
        });

        // Both are cleared because they are fields that outlive a view and would otherwise gain
        // duplicate groups when the view is created again.
        contactsByGroup.clear();
        groups.clear();
        for(Department contact:contacts){
            List<Department> list = contactsByGroup.get(contact.getSelected());
            if(list==null){
                list = new ArrayList<>();
                contactsByGroup.put(contact.getSelected(),list);
            }
            list.add(contact);
        }
        // The groups follow HashMap iteration order, so their order on screen is not fixed.
        for(String key:contactsByGroup.keySet()){
            DepartmentGroup group = new DepartmentGroup();
            group.setTitle(key);
            group.setDepartments(contactsByGroup.get(key));
            groups.add(group);
        }
        // The handler is handed to the adapter together with the two codes.
        groupedAdapter = new DepartmentExpandableAdapter(context,groups,handler,"1",levelCode,typeCode);
        groupedList.setAdapter(groupedAdapter);
        // Every group starts expanded.
        for(int i=0; i<groups.size(); i++){
            groupedList.expandGroup(i);
        }

        groupedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(context, TeacherPerInfoAct.class);
                myIntent.putExtra("personnel", filteredTeachers.get(position));
                myIntent.putExtra("ld",levelCode);
                myIntent.putExtra("js",typeCode);
                context.startActivity(myIntent);
            }
        });

        sideBar = (SideBar)view.findViewById(R.id.all_sideBar);
        sideBar.setList(indexLetters);
        // When a floating letter from an earlier view is still attached, it is removed so only one
        // stays on screen.
        if (windowManager != null && floatingLetter != null) {
            windowManager.removeViewImmediate(floatingLetter);
        }
        floatingLetter = (TextView)LayoutInflater.from(context).inflate(R.layout.list_position,null);
        floatingLetter.setVisibility(View.INVISIBLE);
        floatingLetter.setBackgroundColor(getResources().getColor(R.color.gray));
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The window neither takes touches nor takes focus, so input still reaches the list below
        // it; TRANSLUCENT lets it be see-through.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(floatingLetter, lp);
        sideBar.setTextView(floatingLetter);
        sideBar.invalidate();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){
            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter with a section scrolls to the row before the position the adapter
                // returns; a letter with none scrolls to the top only when it is "#".
                int position = -1;
                if(s.length()>0){position = teacherAdapter.getPositionForSection(s.charAt(0));}
                if(position!=-1){
                    teacherList.setSelection(position-1);
                }else if(s.contains("#")){
                    teacherList.setSelection(0);
                }
            }
        });

        searchEdit = (EditText)view.findViewById(R.id.edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty keyword narrows the list to the matches, and an empty one brings
                // back the full deduplicated list. In both cases the result is re-sorted and the
                // list returns to the top.
                String keyword = searchEdit.getText().toString();
                if(keyword.length()>0) {
                    List<Contact2> filtered = filterTeachers(keyword);
                    // Clear and addAll keep the list object the adapter holds; assigning a new
                    // list would leave the adapter showing the old rows.
                    filteredTeachers.clear();
                    filteredTeachers.addAll(filtered);
                    sortTeachers();
                    teacherAdapter.notifyDataSetChanged();
                }else{
                    filteredTeachers.clear();
                    filteredTeachers.addAll(removeDuplicates(teachers));
                    sortTeachers();
                    teacherAdapter.notifyDataSetChanged();
                }
                teacherList.setSelection(0);
            }
        });

    /*侧边栏*/
        slidingMenu = (SlidingMenu)view.findViewById(R.id.slidingmenulayout);
        // The drawer opens from the right, can be dragged from anywhere on screen, and its layout
        // is right_fragment.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.teacher_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.right_fragment);

        // A click on the drawer container closes it when it is open.
        slidingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(slidingMenu.isMenuShowing()){
                    slidingMenu.toggle();
                }
            }
        });

        // These views live in the menu layout, so they can only be found after setMenu has
        // installed it.
        filterList = (ExpandableListView)slidingMenu.findViewById(R.id.slid_ep_iv);
        filterList.setGroupIndicator(null);

        resetButton = (TextView)slidingMenu.findViewById(R.id.reset);
        resetButton.setOnClickListener(this);

        ensureButton = (TextView)slidingMenu.findViewById(R.id.ensure);
        ensureButton.setOnClickListener(this);

        menuButton = (ImageView)view.findViewById(R.id.ivcehua);
        menuButton.setOnClickListener(this);

        // The conditions arrive asynchronously; until the handler gets what 2, screeningAdapter is
        // null and the drawer list is empty.
        loadScreeningConditions();

        return view;
    }

    /**
     * Dispatches clicks from reset, ensure, the menu icon and the mode switch.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Sets every option back to "0"; the adapter check covers a reset pressed before the
            // conditions have loaded.
            case R.id.reset:
                for(int i=0;i<screenings.size();i++){
                    for(int j=0;j<screenings.get(i).getmList().size();j++){
                        screenings.get(i).getmList().get(j).setIsSelect("0");
                    }
                }
                if(screeningAdapter!=null){
                    screeningAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.ensure:
                submitFilter();
                break;
            case R.id.ivcehua:
                slidingMenu.toggle();
                break;
            // Toggles mode between 0 and 1: list mode shows teacherList and the index bar, grouped
            // mode shows groupedList only.
            case R.id.image_qie:
                if(mode==0){
                    teacherList.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    groupedList.setVisibility(View.VISIBLE);
                    mode = 1;
                }else{
                    teacherList.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    groupedList.setVisibility(View.GONE);
                    mode = 0;
                }
                break;
        }
    }

    /**
     * Posts the selected options as the "choose_teacher_by_condition" command and opens the result
     * list on success.
     */
    private void submitFilter() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);

        JSONObject req = helper.buildCmdRequest("choose_teacher_by_condition");
        JSONObject cond = new JSONObject();

        // Each group becomes a key in cond whose value is an array of its selected options as
        // {title, value}. A group with none selected is left out; if only one option of a group is
        // ticked, its key maps to a one-element array.
        for(int i=0;i<screenings.size();i++){
            JSONArray values = new JSONArray();
            for(int j=0;j<screenings.get(i).getmList().size();j++){
                if(screenings.get(i).getmList().get(j).getIsSelect().equals("1")){
                    JSONObject object = new JSONObject();
                    try {
                        object.put("title",screenings.get(i).getmList().get(j).getName());
                        object.put("value",screenings.get(i).getmList().get(j).getType_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    values.put(object);
                }
            }
            if(values.length()>0){
                try {
                    cond.put(screenings.get(i).getKey(),values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The signature is computed over the request with the conditions attached, and the same
        // combination is sent as the body along with the current time.
        String sign = helper.computeSignature(helper.putCond(req,cond));
        Call<String> call = service.getResponse(helper.putCond(req,cond).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);

                    // Code "0" means success; any other code shows the server's msg as a toast.
                    if(json.getString("code").equals("0")){
                        List<Contact2> list = new ArrayList<>();
                        JSONArray teacherArray = JsonUtils.optJsonArray(json,"data");
                        // Each teacher is copied into a Contact2; industry_no goes into
                        // organization and user_id into title.
                        for(int i=0;i<teacherArray.length();i++){
                            JSONObject ob = teacherArray.getJSONObject(i);
                            Contact2 teacher = new Contact2();
                            teacher.setId(JsonUtils.optString(ob,"teacher_id"));
                            teacher.setName(JsonUtils.optString(ob,"teacher_name"));
                            teacher.setOrganization(JsonUtils.optString(ob,"industry_no"));
                            teacher.setTitle(JsonUtils.optString(ob,"user_id"));
                            teacher.setPhone(JsonUtils.optString(ob,"mobile_number"));
                            list.add(teacher);
                        }

                        // The results go to ScreeningAct as a Serializable list under "per", with
                        // type "1".
                        Intent intent = new Intent(context, ScreeningAct.class);
                        intent.putExtra("per", (Serializable)list);
                        intent.putExtra("ld",levelCode);
                        intent.putExtra("js",typeCode);
                        intent.putExtra("type","1");
                        context.startActivity(intent);

                        // The drawer is closed once the results screen has been started.
                        if(slidingMenu.isMenuShowing()){
                            slidingMenu.toggle();
                        }
                    }else{
                        Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Asks for the "teacher_info_filter" command and turns the reply into screenings, then reports
     * back through the handler.
     */
    private void loadScreeningConditions() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(app.getUrl().getApiUrl()+"/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        RequestHelper helper = new RequestHelper(app);

        JSONObject req = helper.buildCmdRequest("teacher_info_filter");
        JSONObject cond = helper.buildJson(new String[]{"use_place","info"});

        String sign = helper.computeSignature(helper.putCond(req,cond));
        Call<String> call = service.getResponse(helper.putCond(req,cond).toString(), helper.getCurrentTime(), sign);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);

                    if(json.getString("code").equals("0")){
                        JSONArray dataArray = JsonUtils.optJsonArray(json,"data");
                        // Each data entry becomes one group keyed by "key", and each of its values
                        // becomes an option that starts unselected.
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject ob = dataArray.getJSONObject(i);
                            Screening screening = new Screening();
                            screening.setType_name(JsonUtils.optString(ob,"group_name"));
                            screening.setKey(JsonUtils.optString(ob,"key"));

                            JSONArray ou = JsonUtils.optJsonArray(ob,"value");
                            List<Conditions> olist = new ArrayList<>();
                            for(int j=0;j<ou.length();j++){
                                JSONObject oj = ou.getJSONObject(j);
                                Conditions con = new Conditions();
                                con.setName(JsonUtils.optString(oj,"title"));
                                con.setType_id(JsonUtils.optString(oj,"value"));
                                con.setIsSelect("0");
                                olist.add(con);
                            }
                            screening.setmList(olist);
                            // New groups are appended to screenings; the list is not cleared
                            // first.
                            screenings.add(screening);
                        }

                        // what 2 makes the handler build the drawer adapter from screenings.
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }else{
                        // what 3 carries a text for a toast: the server msg here, and the
                        // exception or failure message below.
                        Message message = new Message();
                        message.what = 3;
                        message.obj = json.getString("msg");
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 3;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Runs on the thread that created the fragment and serves both network replies and option
     * toggles; it is also given to both adapters.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // obj has the form "group&&option" with two indexes into screenings; "1&&3" flips
                // the fourth option of the second group between "0" and "1".
                case 1:
                String[] arr = ((String)msg.obj).split("&&");
                if(screenings.get(Integer.parseInt(arr[0])).getmList().get(Integer.parseInt(arr[1])).getIsSelect().equals("0")){
                    screenings.get(Integer.parseInt(arr[0])).getmList().get(Integer.parseInt(arr[1])).setIsSelect("1");
                }else{
                    screenings.get(Integer.parseInt(arr[0])).getmList().get(Integer.parseInt(arr[1])).setIsSelect("0");
                }
                screeningAdapter.notifyDataSetChanged();
                break;

                // Builds the filter adapter only after the data has arrived, then expands every
                // group.
                case 2:
                    screeningAdapter = new ScreeningAdapter2(context,screenings,handler);
                    filterList.setAdapter(screeningAdapter);
                    for(int i = 0; i<screenings.size(); i++)
                    {
                        filterList.expandGroup(i);

                    }
                    break;

                // The toast is shown only while the fragment is attached to an activity.
                case 3:
                    String message = (String)msg.obj;
                    if(getActivity()!=null){
                        Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the floating letter window created in onCreateView.
        if (windowManager != null) {
            windowManager.removeViewImmediate(floatingLetter);
        }
    }

    /**
     * Compares only the first letters, so names with the same letter compare equal and, because
     * Collections.sort is stable, keep their earlier order.
     */
    private void sortTeachers(){
        Collections.sort(filteredTeachers, new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                return compareContacts((Contact2) left, (Contact2) right);
            }

            public int compareContacts(Contact2 left, Contact2 right) {
                // Names starting with the same letter compare equal. "@" goes first and "#" goes
                // last, so Zhao (Z) comes before 3li (#). An empty name is placed before a
                // non-empty one.
                if(!TextUtils.isEmpty(left.getName()) && !TextUtils.isEmpty(right.getName())){
                    if (getFirstLetter(left.getName()).equals(getFirstLetter(right.getName()))){
                        return 0;
                    }
                    if (!getFirstLetter(left.getName()).equals("@") && !getFirstLetter(right.getName()).equals("#")){
                        if (!getFirstLetter(left.getName()).equals("#") && !getFirstLetter(right.getName()).equals("@")) {
                            return getFirstLetter(left.getName()).compareTo(getFirstLetter(right.getName()));
                        }
                        return 1;
                    }
                    return -1;
                }else if(!TextUtils.isEmpty(left.getName())){
                    return 1;
                }else if(!TextUtils.isEmpty(right.getName())){
                    return -1;
                }else{
                    return 0;
                }
            }
        });
    }

    /**
     * Returns one upper-case letter: the first pinyin letter of a Chinese character, the letter
     * itself for Latin letters, and "#" for anything else.
     */
    public String getFirstLetter(String source) {
        String result = "#";
        if (TextUtils.isEmpty(source)) {
            return result;
        }
        else {
            int ch = source.charAt(0);
            // A null result means the character has no pinyin, as with ASCII; "li" then gives L,
            // and "7abc" stays "#".
            String[] pys = PinyinHelper.toHanyuPinyinStringArray((char) ch);
            if (pys == null) {
                ch = ch >= 'a' && ch <= 'z' ? (char) (ch + 'A' - 'a') : ch;
                result = ch >= 'A' && ch <= 'Z' ? String.valueOf((char) ch) : result;
            }
            else {
                // The pinyin string is lower case, so subtracting the case offset gives the
                // capital, as with 张 giving Z.
                result = String.valueOf((char) (pys[0].charAt(0) - ('a' - 'A')));
            }
        }
        return result;
    }

    /**
     * Returns teachers from the deduplicated list that match the keyword, in deduplicated order,
     * each at most once.
     */
    private List<Contact2> filterTeachers(String keyword) {
        List<Contact2> filtered = new ArrayList<>();

        // A keyword starting with a digit, '/' or '+' is treated as a number. Hyphens and spaces
        // are stripped, so "138-00" also matches "13800", and the raw keyword is tried as well.
        if(keyword.matches("^([0-9]|[/+]).*")){
            String stripped = keyword.replaceAll("\\-|\\s","");
            for(Contact2 teacher : removeDuplicates(teachers)){
                if(((teacher.getName()!=null && (teacher.getName().contains(stripped) || teacher.getName().contains(keyword))) ||
                        (teacher.getPhone()!=null && (teacher.getPhone().contains(stripped) || teacher.getPhone().contains(keyword)))) && !filtered.contains(teacher)) {
                    filtered.add(teacher);
                }
            }
        }else{
            // Other keywords are matched without regard to case against the name, the phone or the
            // first letter.
            for(Contact2 teacher : removeDuplicates(teachers)){
                if(teacher.getName()!=null && getFirstLetter(teacher.getName())!=null){
                    boolean nameMatches = teacher.getName()
                            .toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE));
                    boolean numberMatches = teacher.getPhone()!=null && teacher.getPhone()
                            .toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE));
                    // getFirstLetter gives a single character, so this only matches a one-letter
                    // keyword; "z" finds every name whose first letter is Z.
                    boolean firstLetterMatches = getFirstLetter(teacher.getName())
                            .toLowerCase(Locale.CHINESE).replace(" ","").contains(keyword.toLowerCase(Locale.CHINESE));
                    boolean containsLetter = getFirstLetter(teacher.getName())
                            .toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE));
                    if (nameMatches||firstLetterMatches||containsLetter||numberMatches) {
                        if(!filtered.contains(teacher)){
                            filtered.add(teacher);
                        }
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Built on a TreeSet that compares ids, so the first entry for each id is kept and the result
     * is in id order. Every id must be non-null because compareTo is called on it.
     */
    private static ArrayList<Contact2> removeDuplicates(List<Contact2> source){
        Set s = new TreeSet(new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                return compareById((Contact2) left, (Contact2) right);
            }

            public int compareById(Contact2 left, Contact2 right) {
                return left.getId().compareTo(right.getId());
            }
        });
        s.addAll(source);
        return new ArrayList(s);
    }
}
