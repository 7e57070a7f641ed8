/*
 * Shows a list of modules from the intent, grouped by display group, through a ModuleAdapter2 that
 * also receives this activity's handler, its type and a flag. A broadcast carrying a new flag
 * makes the handler rebuild the adapter over the same groups. The handler also shows and hides a
 * loading dialog and shows a no-permission toast for message codes 15, 16, 27 and 17. Back sends
 * the user to the home screen instead of closing this screen.
 */
package melrator.xzd.ihere.com.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Base.BaseAct;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.Bean.Moubles;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.LoadingDialog;
import melrator.xzd.ihere.com.adapter.ModuleAdapter2;

public class NewActivityContext extends BaseAct {
	private ListView listView;
	private ModuleAdapter2 adapter;
	private String type;
	/**
	 * Distinct display-group names in first-seen order, used only while building the groups.
	 */
	List<String> displayGroups = new ArrayList<>();
	List<Mouble> moubles = new ArrayList<>();
	List<Moubles> groups = new ArrayList<>();
	public LoadingDialog loadingDialog;
	private String flag;
	private List<String> names=new ArrayList<String>();
	/**
	 * Receives the content-type broadcast registered in onCreate; it stores the new flag and asks
	 * the handler to rebuild the adapter.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			flag = intent.getStringExtra("flag");
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

       @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case 1:
	    		  // A new adapter is built with the current flag but the same groups list, so the
	    		  // grouping is not recomputed.
	    		  adapter = new ModuleAdapter2(flag, handler, groups, NewActivityContext.this,type);
	  	    	  listView.setAdapter(adapter);  	
				break;
			case 15:
				loadingDialog = new LoadingDialog(NewActivityContext.this,"数据加载中...");
				loadingDialog.show();
				break;
			case 16:
				// Dismisses the loading dialog only when it is showing; codes 16 and 27 behave the
				// same.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 17:
				Toast.makeText(NewActivityContext.this, "没有权限",Toast.LENGTH_SHORT).show();
				break;
			case 27:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}
    	};
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_layout);
		// The "id" extra selects the grouping type; the "mouble" extra supplies the modules.
		type = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		moubles = (List<Mouble>) getIntent().getSerializableExtra("mouble"); 
		listView = findViewById(R.id.listView1);
		buildGroups();
		adapter = new ModuleAdapter2(flag, handler, groups, this,type);	
		listView.setAdapter(adapter);
		IntentFilter intentFilter = new IntentFilter("com.abc.android.ACTIVITY_CONTENT_TYPE");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		this.registerReceiver(receiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}
	/**
	 * Two passes group the modules: the first creates one empty group per distinct display group
	 * in first-seen order, and the second appends each module to its group and stamps it with the
	 * type. Modules in groups A, B, A give [A: 1st, 3rd] and [B: 2nd]. The four accepted types,
	 * "first", "second", "three" and "four", run the same steps; any other value leaves groups
	 * empty.
	 */
	private void buildGroups() {
		groups.clear();
		displayGroups.clear();
		if (type.equals("first")) {
			for (int i = 0; i < moubles.size(); i++) {
				if (!displayGroups.contains(moubles.get(i).getDisplay_group())) {
					displayGroups.add(moubles.get(i).getDisplay_group());
					Moubles g = new Moubles();
					g.setDisgroup(moubles.get(i).getDisplay_group());
					g.setmList(new ArrayList<Mouble>());
					groups.add(g);
				}
			}
			for (int i = 0; i < moubles.size(); i++) {
				for (int j = 0; j < groups.size(); j++) {
					if (moubles.get(i).getDisplay_group()
							.equals(groups.get(j).getDisgroup())) {
						// Overwrites the module's id with the type string on the shared module
						// objects.
						moubles.get(i).setMouble_id(type);
						groups.get(j).getmList().add(moubles.get(i));
					}
				}
			}
		}else if(type.equals("second")){
			for (int i = 0; i < moubles.size(); i++) {
				if (!displayGroups.contains(moubles.get(i).getDisplay_group())) {
					displayGroups.add(moubles.get(i).getDisplay_group());
					Moubles g = new Moubles();
					g.setDisgroup(moubles.get(i).getDisplay_group());
					g.setmList(new ArrayList<Mouble>());
					groups.add(g);
				}
			}
			for (int i = 0; i < moubles.size(); i++) {
				for (int j = 0; j < groups.size(); j++) {
					if (moubles.get(i).getDisplay_group()
							.equals(groups.get(j).getDisgroup())) {
						moubles.get(i).setMouble_id(type);
						groups.get(j).getmList().add(moubles.get(i));
					}
				}
			}
		}else if(type.equals("three")){
			for (int i = 0; i < moubles.size(); i++) {
				if (!displayGroups.contains(moubles.get(i).getDisplay_group())) {
					displayGroups.add(moubles.get(i).getDisplay_group());
					Moubles g = new Moubles();
					g.setDisgroup(moubles.get(i).getDisplay_group());
					g.setmList(new ArrayList<Mouble>());
					groups.add(g);
				}
			}
			for (int i = 0; i < moubles.size(); i++) {
				for (int j = 0; j < groups.size(); j++) {
					if (moubles.get(i).getDisplay_group()
							.equals(groups.get(j).getDisgroup())) {
						moubles.get(i).setMouble_id(type);
						groups.get(j).getmList().add(moubles.get(i));
					}
				}
			}
		}else if(type.equals("four")){
			for (int i = 0; i < moubles.size(); i++) {
				if (!displayGroups.contains(moubles.get(i).getDisplay_group())) {
					displayGroups.add(moubles.get(i).getDisplay_group());
					Moubles g = new Moubles();
					g.setDisgroup(moubles.get(i).getDisplay_group());
					g.setmList(new ArrayList<Mouble>());
					groups.add(g);
				}
			}
			for (int i = 0; i < moubles.size(); i++) {
				for (int j = 0; j < groups.size(); j++) {
					if (moubles.get(i).getDisplay_group()
							.equals(groups.get(j).getDisgroup())) {
						moubles.get(i).setMouble_id(type);
						groups.get(j).getmList().add(moubles.get(i));
					}
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back starts the home launcher in a new task and consumes the key, so this activity
			// stays in its task rather than finishing.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);            
	}
}
