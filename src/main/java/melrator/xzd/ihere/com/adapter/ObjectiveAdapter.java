/*
 * Shows one group per `Objective`, with its row number and its name followed by a total head
 * count. Each group has exactly one child. That child is a nested `MyListView` whose
 * `OptionAdapter` lists the objective's options, so all options appear inside a single child row.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Objective;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyListView;

public class ObjectiveAdapter extends BaseExpandableListAdapter {

	Context context;
	List<Objective> objectives;
	
	public ObjectiveAdapter(Context context, List<Objective> objectives) {
		this.context=context;
		this.objectives=objectives;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Since each group has one child, `childPosition` is 0 here, which returns the first
		// option even though the child row shows them all.
		return objectives.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one, because that single child hosts the whole option list.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return objectives.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return objectives.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if(convertView==null){
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_obj_group, null);
			
			holder.indexText = (TextView) convertView.findViewById(R.id.textView1);
			holder.summaryText = (TextView) convertView.findViewById(R.id.textView2);
			
			convertView.setTag(holder);
		}else{
			holder=(GroupHolder) convertView.getTag(); 
		}
		
		// For example, row number 3 is shown as "3、".
		holder.indexText.setText(objectives.get(groupPosition).getRowno()+"、");
		// The name is inserted into the HTML as it stands, followed by the count in orange
		// (#F49C3A). For example, a count of 40 renders as "(共40人)".
		holder.summaryText.setText(Html.fromHtml(objectives.get(groupPosition).getFIName()+"<font color='#F49C3A'>(共"+objectives.get(groupPosition).getCount()+"人)</font>"));
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if(convertView==null){
			holder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_obg_child, null);
			
			holder.listView = (MyListView) convertView.findViewById(R.id.listView1);
			
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag(); 
		}
		
		// A new `OptionAdapter` is created on every bind, so a recycled child row always shows
		// this group's options.
		OptionAdapter adapter=new OptionAdapter(context, objectives.get(groupPosition));
		holder.listView.setAdapter(adapter);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so taps go to the nested list.
		return false;
	}

	class GroupHolder {
		TextView  indexText,summaryText;
	}
	
	class ChildHolder {
		MyListView listView;
	}
}
