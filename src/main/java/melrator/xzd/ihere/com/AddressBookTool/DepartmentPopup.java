/*
 * Shows one department's members in a grid inside a bottom popup, working in one of two ways
 * chosen by mode. When mode is "2" the grid is read-only, and tapping a member opens a panel with
 * its name, phone, and call and message actions. Otherwise each tap toggles the member's checked
 * value between "0" and "1", and buttons select all, invert, clear or confirm. The title counter
 * comes from selectedCount, which every branch that changes a flag keeps equal to the number of
 * checked members. Confirm and taps on the outer frame are reported through SelectionListener and
 * DismissListener, which the caller sets after construction.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Activity.SendSmsAct;
import melrator.xzd.ihere.com.R;

public class DepartmentPopup extends PopupWindow implements OnClickListener {

	View rootView;
	private DismissListener dismissListener;

	private SelectionListener selectionListener;

	public interface SelectionListener {
		public void onSelected(List<Contact2> selected);
	}

	public interface DismissListener {
		public void onDismiss();
	}

	LinearLayout frameLayout;
	TextView selectAllView;
	TextView deselectAllView;
	TextView clearView;
	TextView confirmAllView;

	/**
	 * The department's own member list rather than a copy, so toggles here are what
	 * ContactGridAdapter reads on its next bind and what the selection listener receives.
	 */
	List<Contact2> members;
	TeacherAdapter adapter;
	LinearLayout bottomLayout;
	TextView titleView;
	Department department;
	/**
	 * Number of members whose checked value is "1"; counted once in initViews and then adjusted by
	 * each branch that changes a flag, so any new change path must update it too.
	 */
	int selectedCount = 0;
	GridView gridView;
	RelativeLayout phoneMessLayout;
	String mode;

	TextView nameView;
	TextView phoneView;
	ImageView callIcon;
	ImageView messageIcon;
	/**
	 * Member whose detail panel is open in mode "2", or null while the panel is closed.
	 */
	private Contact2 selectedMember;

	public DepartmentPopup(Context context, Department department, String mode) {
		super(context);
		this.department = department;
		this.mode = mode;
		initViews(context);
		setupWindow();
	}

	private void initViews(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.bumen_pop, null);
		frameLayout = (LinearLayout) rootView.findViewById(R.id.framlayout);
		frameLayout.setOnClickListener(this);
		confirmAllView = (TextView) rootView.findViewById(R.id.tvyesall);
		confirmAllView.setOnClickListener(this);
		clearView = (TextView) rootView.findViewById(R.id.tvclear);
		clearView.setOnClickListener(this);
		selectAllView = (TextView) rootView.findViewById(R.id.tvquanxuan);
		selectAllView.setOnClickListener(this);
		deselectAllView = (TextView) rootView.findViewById(R.id.tvfanxuan);
		deselectAllView.setOnClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.bumenfathera);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.lnbottom);
		gridView = (GridView) rootView.findViewById(R.id.yidugridview);

		phoneMessLayout = (RelativeLayout) rootView.findViewById(R.id.rlphone_mess);
		nameView = (TextView) rootView.findViewById(R.id.studentname);
		phoneView = (TextView) rootView.findViewById(R.id.studentphone);
		callIcon = (ImageView) rootView.findViewById(R.id.ivphone);
		messageIcon = (ImageView) rootView.findViewById(R.id.ivmessage);

		members = department.getMembers();
		// Initial count for the title; only the exact string "1" counts as checked.
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getChecked().equals("1")) {
				selectedCount++;
			}
		}
		adapter = new TeacherAdapter(context, members, mode);
		gridView.setAdapter(adapter);
		// Mode "2" hides the selection controls and shows the plain name; other modes show counts,
		// e.g. 8 members with 3 checked read as "name  (总8人  选3人)".
		if (mode.equals("2")) {
			selectAllView.setVisibility(View.GONE);
			deselectAllView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			titleView.setText(department.getName());
		} else {
			selectAllView.setVisibility(View.VISIBLE);
			deselectAllView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			titleView.setText(department.getName() + "  (总" + members.size() + "人 " + " 选" + selectedCount + "人)");
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping the member already shown hides the panel with the slide-down animation;
				// another member replaces the panel contents; with no panel open, the tap opens it
				// sliding up and scrolls that cell near the top.
				if (mode.equals("2")) {
					if (selectedMember != null) {
						if (department.getMembers().get(position).getId().equals(selectedMember.getId())) {
							phoneMessLayout.setVisibility(View.GONE);
							phoneMessLayout.setAnimation(slideInAnimation());
							selectedMember = null;
						} else {
							selectedMember = department.getMembers().get(position);
							phoneMessLayout.setVisibility(View.VISIBLE);
							gridView.smoothScrollToPositionFromTop(position, 10);
						}
					} else {
						selectedMember = department.getMembers().get(position);
						phoneMessLayout.setVisibility(View.VISIBLE);
						phoneMessLayout.setAnimation(slideOutAnimation());
						gridView.smoothScrollToPositionFromTop(position, 10);
					}
					// The name and phone fields are refreshed even when the tap only closed the
					// panel.
					nameView.setText(department.getMembers().get(position).getName());
					phoneView.setText(department.getMembers().get(position).getPhone());
					// Call and message actions are wired only when the member has a non-empty
					// phone.
					if (!TextUtils.isEmpty(department.getMembers().get(position).getPhone())) {
						callIcon.setImageResource(R.drawable.phonea);
						messageIcon.setImageResource(R.drawable.message);
						callIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Without CALL_PHONE, a rationale case opens a dialog that can
								// open this app's settings page, and its cancel button closes the
								// popup as well. Otherwise the permission is requested with
								// request code 1, and the call is not retried here, so the user
								// taps again after granting.
								if (ContextCompat.checkSelfPermission(context,
										Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
									boolean neverAsk = ActivityCompat.shouldShowRequestPermissionRationale(
											(Activity) context, Manifest.permission.CALL_PHONE);
									if (neverAsk) {
										new AlertDialog.Builder(context)
												.setTitle("提示")
												.setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
												.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent(
																Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
														Uri uri = Uri.fromParts("package", context.getPackageName(), null);
														intent.setData(uri);
														context.startActivity(intent);
													}
												})
												.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dismiss();
													}
												}).setCancelable(false).show();
									} else {
										ActivityCompat.requestPermissions((Activity) context,
												new String[]{Manifest.permission.CALL_PHONE}, 1);
									}
								} else {
									// The CALL action dials at once, which is why the permission
									// check above is needed.
									Intent callIntent = new Intent("android.intent.action.CALL",
											Uri.parse("tel:" + department.getMembers().get(position).getPhone()));
									context.startActivity(callIntent);
								}
							}
						});
						messageIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Starts SendSmsAct with the member's id and name plus fixed type
								// and content extras.
								Intent sendsms = new Intent(context, SendSmsAct.class);
								sendsms.putExtra("teacher_id", department.getMembers().get(position).getId());
								sendsms.putExtra("teacher_name", department.getMembers().get(position).getName());
								sendsms.putExtra("type", "xytxl");
								sendsms.putExtra("content", "");
								context.startActivity(sendsms);
							}
						});
					} else {
						callIcon.setImageResource(R.drawable.phone_hui);
						messageIcon.setImageResource(R.drawable.message_hui);
						// greyed-out icons must not keep the previous member's actions
						callIcon.setOnClickListener(null);
						messageIcon.setOnClickListener(null);
					}
				} else {
					// Outside mode "2" the panel stays hidden; a tap flips the member between "0"
					// and "1", moves selectedCount by one to match, then redraws the grid and
					// title.
					phoneMessLayout.setVisibility(View.GONE);
					if (members.get(position).getChecked().equals("0")) {
						members.get(position).setChecked("1");
						selectedCount += 1;
					} else {
						members.get(position).setChecked("0");
						selectedCount -= 1;
					}
					adapter.notifyDataSetChanged();
					titleView.setText(department.getName() + "  (总" + members.size() + "人 " + " 选" + selectedCount + "人)");
				}
			}
		});
	}

	/**
	 * 从控件所在位置移动到控件的底部
	 */
	public static TranslateAnimation slideInAnimation() {
		// Used when closing the detail panel; runs for 500 ms and shifts the view down by its own
		// full height.
		TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
		slideInAnimation.setDuration(500);
		return slideInAnimation;
	}


	/**
	 * 从控件的底部移动到控件所在位置
	 */
	public static TranslateAnimation slideOutAnimation() {
		// Used when opening the detail panel, over 500 ms.
		TranslateAnimation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		slideOutAnimation.setDuration(500);
		return slideOutAnimation;
	}

	@SuppressLint({ "InlinedApi", "ResourceAsColor" })
	private void setupWindow() {
		// Full-width window sized to its content and focusable so it takes input, with the colour
		// resource bb as its background.
		this.setContentView(rootView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(rootView.getResources().getColor(R.color.bb)));
		rootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A touch released above the top of the lngetheight view dismisses the popup, so
				// bumen_pop must contain that id; returning true consumes every touch that reaches
				// the root view.
				int height = rootView.findViewById(R.id.lngetheight).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
	}

	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 全选
			case R.id.tvquanxuan:
				for (int k = 0; k < members.size(); k++) {
					members.get(k).setChecked("1");
				}
				adapter.notifyDataSetChanged();
				// Set directly because every member is now checked.
				selectedCount = members.size();
				titleView.setText(department.getName() + "  (总" + members.size() + "人 " + " 选" + selectedCount + "人)");
				break;

			// 反选
			case R.id.tvfanxuan:
				for (int i = 0; i < members.size(); i++) {
					members.get(i).setChecked(members.get(i).getChecked().equals("0") ? "1" : "0");
				}
				adapter.notifyDataSetChanged();
				// Inverting swaps the checked and unchecked members, so the new count is the
				// complement: 8 members with 3 checked become 5 checked.
				selectedCount = members.size() - selectedCount;
				titleView.setText(department.getName() + "  (总" + members.size() + "人 " + " 选" + selectedCount + "人)");
				break;

			// 清除
			case R.id.tvclear:
				for (int i = 0; i < members.size(); i++) {
					members.get(i).setChecked("0");
				}
				adapter.notifyDataSetChanged();
				selectedCount = 0;
				titleView.setText(department.getName() + "  (总" + members.size() + "人 " + " 选" + selectedCount + "人)");

				break;

			// 确定
			case R.id.tvyesall:
				// Hands over the whole member list, checked and unchecked alike;
				// ContactGridAdapter's listener then posts each member and closes the popup.
				if (selectionListener != null) {
					selectionListener.onSelected(members);
				}
				break;

			case R.id.framlayout:
				// The outer frame reports to the dismiss listener instead of closing the popup
				// itself, leaving the caller to call dismiss.
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
				break;

			default:
				break;
		}

	}

}
