/*
 * Lets the user pick a person, either from an alphabetical name list with a letter side bar or
 * from expandable groups, and then browse that person's attendance by month and day. Picking a
 * person builds a Monday-first month grid of day cells and caches it in retroactiveDates by
 * person, year and month. It then requests the chosen day's detail from the server with Retrofit.
 * The network callback, the list and grid listeners and the adapters all report back through the
 * shared handler, whose message 0 switches to the detail layout and dismisses the loading dialog.
 * currentYear and currentMonth hold the month on screen and are first set when a person is
 * selected, which month navigation relies on.
 */
package melrator.xzd.ihere.com.attendance.statistic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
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
import melrator.xzd.ihere.com.AddressBookTool.Contact2;
import melrator.xzd.ihere.com.AddressBookTool.Department;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Attendance;
import melrator.xzd.ihere.com.Bean.PersonalAttendance;
import melrator.xzd.ihere.com.Bean.TeacherAttendance;
import melrator.xzd.ihere.com.Bean.TeacherRetroactiveDate;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.View.MyGridView;
import melrator.xzd.ihere.com.View.SideBar;
import melrator.xzd.ihere.com.adapter.AddressBookExpandableAdapter;
import melrator.xzd.ihere.com.adapter.ContactListAdapter;
import melrator.xzd.ihere.com.adapter.PersonalAttendanceAdapter;
import melrator.xzd.ihere.com.adapter.TeacherRetroactiveAdapter;

/**
 * Holds all view references, the person lists and the month cache as plain fields. bindViews binds
 * the views during onCreateView, and takeGroups fills the lists, called either from the
 * constructor or in onCreate from the saved arguments.
 */
@SuppressLint("ValidFragment")
public class RetroactiveFragment extends Fragment implements OnClickListener{
	LinearLayout errLayout;LinearLayout dateErrLayout;LinearLayout personLayout;LinearLayout nameListLayout;
	LinearLayout teacherDetailLayout;TextView dateText;ImageView leftMonthButton;
	ImageView leftYearButton;TextView timeText;ImageView rightMonthButton;ImageView rightYearButton;
	TextView nextButton;LinearLayout personalLayout;TextView personalText;View personalTextView;EditText searchEdit;
	ImageView clearImage;TextView searchText;ListView nameListView;SideBar sideBar;private TextView letterPopup;
	LinearLayout typeLayout;TextView typeText;View typeTextView;ExpandableListView typeExList;AddressBookExpandableAdapter typeAdapter;
	MyGridView gridView;PersonalAttendanceAdapter gridAdapter;TeacherRetroactiveAdapter detailAdapter;
	ListView detailListView;ContactListAdapter nameAdapter;LocalBroadcastManager localBroadcastManager;LoadingDialog loadingDialog;
	/**
	 * allPersonnel is every member of every group, duplicates included. filteredPersonnel is what
	 * the name list adapter shows; bindViews and searchPersonnel replace or refill it.
	 */
	List<Contact2> allPersonnel = new ArrayList<Contact2>();List<Contact2> filteredPersonnel = new ArrayList<Contact2>();
	/**
	 * Being static, sectionLetters is one list shared by every instance of this fragment; it holds
	 * the sorted distinct initials given to the side bar.
	 */
	static List<String> sectionLetters = new ArrayList<String>();Contact2 selectedPersonnel;
	Context context;MyApplication app;List<Department> filteredGroups = new ArrayList<Department>();
	/**
	 * filteredGroups backs the group tab and may be a filtered deep copy, while originalGroups is
	 * the caller's list and is never filtered. retroactiveDates caches one built month grid per
	 * person, year and month, searched linearly by those three keys.
	 */
	List<Department> originalGroups = new ArrayList<Department>();List<TeacherRetroactiveDate> retroactiveDates = new ArrayList<TeacherRetroactiveDate>();
	/**
	 * dayAttendances holds the cells of the month on screen, and they are the same objects as in
	 * the cached entry, so setting a cell's selection or detail list also updates the cache.
	 * teacherAttendances is the detail list of the chosen day.
	 */
	List<PersonalAttendance> dayAttendances = new ArrayList<PersonalAttendance>();List<TeacherAttendance> teacherAttendances = new ArrayList<TeacherAttendance>();
	/**
	 * touchX/touchY follow the finger and downX/downY keep where it went down, for the swipe
	 * check. currentMonth is zero-based as in Calendar.MONTH ("0" is January) and is displayed
	 * plus one; tabIndex is 0 for the name tab and 1 for the group tab.
	 */
	float touchX;float touchY;float downX;float downY;String currentYear = "";String currentMonth = "";int tabIndex = 0;
	/**
	 * Kept so onDestroyView can remove the letter popup that bindViews added to the window.
	 */
	private WindowManager windowManager;
	/**
	 * Needed when the system re-creates the fragment; the lists are then filled in onCreate from
	 * the arguments.
	 */
	public RetroactiveFragment(){
	}
	/**
	 * Fills the lists at once and also stores a copy of the groups list in the arguments bundle,
	 * so a re-created instance built with the empty constructor can read it back in onCreate.
	 */
	public RetroactiveFragment(Context context, List<Department> groups){
		takeGroups(context, groups);
		Bundle args = new Bundle();
		args.putSerializable("groups", new ArrayList<Department>(groups));
		setArguments(args);
	}
	/**
	 * Keeps the caller's list itself as originalGroups, copies its group references into
	 * filteredGroups and gathers every group's members into allPersonnel. A person in two groups
	 * is added twice here and merged later by distinctByName. The application context must be a
	 * MyApplication, or the cast throws ClassCastException.
	 */
	private void takeGroups(Context context, List<Department> groups){
		originalGroups = groups;
		this.context = context;
		for(int i = 0;i < groups.size(); i++){
			filteredGroups.add(groups.get(i));
			allPersonnel.addAll(groups.get(i).getMembers());
		}
		app = (MyApplication) context.getApplicationContext();
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_retroactive, null);
        bindViews(rootView);
        // Must run after bindViews, which is where gridView is assigned.
        setupGridSwipe();
        return rootView;
    }
    /**
     * 补考勤表格滑动事件
     */
    @SuppressLint("ClickableViewAccessibility")
	private void setupGridSwipe() {
		// Records the down point and the latest point. On release, a horizontal move of more than
		// 200 pixels to the right goes to the previous month, and one to the left goes to the next
		// month, wrapping the year at January and December. Vertical movement is ignored.
		// Returning false lets the grid still receive the touch for item clicks and scrolling.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchX = event.getX();
						touchY = event.getY();
						downX = event.getX();
						downY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						touchX = event.getX();
						touchY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// Example: down at x=500 and up at x=750 gives +250, which is over 200, so
						// the previous month is shown. From month "0" this moves to month "11" of
						// the previous year.
						if (touchX - downX > 0 && Math.abs(touchX - downX) > 200) {
							if (currentMonth.equals("0")) {
								currentYear = "" + (Integer.parseInt(currentYear) - 1);
								currentMonth = "11";
								timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
							} else {
								currentMonth = currentMonth = "" + (Integer.parseInt(currentMonth) - 1);
								timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
							}
							// Reuses or rebuilds the grid for the new month. currentYear and
							// currentMonth must already hold numbers, which a person selection
							// sets.
							refreshCalendar();
						} else if (touchX - downX < 0 && Math.abs(touchX - downX) > 200) {
							if (currentMonth.equals("11")) {
								currentYear = "" + (Integer.parseInt(currentYear) + 1);
								currentMonth = "0";
								timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
							} else {
								currentMonth = "" + (Integer.parseInt(currentMonth) + 1);
								timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
							}
							refreshCalendar();
						}
						break;
				}
				return false;
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			// re-created by the system: take the rules back from the arguments
			takeGroups(getActivity(), (List<Department>) getArguments().getSerializable("groups"));
		}
		// Listens for the back action; the matching unregister is in onDestroy.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.intent.action.STATISTICALFRAGMENTBACK1");
		localBroadcastManager.registerReceiver(closeReceiver, myIntentFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(closeReceiver);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// bindViews adds the letter popup to the window manager on each onCreateView; it goes with the view.
		if (windowManager != null) {
			windowManager.removeViewImmediate(letterPopup);
		}
	}
	/**
	 * Looks up every view, wires its listeners and builds the name list, side bar, group list,
	 * grid and detail list. It runs on every onCreateView, so the lists it fills are rebuilt each
	 * time the view is re-created.
	 */
	private void bindViews(View rootView) {
		errLayout = (LinearLayout) rootView.findViewById(R.id.err_layout);
		dateErrLayout = (LinearLayout) rootView.findViewById(R.id.date_err_layout);
		personLayout = (LinearLayout) rootView.findViewById(R.id.person_layout);
		nameListLayout = (LinearLayout) rootView.findViewById(R.id.name_list_layout);
		teacherDetailLayout = (LinearLayout) rootView.findViewById(R.id.teacher_detail_layout);
		dateText = (TextView) rootView.findViewById(R.id.date_text);
		leftYearButton = (ImageView) rootView.findViewById(R.id.left_year);
		leftYearButton.setOnClickListener(this);
		leftMonthButton = (ImageView) rootView.findViewById(R.id.left_month);
		leftMonthButton.setOnClickListener(this);
		timeText = (TextView) rootView.findViewById(R.id.text_time);
		rightMonthButton = (ImageView) rootView.findViewById(R.id.right_month);
		rightMonthButton.setOnClickListener(this);
		rightYearButton = (ImageView) rootView.findViewById(R.id.right_year);
		rightYearButton.setOnClickListener(this);
		nextButton = (TextView) rootView.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		detailListView = (ListView) rootView.findViewById(R.id.list_dateil);
		personalText = (TextView) rootView.findViewById(R.id.personal_text);
		personalText.setOnClickListener(this);
		personalTextView = rootView.findViewById(R.id.personal_text_view);
		personalLayout = (LinearLayout) rootView.findViewById(R.id.personal_layout);
		searchEdit = (EditText) rootView.findViewById(R.id.edittext);
		clearImage = (ImageView)rootView.findViewById(R.id.clear_image);
		searchText = (TextView) rootView.findViewById(R.id.search_text);
		// Shows the clear icon and the search button only while the box holds text.
		searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (searchEdit.getText().toString().length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                    searchText.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                    searchText.setVisibility(View.GONE);
                }
            }
        });
		// Enter keys are consumed by enterKeyListener, which only hides the keyboard. Searching
		// runs on the IME search action or on a tap on searchText.
		searchEdit.setOnKeyListener(enterKeyListener);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView,
                                          int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPersonnel(searchEdit.getText().toString());
                }
                return false;
            }

        });
		clearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text does not search again, so the filtered list stays until the
				// next search.
				searchEdit.setText("");
                clearImage.setVisibility(View.GONE);
                searchText.setVisibility(View.GONE);
			}});
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchPersonnel(searchEdit.getText().toString());
			}
		});
		nameListView = (ListView) rootView.findViewById(R.id.list);
		sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
		// Runs only when there are people. It merges duplicates, sorts by initial, and collects
		// each distinct initial once through a HashSet before sorting the initials alphabetically.
		// For example, initials Z, L, L give ["L", "Z"], and "#" sorts first because '#' (35) is
		// below 'A' (65).
		if(allPersonnel.size() > 0) {
			filteredPersonnel = distinctByName(allPersonnel);
			sortByPinyin();
			for (int j = 0; j < filteredPersonnel.size(); j++) {
				sectionLetters.add(getPinyinInitial(filteredPersonnel.get(j).getName()));
			}
			HashSet<String> set = new HashSet<String>(sectionLetters);
			sectionLetters.clear();
			sectionLetters.addAll(set);
			Collections.sort(sectionLetters);
		}
		sideBar.setList(sectionLetters);
		// The popup that shows the touched letter is added as an application window that takes
		// neither touches nor focus, so it floats over the fragment without blocking input.
		letterPopup = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.list_position, null);
		letterPopup.setVisibility(View.INVISIBLE);
		letterPopup.setBackgroundColor(getResources().getColor(R.color.gray));
		windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(letterPopup, lp);
		sideBar.setTextView(letterPopup);
		sideBar.invalidate();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Asks the adapter for the first row of the touched letter, where -1 means none.
				// For "#" with no matching row, the list jumps to its top.
				int position = -1;
				if(s.length() > 0) {
					position = nameAdapter.getPositionForSection(s.charAt(0));
				}
				if (position != -1) {
					nameListView.setSelection(position - 1);
				} else if(s.contains("#")){
					nameListView.setSelection(0);
				}
			}
		});
		// The adapter gets filteredPersonnel as it is at this point. searchPersonnel either
		// changes that same list and notifies the adapter, or sets a new adapter when the list
		// object is replaced.
		nameAdapter = new ContactListAdapter(context, filteredPersonnel);
		nameListView.setAdapter(nameAdapter);
		nameListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Resets the shown month to the current month and remembers today. It then reuses
				// this person's cached grid for that month or builds a new one. Handler message 3
				// runs the same steps.
				selectedPersonnel = filteredPersonnel.get(position);
				Calendar calendar = Calendar.getInstance();
				currentYear = "" + calendar.get(Calendar.YEAR);
				currentMonth = "" + calendar.get(Calendar.MONTH);
				todayDay = calendar.get(Calendar.DAY_OF_MONTH);
				todayYear = "" + calendar.get(Calendar.YEAR);
				todayMonth = "" + calendar.get(Calendar.MONTH);
				int index = -1;
				for(int i = 0;i < retroactiveDates.size(); i++){
					if(retroactiveDates.get(i).getYear().equals(currentYear) && retroactiveDates.get(i).getMonth().equals(currentMonth)
							&& retroactiveDates.get(i).getSelectPersonnel().getId().equals(selectedPersonnel.getId())){
						index = i;
						break;
					}
				}
				if(index == -1){
					loadingDialog = new LoadingDialog(getActivity(), "");
					loadingDialog.show();
					TeacherRetroactiveDate retroactiveDate = new TeacherRetroactiveDate();
					retroactiveDate.setYear(currentYear);
					retroactiveDate.setMonth(currentMonth);
					retroactiveDate.setSelectPersonnel(selectedPersonnel);
					// This local list shadows the field, which is therefore reached through
					// RetroactiveFragment.this below.
					List<PersonalAttendance> dayAttendances = new ArrayList<PersonalAttendance>();
					int days = daysInMonth(currentYear, ""+(Integer.parseInt(currentMonth)+1));
					// firstDay is the Monday-based column (1 to 7) of the 1st; dayOfWeek gives 0
					// for Sunday, which becomes 7. lastDay is the same value for the last day of
					// the month.
					int firstDay = 7;
					if (dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), 1) == 0) {
						firstDay = 7;
					} else {
						firstDay = dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), 1);
					}
					int lastDay = 7;
					if (dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), days) != 0) {
						lastDay = dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), days);
					}
					// The cell count is (firstDay - 1) leading blanks + days + (7 - lastDay)
					// trailing blanks, always whole weeks. Example: a 30-day month starting on
					// Wednesday has firstDay 3 and ends on Thursday (lastDay 4), giving 2 + 30 + 3
					// = 35 cells. Cells j 1-2 and 33-35 are blank, and j 3-32 hold days 1-30.
					for (int j = 1, g = 0; g < firstDay - 1 + 7
							- lastDay + days; j++, g++) {
						// Blank cells get an empty date but keep the year and month.
						if (j < firstDay || j > firstDay - 1 + days) {
							PersonalAttendance attendance = new PersonalAttendance();
							attendance.setDate("");
							attendance.setmYear(currentYear);
							attendance.setmMonth(currentMonth);
							dayAttendances.add(attendance);
						} else if (j >= firstDay && j <= firstDay - 1 + days) {
							PersonalAttendance attendance = new PersonalAttendance();
							attendance.setDate(""+(j - firstDay + 1));
							attendance.setmYear(currentYear);
							attendance.setmMonth(currentMonth);
							// Today's cell starts selected, matching the detail that is loaded for
							// today.
							if(todayDay == (j - firstDay + 1)){
								attendance.setSelect(true);
							} else {
								attendance.setSelect(false);
							}
							dayAttendances.add(attendance);
						}
					}
					retroactiveDate.setmPersonalAttendanceDetails(dayAttendances);
					retroactiveDates.add(retroactiveDate);
					// Copies the cell references into the field, so later changes to the grid
					// cells reach the cached entry.
					RetroactiveFragment.this.dayAttendances.clear();
					RetroactiveFragment.this.dayAttendances.addAll(retroactiveDates.get(retroactiveDates.size() - 1).getmPersonalAttendanceDetails());
					gridAdapter = new PersonalAttendanceAdapter(context, RetroactiveFragment.this.dayAttendances);
					gridView.setAdapter(gridAdapter);
					// A fresh list is needed because loadDayDetail clears teacherAttendances and
					// attaches it to the matching cached cell. Reusing the old list would wipe
					// another day's cached detail.
					teacherAttendances = new ArrayList<TeacherAttendance>();
					// The date is year-month-day without zero padding, e.g. ending in "-3-7".
					// loadDayDetail compares cached cells against this same form.
					loadDayDetail(currentYear + "-" + (Integer.parseInt(currentMonth) + 1) + "-"+ todayDay);
				} else {
					dayAttendances.clear();
					dayAttendances.addAll(retroactiveDates.get(index).getmPersonalAttendanceDetails());
					gridAdapter = new PersonalAttendanceAdapter(context, dayAttendances);
					gridView.setAdapter(gridAdapter);
					// Takes the detail list an earlier load stored on today's cell; null means it
					// was never loaded, so it is requested.
					for(int i = 0; i < RetroactiveFragment.this.dayAttendances.size(); i++){
						if(RetroactiveFragment.this.dayAttendances.get(i).getDate().equals(""+todayDay)){
							teacherAttendances = RetroactiveFragment.this.dayAttendances.get(i).getmList();
						}
					}
					if(teacherAttendances != null){
						detailAdapter = new TeacherRetroactiveAdapter(context, teacherAttendances, handler);
						detailListView.setAdapter(detailAdapter);
						handler.sendEmptyMessage(0);
					} else {
						loadingDialog = new LoadingDialog(getActivity(), "");
						loadingDialog.show();
						teacherAttendances = new ArrayList<TeacherAttendance>();
						loadDayDetail(currentYear + "-" + (Integer.parseInt(currentMonth) + 1) + "-"+ todayDay);
					}
				}
				timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
				// The header shows the person, the date and the weekday from
				// DateUtils.getChineseWeekday.
				dateText.setText(filteredPersonnel.get(position).getName() + "" + currentYear + "" + (Integer.parseInt(currentMonth) + 1)
						+ "" + todayDay + "" + DateUtils.getChineseWeekday(currentYear+"-" + (Integer.parseInt(currentMonth) + 1)
						+ "-" + todayDay + ""));
			}
		});
		typeText = (TextView) rootView.findViewById(R.id.type_text);
		typeText.setOnClickListener(this);
		typeTextView = rootView.findViewById(R.id.type_text_view);
		typeLayout = (LinearLayout) rootView.findViewById(R.id.type_layout);
		typeExList = (ExpandableListView) rootView.findViewById(R.id.type_ex_list);
		typeAdapter = new AddressBookExpandableAdapter(context, filteredGroups, handler);
		typeExList.setAdapter(typeAdapter);
		for (int i = 0; i < filteredGroups.size(); i++) {
			typeExList.expandGroup(i);
		}
		// Consuming the group click keeps every group expanded, as set just above.
		typeExList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				return true;
			}
		});
		typeAdapter.notifyDataSetChanged();
		gridView = (MyGridView) rootView.findViewById(R.id.gridView1);
		gridAdapter = new PersonalAttendanceAdapter(context, dayAttendances);
		gridView.setAdapter(gridAdapter);
		// A white selector hides the default pressed highlight; the selection is tracked by each
		// cell's select flag instead.
		gridView.setSelector(new ColorDrawable(Color.WHITE));
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Marks only the tapped cell selected and takes its cached detail list. If there
				// is none, the detail is loaded for that cell's date.
				int size = dayAttendances.size();
				for (int i = 0; i < size; i++) {
					if (position == i) {
						selectedDayPos = position;
						dayAttendances.get(i).setSelect(true);
						teacherAttendances = dayAttendances.get(i).getmList();
					} else {
						dayAttendances.get(i).setSelect(false);
					}
				}
				gridAdapter.notifyDataSetChanged();
				if(teacherAttendances != null){
					detailAdapter = new TeacherRetroactiveAdapter(context, teacherAttendances, handler);
					detailListView.setAdapter(detailAdapter);
					handler.sendEmptyMessage(0);
				} else {
					loadingDialog = new LoadingDialog(getActivity(), "");
					loadingDialog.show();
					teacherAttendances = new ArrayList<TeacherAttendance>();
					loadDayDetail(currentYear + "-" + (Integer.parseInt(currentMonth) + 1) + "-"+ dayAttendances.get(position).getDate());
				}
				dateText.setText(selectedPersonnel.getName() + "" + currentYear + "" + (Integer.parseInt(currentMonth) + 1)
						+ "" + dayAttendances.get(position).getDate() + "" + DateUtils.getChineseWeekday(currentYear
						+ "-" + (Integer.parseInt(currentMonth) + 1) + "-" + dayAttendances.get(position).getDate() + ""));
			}
		});
        // At this point teacherAttendances is still the empty list from its field declaration.
        detailAdapter = new TeacherRetroactiveAdapter(context, teacherAttendances, handler);
        detailListView.setAdapter(detailAdapter);
		// With nobody to show, the error layout replaces both the name list and the name tab.
		if(filteredPersonnel.size() == 0){
			errLayout.setVisibility(View.VISIBLE);
			nameListLayout.setVisibility(View.GONE);
			personalLayout.setVisibility(View.GONE);
		} else {
			errLayout.setVisibility(View.GONE);
			nameListLayout.setVisibility(View.VISIBLE);
			personalLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Copies the list by writing it through Java serialization and reading it back, so the groups
	 * and members become new objects. Every object reachable from the list must be Serializable;
	 * otherwise NotSerializableException, an IOException, is thrown.
	 */
	public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		return (List<T>) in.readObject();
	}
	/**
	 * Filters whichever tab is visible. A non-empty name is matched case-sensitively as a
	 * substring of each trimmed member name. On the group tab, groups left empty are dropped; on
	 * the name tab, the same match is applied to allPersonnel. An empty name restores the full
	 * lists.
	 */
	private void searchPersonnel(String name){
		if(typeLayout.getVisibility() == View.VISIBLE){
			if(!TextUtils.isEmpty(name)) {
				filteredGroups.clear();
				try {
					// Works on a deep copy because members are removed below; removing them from
					// the originals would strip them from originalGroups for later searches. If
					// copying fails, filteredGroups stays the just-cleared list and no group is
					// shown.
					filteredGroups = deepCopy(originalGroups);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				for (int i = 0;i < filteredGroups.size();i++) {
					for (int j = 0; j < filteredGroups.get(i).getMembers().size(); j++) {
						 if (!filteredGroups.get(i).getMembers().get(j).getName().trim().contains(name) ) {
							// Stepping j back after a removal (and i for groups below) keeps the
							// element that shifted into the freed index from being skipped.
							filteredGroups.get(i).getMembers().remove(j);
							j--;
						}
					}
					if(filteredGroups.get(i).getMembers().size() == 0){
						filteredGroups.remove(i);
						i--;
					}
				}
				// deepCopy returned a new list object, so a new adapter is needed; the old adapter
				// still holds the previous list.
				typeAdapter = new AddressBookExpandableAdapter(context, filteredGroups, handler);
				typeExList.setAdapter(typeAdapter);
				for (int i = 0; i < filteredGroups.size(); i++) {
					typeExList.expandGroup(i);
				}
			} else {
				// Restores the original Department objects themselves, not copies.
				filteredGroups.clear();
				filteredGroups.addAll(originalGroups);
				typeAdapter = new AddressBookExpandableAdapter(context, filteredGroups, handler);
				typeExList.setAdapter(typeAdapter);
				for (int i = 0; i < filteredGroups.size(); i++) {
					typeExList.expandGroup(i);
				}
			}
		} else {
			if(!TextUtils.isEmpty(name)) {
				// Unlike the empty-name branch, these results keep duplicates and the order of
				// allPersonnel. The adapter is only notified because it holds this same list
				// object.
				filteredPersonnel.clear();
				for (Contact2 contact : allPersonnel) {
					if (contact.getName().trim().contains(name)) {
						filteredPersonnel.add(contact);
					}
				}
				sectionLetters.clear();
				for (int j = 0; j < filteredPersonnel.size(); j++) {
					sectionLetters.add(getPinyinInitial(filteredPersonnel.get(j).getName()));
				}
				HashSet<String> set = new HashSet<String>(sectionLetters);
				sectionLetters.clear();
				sectionLetters.addAll(set);
				Collections.sort(sectionLetters);
				sideBar.invalidate();
				nameAdapter.notifyDataSetChanged();
			} else {
				filteredPersonnel.clear();
				// distinctByName returns a new list, so a new adapter is set below.
				filteredPersonnel = distinctByName(allPersonnel);
				sortByPinyin();
				for (int j = 0; j < filteredPersonnel.size(); j++) {
					sectionLetters.add(getPinyinInitial(filteredPersonnel.get(j).getName()));
				}
				HashSet<String> set = new HashSet<String>(sectionLetters);
				sectionLetters.clear();
				sectionLetters.addAll(set);
				Collections.sort(sectionLetters);
				sideBar.invalidate();
				nameAdapter = new ContactListAdapter(context, filteredPersonnel);
				nameListView.setAdapter(nameAdapter);
			}
		}
	}
	/**
	 * Sends the "get_teacher_attend_statistic_detail" command for the selected person and one
	 * date, signed through RequestHelper. On reply it fills teacherAttendances and stores that
	 * list on the matching cached cells. Each call builds its own Retrofit service on the
	 * application's API URL with the scalars converter, so the body arrives as a raw String.
	 */
	private void loadDayDetail(String date) {
		ApiService apiService = new Retrofit.Builder()
				.baseUrl(app.getUrl().getApiUrl() + "/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.build()
				.create(ApiService.class);
		RequestHelper requestHelper = new RequestHelper(app);
		JSONObject cmd = requestHelper.buildCmdRequest("get_teacher_attend_statistic_detail");
		// The contact's getTitle value is what is sent as user_id.
		JSONObject data = requestHelper.buildJson("user_id", selectedPersonnel.getTitle(), "date", date);
		// The signature is computed over the same cmd and data that are sent in the call below.
		String signStr = requestHelper.computeSignature(requestHelper.putCond(cmd, data));
		apiService.getResponse(requestHelper.putCond(cmd, data).toString(), requestHelper.getCurrentTime(), signStr).enqueue(new Callback<String>() {
			@SuppressLint("")
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String body = response.body();
					JSONObject jObject = new JSONObject(body);
					String code = JsonUtils.optString(jObject, "code");
					// Only code "0" counts as success; any other code skips parsing but still
					// sends message 0.
					if(code.equals("0")){
						teacherAttendances.clear();
						JsonUtils.optString(jObject, "rule_id");
						JSONArray jsons = JsonUtils.optJsonArray(jObject, "list");
						// Each item of "list" becomes one TeacherAttendance with its date and rule
						// name, and each item of its "child" array becomes one Attendance.
						for (int i = 0; i < jsons.length(); i++) {
							JSONObject jsonObject = jsons.getJSONObject(i);
							TeacherAttendance teacherAttendance = new TeacherAttendance();
							teacherAttendance.setDate(JsonUtils.optString(jsonObject, "date"));
							teacherAttendance.setRule_name(JsonUtils.optString(jsonObject, "rule_name"));
							List<Attendance> attendances = new ArrayList<Attendance>();
							JSONArray jsons1 = JsonUtils.optJsonArray(jsonObject, "child");
							for (int j = 0; j < jsons1.length(); j++) {
								JSONObject jsonObject1 = jsons1.getJSONObject(j);
								Attendance attendance = new Attendance();
								attendance.setRule_id(JsonUtils.optString(jsonObject1, "rule_id"));
								attendance.setRule_name(JsonUtils.optString(jsonObject1, "rule_name"));
								attendance.setRule_period_detail_id(JsonUtils.optString(jsonObject1, "rule_period_detail_id"));
								attendance.setReal_name(JsonUtils.optString(jsonObject1, "real_name"));
								attendance.setUser_id(JsonUtils.optString(jsonObject1, "user_id"));
								attendance.setAttendance_date(JsonUtils.optString(jsonObject1, "attendance_date"));
								attendance.setAnother_name(JsonUtils.optString(jsonObject1, "another_name"));
								attendance.setBegin_time(JsonUtils.optString(jsonObject1, "begin_time"));
								attendance.setEnd_time(JsonUtils.optString(jsonObject1, "end_time"));
								attendance.setSplit(JsonUtils.optString(jsonObject1, "split"));
								attendance.setText(JsonUtils.optString(jsonObject1, "text"));
								attendance.setText_color(JsonUtils.optString(jsonObject1, "text_color"));
								attendance.setText_status(JsonUtils.optString(jsonObject1, "text_status"));
								attendances.add(attendance);
							}
							teacherAttendance.setmList(attendances);
							teacherAttendances.add(teacherAttendance);
						}
						// Attaches the parsed list to every cached cell of the selected person
						// whose year, one-based month and day, joined with "-", equal the
						// requested date. For example, a cell with mMonth "2" and date "7" matches
						// a date ending in "-3-7". Blank cells have an empty date, so they never
						// match a full date.
						for(int i = 0;i < retroactiveDates.size();i++){
							for(int j = 0;j < retroactiveDates.get(i).getmPersonalAttendanceDetails().size(); j++){
								if(retroactiveDates.get(i).getSelectPersonnel().getId().equals(selectedPersonnel.getId())&&retroactiveDates.get(i).getmPersonalAttendanceDetails().get(j).getDate()!=null&&
										(retroactiveDates.get(i).getmPersonalAttendanceDetails().get(j).getmYear()+"-"+
												(Integer.parseInt(retroactiveDates.get(i).getmPersonalAttendanceDetails().get(j).getmMonth())+1)+"-"+
												retroactiveDates.get(i).getmPersonalAttendanceDetails().get(j).getDate()).equals(date)){
									retroactiveDates.get(i).getmPersonalAttendanceDetails().get(j).setmList(teacherAttendances);
								}
							}
						}
					}
					// Message 0 is sent on success, after any parse error and on network failure,
					// so the detail layout is shown and the loading dialog dismissed in every
					// case.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		});
	}
	/**
	 * Returns the weekday of the given date, 0 for Sunday through 6 for Saturday, as
	 * Calendar.DAY_OF_WEEK (1 to 7) minus one. The month is one-based, so "3" means March.
	 */
	public static int dayOfWeek(String year, String month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
	/**
	 * Sets the 1st of the one-based month and rolls the day back by one. Roll wraps to the month's
	 * last day without changing the month, so month "2" of a leap year gives 29.
	 */
	public static int daysInMonth(String year, String month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		int daysInMonth = calendar.get(Calendar.DAY_OF_MONTH);
		return daysInMonth;
	}
    /**
     * On the back action, returns to the name list when that list is hidden and there are people
     * to show. Otherwise it passes the action on as an "android.intent.action.ACTBACK" local
     * broadcast.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(nameListLayout.getVisibility() == View.GONE && filteredPersonnel.size() > 0){
				errLayout.setVisibility(View.GONE);
				nameListLayout.setVisibility(View.VISIBLE);
				teacherDetailLayout.setVisibility(View.GONE);
			} else {
				Intent intent1 = new Intent("android.intent.action.ACTBACK");
				LocalBroadcastManager.getInstance(RetroactiveFragment.this.context).sendBroadcast(intent1);
			}
		}
	};
	/**
	 * Puts the contacts into a TreeSet ordered by name and then by title. Contacts equal in both
	 * collapse into one, and the result comes out sorted by name. A null name or title makes
	 * compareTo throw.
	 */
	private static ArrayList<Contact2> distinctByName(List<Contact2> contacts) {
		Set<Contact2> personSet = new TreeSet<Contact2>(new Comparator<Contact2>() {
			@Override
			public int compare(Contact2 p1, Contact2 p2) {
				int byName = p1.getName().compareTo(p2.getName());// 按名字排序
				return byName != 0 ? byName : p1.getTitle().compareTo(p2.getTitle());
			}
		});
		personSet.addAll(contacts);
		return new ArrayList<Contact2>(personSet);
	}
	/**
	 * Sorts filteredPersonnel in place by the initial from getPinyinInitial and places contacts
	 * whose initial is "#" after lettered ones. Because Collections.sort is stable, contacts with
	 * the same letter keep their order from distinctByName.
	 */
	private void sortByPinyin(){
		Collections.sort(filteredPersonnel, new Comparator<Contact2>() {
			@Override
			public int compare(Contact2 p1, Contact2 p2) {
				if(getPinyinInitial(p1.getName()).equals("@") || getPinyinInitial(p2.getName()).equals("#")){
					return -1;
				} else if(getPinyinInitial(p1.getName()).equals("#") || getPinyinInitial(p2.getName()).equals("@")){
					return 1;
				} else {
					return getPinyinInitial(p1.getName()).compareTo(getPinyinInitial(p2.getName()));
				}
			}
		});
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					detailAdapter = new TeacherRetroactiveAdapter(context, teacherAttendances, handler);
					detailListView.setAdapter(detailAdapter);
					// Showing the detail hides the name list and the error layout. dateErrLayout
					// replaces the person detail when the day has no entries.
					teacherDetailLayout.setVisibility(View.VISIBLE);
					errLayout.setVisibility(View.GONE);
					nameListLayout.setVisibility(View.GONE);
					if(teacherAttendances.size() > 0){
						dateErrLayout.setVisibility(View.GONE);
						personLayout.setVisibility(View.VISIBLE);
					} else {
						dateErrLayout.setVisibility(View.VISIBLE);
						personLayout.setVisibility(View.GONE);
					}
					// Dismisses only a dialog that is still showing, since message 0 also comes
					// from paths that never opened one.
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					break;
				case 1: //表格
					gridAdapter.notifyDataSetChanged();
					break;
				case 2:
					// obj must hold a List of TeacherAttendance. It is stored on every selected
					// cell, and those cells are also the cached ones, so the change survives month
					// switches.
					teacherAttendances = (List<TeacherAttendance>) msg.obj;
					detailAdapter = new TeacherRetroactiveAdapter(context, teacherAttendances, handler);
					detailListView.setAdapter(detailAdapter);
					for(int i = 0; i < dayAttendances.size();i++){
						if(dayAttendances.get(i).isSelect()){
							dayAttendances.get(i).setmList(teacherAttendances);
						}
					}
					break;
				case 3:
					// obj must be a Contact2; the steps below mirror the name list's item click.
					selectedPersonnel = (Contact2)msg.obj;
					Calendar calendar = Calendar.getInstance();
					currentYear = "" + calendar.get(Calendar.YEAR);
					currentMonth = "" + calendar.get(Calendar.MONTH);
					todayDay = calendar.get(Calendar.DAY_OF_MONTH);
					todayYear = "" + calendar.get(Calendar.YEAR);
					todayMonth = "" + calendar.get(Calendar.MONTH);
					int index = -1;
					for(int i = 0;i < retroactiveDates.size(); i++){
						if(retroactiveDates.get(i).getYear().equals(currentYear) && retroactiveDates.get(i).getMonth().equals(currentMonth)
								&& retroactiveDates.get(i).getSelectPersonnel().getId().equals(selectedPersonnel.getId())){
							index = i;
							break;
						}
					}
					if(index == -1){
						loadingDialog = new LoadingDialog(getActivity(), "");
						loadingDialog.show();
						TeacherRetroactiveDate retroactiveDate = new TeacherRetroactiveDate();
						retroactiveDate.setYear(currentYear);
						retroactiveDate.setMonth(currentMonth);
						retroactiveDate.setSelectPersonnel(selectedPersonnel);
						List<PersonalAttendance> dayAttendances = new ArrayList<PersonalAttendance>();
						int days = daysInMonth(currentYear, ""+(Integer.parseInt(currentMonth)+1));
						int firstDay = 7;
						if (dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), 1) == 0) {
							firstDay = 7;
						} else {
							firstDay = dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), 1);
						}
						int lastDay = 7;
						if (dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), days) != 0) {
							lastDay = dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), days);
						}
						for (int j = 1, g = 0; g < firstDay - 1 + 7
								- lastDay + days; j++, g++) {
							if (j < firstDay || j > firstDay - 1 + days) {
								PersonalAttendance attendance = new PersonalAttendance();
								attendance.setDate("");
								attendance.setmYear(currentYear);
								attendance.setmMonth(currentMonth);
								dayAttendances.add(attendance);
							} else if (j >= firstDay && j <= firstDay - 1 + days) {
								PersonalAttendance attendance = new PersonalAttendance();
								attendance.setDate(""+(j - firstDay + 1));
								attendance.setmYear(currentYear);
								attendance.setmMonth(currentMonth);
								if(todayDay == (j - firstDay + 1)){
									attendance.setSelect(true);
								} else {
									attendance.setSelect(false);
								}
								dayAttendances.add(attendance);
							}
						}
						retroactiveDate.setmPersonalAttendanceDetails(dayAttendances);
						retroactiveDates.add(retroactiveDate);
						RetroactiveFragment.this.dayAttendances.clear();
						RetroactiveFragment.this.dayAttendances.addAll(retroactiveDates.get(retroactiveDates.size() - 1).getmPersonalAttendanceDetails());
						gridAdapter = new PersonalAttendanceAdapter(context, RetroactiveFragment.this.dayAttendances);
						gridView.setAdapter(gridAdapter);
						teacherAttendances = new ArrayList<TeacherAttendance>();
						loadDayDetail(currentYear + "-" + (Integer.parseInt(currentMonth) + 1) + "-"+ todayDay);
					} else {
						dayAttendances.clear();
						dayAttendances.addAll(retroactiveDates.get(index).getmPersonalAttendanceDetails());
						gridAdapter = new PersonalAttendanceAdapter(context, dayAttendances);
						gridView.setAdapter(gridAdapter);
						for(int i = 0; i < RetroactiveFragment.this.dayAttendances.size(); i++){
							if(RetroactiveFragment.this.dayAttendances.get(i).getDate().equals(""+todayDay)){
								teacherAttendances = RetroactiveFragment.this.dayAttendances.get(i).getmList();
							}
						}
						if(teacherAttendances != null){
							detailAdapter = new TeacherRetroactiveAdapter(context, teacherAttendances, handler);
							detailListView.setAdapter(detailAdapter);
							handler.sendEmptyMessage(0);
						} else {
							loadingDialog = new LoadingDialog(getActivity(), "");
							loadingDialog.show();
							teacherAttendances = new ArrayList<TeacherAttendance>();
							loadDayDetail(currentYear + "-" + (Integer.parseInt(currentMonth) + 1) + "-"+ todayDay);
						}
					}
					timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
					dateText.setText(selectedPersonnel.getName() + "" + currentYear + "" + (Integer.parseInt(currentMonth) + 1)
							+ "" + todayDay + "" + DateUtils.getChineseWeekday(currentYear+"-" + (Integer.parseInt(currentMonth) + 1)
							+ "-" + todayDay + ""));
					break;
			}
		}
	};
	/**
	 * todayDay is -1 and the today strings are empty until a person is selected. refreshCalendar
	 * compares against them to decide whether today's cell is marked.
	 */
	int todayDay = -1;String todayYear = "";String todayMonth = "";
	/**
	 * Position of the last tapped grid cell.
	 */
	int selectedDayPos = -1;
	/**
	 * Consumes Enter on both press and release and hides the keyboard when the input method is
	 * active. Returning true keeps the key from reaching the text box.
	 */
	private OnKeyListener enterKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()){
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				return true;
			}
			return false;
		}
	};
	/**
	 * Month arrows step currentMonth with year wrap, the same way as the grid swipe, while year
	 * arrows change only the year; each then calls refreshCalendar. "next" returns to the name
	 * list, and each tab switches only when it is not already active.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_month:
				if (currentMonth.equals("0")) {
					currentYear = "" + (Integer.parseInt(currentYear) - 1);
					currentMonth = "11";
					timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
				} else {
					currentMonth = currentMonth = "" + (Integer.parseInt(currentMonth) - 1);
					timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
				}
				refreshCalendar();
				break;
			case R.id.left_year:
				currentYear = "" + (Integer.parseInt(currentYear) - 1);
				timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
				refreshCalendar();
				break;
			case R.id.right_month:
				if (currentMonth.equals("11")) {
					currentYear = "" + (Integer.parseInt(currentYear) + 1);
					currentMonth = "0";
					timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
				} else {
					currentMonth = "" + (Integer.parseInt(currentMonth) + 1);
					timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
				}
				refreshCalendar();
				break;
			case R.id.right_year:
				currentYear = "" + (Integer.parseInt(currentYear) + 1);
				timeText.setText(currentYear + "" + (Integer.parseInt(currentMonth) + 1) + "");
				refreshCalendar();
				break;
			case R.id.next:
				errLayout.setVisibility(View.GONE);
				nameListLayout.setVisibility(View.VISIBLE);
				teacherDetailLayout.setVisibility(View.GONE);
				break;
			case R.id.personal_text:
				if(tabIndex != 0){
					tabIndex = 0;
					personalTextView.setBackgroundResource(R.color.orangea);
					typeTextView.setBackgroundResource(R.color.white);
					typeLayout.setVisibility(View.GONE);
					personalLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.type_text:
				if(tabIndex != 1){
					tabIndex = 1;
					personalTextView.setBackgroundResource(R.color.white);
					typeTextView.setBackgroundResource(R.color.orangea);
					typeLayout.setVisibility(View.VISIBLE);
					personalLayout.setVisibility(View.GONE);
				}
				break;
		}
	}
	/**
	 * Shows currentYear/currentMonth for the selected person, which must be set. It reuses the
	 * cached grid when there is one; otherwise it builds one with the same layout as a person
	 * selection and sends message 0. Unlike a selection, it loads no day detail, so the detail
	 * list keeps what it held.
	 */
	public void refreshCalendar() {
		int index = -1;
		for(int i = 0;i < retroactiveDates.size(); i++){
			if(retroactiveDates.get(i).getYear().equals(currentYear) && retroactiveDates.get(i).getMonth().equals(currentMonth)
					&& retroactiveDates.get(i).getSelectPersonnel().getId().equals(selectedPersonnel.getId())){
				index = i;
				break;
			}
		}
		if(index == -1){
			loadingDialog = new LoadingDialog(getActivity(), "");
			loadingDialog.show();
			TeacherRetroactiveDate retroactiveDate = new TeacherRetroactiveDate();
			retroactiveDate.setYear(currentYear);
			retroactiveDate.setMonth(currentMonth);
			retroactiveDate.setSelectPersonnel(selectedPersonnel);
			List<PersonalAttendance> dayAttendances = new ArrayList<PersonalAttendance>();
			int days = daysInMonth(currentYear, ""+(Integer.parseInt(currentMonth)+1));
			int firstDay = 7;
			if (dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), 1) == 0) {
				firstDay = 7;
			} else {
				firstDay = dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), 1);
			}
			int lastDay = 7;
			if (dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), days) != 0) {
				lastDay = dayOfWeek(currentYear, ""+(Integer.parseInt(currentMonth)+1), days);
			}
			for (int i = 1, g = 0; g < firstDay - 1 + 7
					- lastDay + days; i++, g++) {
				if (i< firstDay || i > firstDay - 1 + days) {
					PersonalAttendance attendance = new PersonalAttendance();
					attendance.setDate("");
					attendance.setmYear(currentYear);
					attendance.setmMonth(currentMonth);
					dayAttendances.add(attendance);
				} else if (i >= firstDay && i <= firstDay - 1 + days) {
					PersonalAttendance attendance = new PersonalAttendance();
					attendance.setDate(""+(i - firstDay + 1));
					attendance.setmYear(currentYear);
					attendance.setmMonth(currentMonth);
					// Only when the shown month is today's month does today's cell get selected;
					// cells of other months get no setSelect call here.
					if(currentYear.equals(todayYear) && currentMonth.equals(todayMonth)){
						if(todayDay == (i - firstDay + 1)){
							attendance.setSelect(true);
						} else {
							attendance.setSelect(false);
						}
					}
					dayAttendances.add(attendance);
				}
			}
			retroactiveDate.setmPersonalAttendanceDetails(dayAttendances);
			retroactiveDates.add(retroactiveDate);
			this.dayAttendances.clear();
			this.dayAttendances.addAll(retroactiveDates.get(retroactiveDates.size() - 1).getmPersonalAttendanceDetails());
			gridAdapter = new PersonalAttendanceAdapter(context, this.dayAttendances);
			gridView.setAdapter(gridAdapter);
			// Message 0 refreshes the detail view and closes the loading dialog opened above.
			handler.sendEmptyMessage(0);
		} else {
			// A cached month is shown without message 0, so no loading dialog opens and the detail
			// area stays as it was.
			dayAttendances.clear();
			dayAttendances.addAll(retroactiveDates.get(index).getmPersonalAttendanceDetails());
			gridAdapter = new PersonalAttendanceAdapter(context, dayAttendances);
			gridView.setAdapter(gridAdapter);
		}
	}
	/**
	 * Returns the uppercase initial of the name's first character: for a Chinese character, the
	 * first letter of its first pinyin reading; for an ASCII letter, that letter in uppercase; for
	 * anything else, "#". The name must not be empty, because charAt(0) throws on an empty string.
	 */
	public String getPinyinInitial(String input){
		String pinyins = "";
		char firstChar = input.charAt(0);
		int ascii = firstChar;
		String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray((char) ascii);
		// PinyinHelper returns null for characters that are not Chinese. Codes 97 to 122 are 'a'
		// to 'z', which minus 32 become 'A' to 'Z' (65 to 90).
		if(pinyinArray == null){
			if(ascii >= 97 && ascii <= 122){
				ascii -= 32;
				firstChar=(char)ascii;
			}
			if(ascii >= 65 && ascii <= 90){
				pinyins = String.valueOf((char)ascii);
			}  else {
				pinyins = "#";
			}
		} else {
			// Pinyin readings are lowercase, so subtracting 32 gives the uppercase letter; a
			// reading starting with 'z' gives 'Z'.
			pinyins = String.valueOf((char)(pinyinArray[0].charAt(0)-32));
		}
		return pinyins;
	}
}
