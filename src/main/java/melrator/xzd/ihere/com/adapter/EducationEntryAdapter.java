/*
 * Lists BanGui entries as single-line rows for a dialog. In edit mode a row shows either the title
 * or the display name, chosen by showDspName. The row at selectedPosition gets a gray background
 * while the others are reset to white. Outside edit mode only the title is shown. Callers change
 * the shown name and the highlighted row through updateSelection, which rebinds the visible rows.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.BanGui;
import melrator.xzd.ihere.com.R;

public class EducationEntryAdapter extends ListBaseAdapter {
	Context context6;
	List<BanGui> bangui;
	protected MyApplication app;
	boolean showDspName;
	boolean editMode;
	/**
	 * Starts at -1, which matches no row index, so nothing is highlighted until updateSelection is
	 * called.
	 */
	int selectedPosition;

	public EducationEntryAdapter(Context context,List<BanGui> bangui,
			MyApplication app,boolean showDspName,boolean editMode) {
		super(context, bangui);
		this.context6 = context;
		this.bangui = bangui;
		this.app = app;
		this.showDspName = showDspName;
		this.editMode = editMode;
		selectedPosition=-1;
	}

	public void updateSelection(boolean showDspName,int position) {
		this.showDspName = showDspName;
		this.selectedPosition=position;
		// Without this the list keeps its old rows, and the new selection or name choice would not
		// appear until the rows are rebound some other way.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EducationEntryHolder holder = null;
		if (convertView == null) {
			holder = new EducationEntryHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_education_entry_dialog, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.bg);
			convertView.setTag(holder);
		} else {
			holder = (EducationEntryHolder) convertView.getTag();
		}
		if(editMode){ // 编辑模式，有选中状态需要显示
			if(!showDspName){
				holder.nameView.setText(bangui.get(position).getTitle());
			}else{
				holder.nameView.setText(bangui.get(position).getDspName());
			}
			// Both branches set a color because a recycled row would otherwise keep the highlight
			// of the row it last showed.
			if(selectedPosition==position){ // 判断该选项是否被选中
				holder.backgroundLayout.setBackgroundColor(Color.parseColor("#d3d3d3"));
			}else{
				holder.backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}else{ // 非编辑模式，不展示选中状态
			holder.nameView.setText(bangui.get(position).getTitle());
		}
		return convertView;
	}

	class EducationEntryHolder {
		TextView nameView;
		LinearLayout backgroundLayout;
	}
}
