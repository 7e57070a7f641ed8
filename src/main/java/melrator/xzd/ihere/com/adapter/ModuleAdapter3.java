/*
 * Shows function modules as an icon with a name. A tap launches the module, and a long press opens
 * a popup to delete it, read its introduction or open a user web page. Modules of type "h5" load
 * their logo from a URL and open in a web view. Other modules use a drawable and launch by intent
 * action, with extras chosen by id; id 50 first asks the server and picks its target screen from
 * the answer. The popup positions its arrows after layout through `positionArrows`. Deleting
 * removes a database row and sends a broadcast, so the list itself is rebuilt elsewhere.
 */
package melrator.xzd.ihere.com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import melrator.xzd.ihere.com.Activity.IntroduceAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.TeachersAttendance.CheckWorkAttendanceDetailsAct;
import melrator.xzd.ihere.com.Activity.WebViewAct;
import melrator.xzd.ihere.com.Activity.WebviewActivity;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.AdaptionSizeTextView;
import melrator.xzd.ihere.com.Utils.ImageUtils;
import melrator.xzd.ihere.com.Utils.RequestHelper;
import melrator.xzd.ihere.com.Utils.SharedPrefsUtil;
import melrator.xzd.ihere.com.Utils.api.ApiService;
import melrator.xzd.ihere.com.database.DatabaseManager;

public class ModuleAdapter3 extends BaseAdapter {

	public boolean enabled = false;

	// 上下文对象实例
	private Context context;
	private List<Mouble> modules;
	private Handler handler;
	/**
	 * Holds the popup from the most recent long press.
	 */
	private PopupWindow popupWindow;
	/**
	 * Taps are ignored while this is false. Within this class, only the popup's delete option
	 * writes it, and it sets true.
	 */
	private boolean clickable = true;
	/**
	 * Supplies the API URL, school, user and image display options used throughout.
	 */
	MyApplication app;

	public ModuleAdapter3(Context context, List<Mouble> modules, Handler handler, boolean enabled) {
		this.context = context;
		this.modules = modules;
		this.handler = handler;
		this.enabled = enabled;
		// This cast requires the application object to be a `MyApplication`; otherwise
		// construction throws `ClassCastException`.
		app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 列表展示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Mouble mouble = modules.get(position);

		// Both branches inflate the same layout and bind the same three views. The holder is
		// stored in the tag so that recycled rows skip `findViewById`.
		if (convertView == null) {
			if (mouble.getModule_type().equals("h5")) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layoutm, null);

				holder.nameText = (AdaptionSizeTextView) convertView.findViewById(R.id.dhrxmTV);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.unreadBadge = (TextView) convertView.findViewById(R.id.unread_msg_number);
				convertView.setTag(holder);
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layoutm, null);

				holder.nameText = (AdaptionSizeTextView) convertView.findViewById(R.id.dhrxmTV);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.unreadBadge = (TextView) convertView.findViewById(R.id.unread_msg_number);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameText.setText(mouble.getModule_name());
		// The icon's tag carries the module bound to it on this pass.
		holder.icon.setTag(mouble);
		if (mouble.getModule_type().equals("h5")) {
			// Logos of h5 modules are fetched asynchronously from their URL using the
			// application's display options, so the icon fills in after the row is shown.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			ImageLoader.getInstance().displayImage(mouble.getModule_logo(), holder.icon, app.imageOptions);
		} else {
			// Non-h5 modules already hold their image as a drawable in the bean.
			holder.icon.setImageDrawable(mouble.getPicture());
		}
		// Listeners are attached again on every bind, so a recycled icon always acts on the module
		// at this position. Returning true consumes the long press, so the click handler does not
		// also run when the press is released.
		holder.icon.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The new popup replaces the stored reference. Any earlier popup is not dismissed
				// here.
				popupWindow = showPopupMenu(holder.icon, mouble);
				return true;
			}

		});

		holder.icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If `clickable` is false, the tap does nothing at all.
				if (!clickable) {
					return;
				} else {
					// Only modules with status 1 and function type id "0" react to a tap. For
					// example, a module with status 2 or function type id "1" ignores taps.
					if (mouble.getStatus() == 1 && mouble.getFunction_type_id().equals("0")) {
						if (mouble.getModule_type().equals("h5")) {
							// h5 modules open `WebViewAct` with url type "2", the module URL and
							// the module name.
							Intent intent = new Intent(context, WebViewAct.class);
							intent.putExtra("urltype", "2");
							intent.putExtra("appurl", mouble.getModule_url());
							intent.putExtra("appmodulename", mouble.getModule_name());
							context.startActivity(intent);
						} else {
							if (mouble.getStatus() == 2) {
							} else if (mouble.getId() == 9)
							{
								// Every non-h5 branch launches by the module's own action string,
								// so that action must resolve to an activity or `startActivity`
								// throws.
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("type", "2");
								intent.putExtra("flag", "2");
								context.startActivity(intent);
							} else if (mouble.getId() == 50)//人事考勤
							{
								// A one-element array lets the anonymous callback write the result
								// while the local reference stays effectively final.
								int result[] = new int[1];
								final ApiService apiService;
								// A Retrofit instance is built on every tap. The base URL is the
								// app's API URL plus "/", and the scalars converter delivers the
								// body as a raw String.
								Retrofit retrofit = new Retrofit.Builder().baseUrl(app.getUrl().getApiUrl() + "/")
										.addConverterFactory(ScalarsConverterFactory.create()).build();
								apiService = retrofit.create(ApiService.class);
								RequestHelper helper = new RequestHelper(app);
								List<String> key = new ArrayList<String>();
								key.add("function_type_id");
								key.add("user_id");
								// The request is a getData command on get_user_function, with
								// conditions on user_id and function_id and row fields named by
								// `key`.
								JSONObject json = helper.buildTableCmdRequest("getData", "get_user_function", "m");
								JSONObject json1 = helper.buildJson("user_id", app.getUserInfo().getUserName(),
										"function_id", String.valueOf("18000151"));
								String timestamp = helper.getCurrentTime();
								// The signature covers the timestamp and the request JSON. The
								// body sent below is built by the same helper calls, so any change
								// to one must be made to the other.
								String signature = helper
										.computeSignatureAt(timestamp, helper.putRowData(helper.putCond(json, json1), key));
								apiService
										.getResponse(helper.putRowData(helper.putCond(json, json1), key).toString(), timestamp,
												signature)
										.enqueue(new Callback<String>() {
											@Override
											public void onResponse(Call<String> call, Response<String> response) {
												// A body of digits only is parsed directly; for
												// example, "1" gives 1. Otherwise the body is read
												// as JSON: code 0 with records above 0 gives 1, code
												// 0 with records 0 or below gives 0, and any other
												// code gives -1.
												try {
													String data = response.body();
													if (TextUtils.isDigitsOnly(data)) {
														result[0] = Integer.parseInt(data);
													} else if (data != "") {
														JSONObject jsonObject = new JSONObject(data);
														int errorCode = jsonObject.getInt("code");
														// Reading results.record_count throws if that object
														// is missing, which sends the outcome to -1 through
														// the catch.
														int recdcout = jsonObject.getJSONObject("results").getInt("record_count");
														if (errorCode == 0) {
															if (jsonObject.getInt("records") == 0) {
																result[0] = 0;
															} else if (jsonObject.getInt("records") > 0) {
																result[0] = 1;
															} else {
																result[0] = 0;
															}
														} else {
															result[0] = -1;
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
													// Any parse failure, including a null body, yields
													// -1.
													result[0] = -1;
												}
												// Only a result of 1 opens the module's own action.
												// Results 0 and -1 both open the attendance details
												// screen with flag "1".
												if (result[0] == 1) {
													Intent intent = new Intent();
													intent.setAction(mouble.getAction());
													context.startActivity(intent);
												} else {
													Intent intent = new Intent(context, CheckWorkAttendanceDetailsAct.class);
													intent.putExtra("flag", "1");
													context.startActivity(intent);
												}
											}

											@Override
											public void onFailure(Call<String> call, Throwable t) {
												t.printStackTrace();
												Intent intent = new Intent(context, CheckWorkAttendanceDetailsAct.class);
												intent.putExtra("flag", "1");
												context.startActivity(intent);
											}
										});
							} else if (mouble.getId() == 46)//班主任工具箱
							{
								// Ids 46 and 35 send their marker under the "type" extra. The
								// later ids 43, 44, 13, 15, 16, 31, 26 and 47 use "tag" instead,
								// so the receiving screens read different keys.
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("type", "bzrgjx");
								context.startActivity(intent);
							} else if (mouble.getId() == 35)//互动评台
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("type", "hdpt");
								context.startActivity(intent);
							} else if (mouble.getId() == 40)
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								context.startActivity(intent);
							} else if (mouble.getId() == 45)
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								// The class id and class name come from preferences keyed by
								// school id, teacher id and a suffix. For example, school "S1" and
								// teacher "T2" give the key "S1T2classid". An empty string is
								// passed when nothing is stored.
								intent.putExtra("class_id",
										SharedPrefsUtil.getPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classid", "")
												.toString());
								intent.putExtra("class_name",
										SharedPrefsUtil.getPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classsname",
												"").toString());
								context.startActivity(intent);
							} else if (mouble.getId() == 43)
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("tag", "grdygl");
								context.startActivity(intent);
							} else if (mouble.getId() == 44)//班主工工具箱
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("tag", "bzrgjx");
								context.startActivity(intent);
							} else if (mouble.getId() == 13)//教务
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("tag", "jw");
								context.startActivity(intent);
							} else if (mouble.getId() == 15)//课程表
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("tag", "kcb");
								context.startActivity(intent);
							} else if (mouble.getId() == 16)//教学信息
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("tag", "jxxx");
								context.startActivity(intent);
							} else if (mouble.getId() == 31)//学生管理
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("tag", "xs");
								context.startActivity(intent);
							} else if (mouble.getId() == 26)
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("tag", "xxdy");
								context.startActivity(intent);
							} else if (mouble.getId() == 47)
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("tag", "bjdy");
								context.startActivity(intent);
							} else if (mouble.getId() == 32)
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								// This branch puts the class id under "classid", while ids 45 and
								// 33 use "class_id".
								intent.putExtra("classid",
										SharedPrefsUtil.getPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classid", "")
												.toString());
								intent.putExtra("class_name",
										SharedPrefsUtil.getPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classsname",
												"").toString());
								context.startActivity(intent);
							} else if (mouble.getId() == 33)
							{
								Intent intent = new Intent();
								intent.setAction(mouble.getAction());
								intent.putExtra("class_id",
										SharedPrefsUtil.getPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classid", "")
												.toString());
								intent.putExtra("class_name",
										SharedPrefsUtil.getPreference(app.getSchool().getSchool_id() + app.getUserInfo().getTeacher_id() + "classsname",
												"").toString());
								context.startActivity(intent);
							}
							else {
								// The fallback depends only on the action string. With no action
								// set, a toast says the function is not yet open; otherwise the
								// action is launched without extras.
								if (mouble.getAction() == null || mouble.getAction().equals("")) {
									Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent();
									intent.setAction(mouble.getAction());
									context.startActivity(intent);
								}
							}
						}
					}
				}
			}
		});
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	public PopupWindow showPopupMenu(View view, final Mouble mouble) {

		// Inflates the popup content. The first option is labelled as deleting the function, and
		// the other two labels come from the layout.
		final View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.pop, null);
		TextView tip_text = (TextView) contentView.findViewById(R.id.tip_text);
		tip_text.setText("功能删除");

		TextView tip_text1 = (TextView) contentView.findViewById(R.id.tip_text1);
		TextView tip_text2 = (TextView) contentView.findViewById(R.id.tip_text2);

		// The popup covers the whole screen and is focusable, so tapping the dimmed area anywhere
		// dismisses it through the content click listener.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		// Arrow positions depend on measured sizes, so they are computed after the first layout
		// pass. The listener then removes itself so the positioning runs only once.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				positionArrows(popupWindow, contentView, view);
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			;
		});

		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.pop_bg));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false; // 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// The popup is anchored to the `activity_main` view, so the context must be an Activity
		// whose layout contains that id.
		popupWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);

		tip_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				clickable = true;
				// The delete targets the table "m" + school id + "mouble" + user id; for example,
				// school 12 and user 7 give "m12mouble7". h5 rows are matched by URL and others by
				// id.
				if (mouble.getModule_type().equals("h5")) {
					DatabaseManager.getInstance(context)
							.deleteRow("m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId(), "appwebUrl",
									mouble.getModule_url());
				} else {
					DatabaseManager.getInstance(context)
							.deleteRow("m" + app.getSchool().getSchool_id() + "mouble" + app.getUserInfo().getUserId(), "id", "" + mouble.getId());
				}
				popupWindow.dismiss();
				// The list in this adapter is not changed here. The broadcast is what lets a
				// receiver reload the modules.
				Intent intent = new Intent("com.abc.android.MENU_ACTION");
				context.sendBroadcast(intent);
				return;

			}
		});

		tip_text1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, IntroduceAct.class);
				intent.putExtra("type", mouble.getModule_type());
				// h5 modules pass their logo URL and an empty description. Other modules pass
				// their summary and an encoded drawable, using `getPictures` when status is 2 and
				// `getPicture` otherwise.
				if (mouble.getModule_type().equals("h5")) {
					intent.putExtra("disable_desc", "");
					intent.putExtra("picture_url", mouble.getModule_logo());
				} else {
					intent.putExtra("disable_desc", mouble.getSummary());
					if (mouble.getStatus() == 2) {
						intent.putExtra("module_logo", ImageUtils.encodeDrawable(mouble.getPictures()));
					} else {
						intent.putExtra("module_logo", ImageUtils.encodeDrawable(mouble.getPicture()));
					}
				}
				intent.putExtra("mouble_name", mouble.getModule_name());
				context.startActivity(intent);
				popupWindow.dismiss();
			}
		});

		tip_text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Opens a user web page, passing the school name and the user's name and id.
				Intent intent = new Intent(context, WebviewActivity.class);
				intent.putExtra("name", "userwebview");
				intent.putExtra("schoolnamea", app.getSchool().getSchool_name());
				intent.putExtra("username", app.getUserInfo().getUserName());
				intent.putExtra("userid", app.getUserInfo().getUserId());
				context.startActivity(intent);
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	/**
	 * Works in window coordinates of the pressed icon to choose between an up and a down arrow and
	 * to set horizontal margins on the arrows and the menu body.
	 */
	private void positionArrows(PopupWindow window, View contentView, View view) {

		View arrow = contentView.findViewById(R.id.up_arrow);
		View arrow_down = contentView.findViewById(R.id.down_arrow);
		View lt = contentView.findViewById(R.id.layout);

		int[] location = new int[2];
		view.getLocationInWindow(location);

		int x = location[0];
		int y = location[1];

		// Centres the arrow on the icon. For example, with x 100, icon width 80 and arrow width
		// 20, the result is 100 + 40 − 10 = 130.
		int arrowMargin = ((view.getWidth() / 2) + x) - arrow.getWidth() / 2;
		int arrowMarginY = view.getHeight() + y;
		int lt_width = contentView.getWidth();
		int lt_height = contentView.getHeight();
		// Places the arrow above the icon by two arrow heights plus the menu body's height.
		int arrow_Y = y - (arrow_down.getHeight() * 2) - lt.getHeight();
		// Right-aligns the menu body with the icon's right edge.
		int arrow_down_tY = view.getWidth() + x - lt.getWidth();

		int yy = y;
		// An icon whose top is below the middle of the popup shows the down arrow. For example,
		// with a content height of 1600, y 900 exceeds 800, so the down arrow is used.
		if (yy > lt_height / 2) {
			arrow.setVisibility(View.INVISIBLE);
			arrow_down.setVisibility(View.VISIBLE);
			//来显示一个向下的箭头。
		} else {
			arrow.setVisibility(View.VISIBLE);
			arrow_down.setVisibility(View.INVISIBLE);
			//来显示一个向上的箭头。
		}

		RelativeLayout.LayoutParams param = (LayoutParams) arrow.getLayoutParams();
		RelativeLayout.LayoutParams param_down = (LayoutParams) arrow_down.getLayoutParams();
		RelativeLayout.LayoutParams param_lt = (LayoutParams) lt.getLayoutParams();

		if (yy > lt_height / 2) {
			//当显示一个向下的箭头时
			param.topMargin = arrow_Y;
			param_down.leftMargin = arrowMargin;

			// Icons in the right half get the right-aligned body, and the others start the body at
			// the icon's x.
			if (x > lt_width / 2) {
				param_lt.leftMargin = arrow_down_tY;
			} else {
				param_lt.leftMargin = x;
			}
		} else {
			//当显示一个向上的箭头时
			param.topMargin = arrowMarginY;
			param.leftMargin = arrowMargin;
			if (x > lt_width / 2) {
				param_lt.leftMargin = arrow_down_tY;
			} else {
				param_lt.leftMargin = x;
			}
		}

		// Setting the params again is what makes the changed margins take effect at the next
		// layout.
		arrow.setLayoutParams(param);
		arrow_down.setLayoutParams(param_down);
		lt.setLayoutParams(param_lt);
	}

	/**
	 * Caches one row's views so that recycling avoids repeated lookups.
	 */
	class ViewHolder {
		AdaptionSizeTextView nameText;
		ImageView icon;
		TextView unreadBadge;
	}

}
