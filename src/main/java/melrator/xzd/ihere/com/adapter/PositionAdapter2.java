/*
 * Lists Position objects in classmanager_child_item rows, each showing the job name, a head count,
 * an appointed label and an inner MyListView of that job's students. On each bind, the students
 * field is parsed as a JSON array into new Position objects. Each child copies the outer
 * position's school year, term, job type, job name and class name, and the list feeds a
 * PositionAdapter built with the mode given here. Tapping child_layout opens AddPositionAct with
 * the outer position as the "person" extra.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import melrator.xzd.ihere.com.Activity.StudentManage.ClassLeaderManagement.AddPositionAct;
import melrator.xzd.ihere.com.Bean.Position;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.JsonUtils;
import melrator.xzd.ihere.com.View.MyListView;

public class PositionAdapter2 extends BaseAdapter{

	Context context;
	/**
	 * Stored only to be passed to each inner PositionAdapter; this class itself never branches on
	 * it.
	 */
	int mode;
	List<Position> positions;

	public PositionAdapter2(Context context, List<Position> positions,
			int mode) {
		this.context = context;
		this.positions = positions;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public Object getItem(int position) {
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		LinearLayout childLayout;
		TextView nameView, numView, statusView;
		MyListView childList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.classmanager_child_item, null);
			holder.childLayout = (LinearLayout) view
					.findViewById(R.id.child_layout);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.numView = (TextView) view.findViewById(R.id.num);
			holder.statusView = (TextView) view.findViewById(R.id.status);
			holder.childList = (MyListView) view
					.findViewById(R.id.child_item_list);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.nameView.setText(positions.get(position).getJob_name());
		// The raw peoples string is shown followed by 个, so an empty value shows just 个.
		holder.numView.setText(positions.get(position).getPeoples() + "个");

		// "0" or an empty string marks the job as not yet appointed, in red; any other value, a
		// non-number included, counts as appointed, in green. equals runs before isEmpty, so
		// peoples must not be null.
		if (positions.get(position).getPeoples().equals("0")
				|| TextUtils.isEmpty(positions.get(position).getPeoples())) {
			holder.statusView.setText("尚未任命"); // #FE0B0B
			holder.statusView.setTextColor(Color.parseColor("#FE0B0B"));
		} else {
			holder.statusView.setText("已经任命");
			holder.statusView.setTextColor(Color.parseColor("#A4D16B"));
		}

		// Rebuilt on every getView, recycled rows included, so the inner list always matches the
		// current position's students.
		List<Position> list = new ArrayList<>();
		try {
			// If the students string is empty or not a JSON array, the constructor throws and the
			// inner list stays empty; a failure at a later element keeps the entries already
			// added.
			JSONArray array = new JSONArray(positions.get(position)
					.getStudents());
			for (int i = 0; i < array.length(); i++) {
				JSONObject job = array.getJSONObject(i);

				Position position2 = new Position();
				// Student-specific fields come from each JSON object via JsonUtils.optString; the
				// rest are copied from the outer position, so every child carries its job's
				// context.
				position2.setStudent_name(JsonUtils.optString(job,
						"student_name"));
				position2.setStudent_id(JsonUtils.optString(job, "student_id"));
				position2.setStatus(JsonUtils.optString(job, "status"));
				position2.setStu_job_id(JsonUtils.optString(job, "stu_job_id"));
				position2.setLeave_time(JsonUtils.optString(job, "leave_time"));
				position2.setSchool_year(positions.get(position)
						.getSchool_year());
				position2.setSchool_term(positions.get(position)
						.getSchool_term());
				position2.setJob_type_name(positions.get(position)
						.getJob_type_name());
				position2
						.setJob_name(positions.get(position).getJob_name());
				position2
						.setClass_name(positions.get(position).getClass_name());

				list.add(position2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.childLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddPositionAct.class);
				// Reads positions at click time through the final position index, so the extra is
				// whatever entry sits at that index when tapped.
				intent.putExtra("person", positions.get(position));
				context.startActivity(intent);
			}
		});
		// A new inner adapter is created and set on each bind, replacing the one a recycled row
		// held.
		PositionAdapter adapter = new PositionAdapter(context, list, mode);
		holder.childList.setAdapter(adapter);
		return view;
	}

}
