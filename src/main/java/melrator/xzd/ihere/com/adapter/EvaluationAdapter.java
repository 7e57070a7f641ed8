/*
 * Group rows and child rows share one layout, item_evaluation, and one EvaluationHolder type kept
 * in the view's tag. Because of this, either getGroupView or getChildView can rebind a view that
 * was recycled from the other kind of row. holder() either returns the tagged holder or inflates
 * and tags a new one. A group row shows only its name with the score blanked; a child row shows
 * both name and score. Rows are display only.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Evaluation;
import melrator.xzd.ihere.com.R;

/**
 * Open-class evaluation scores: one group per evaluation item, its children the scored points
 * with their scores.
 */
public class EvaluationAdapter extends BaseExpandableListAdapter {

	Context context;
	/**
	 * Held by reference; every Evaluation must carry a non-null point list for counts and
	 * children.
	 */
	List<Evaluation> evaluations;

	public EvaluationAdapter(Context context, List<Evaluation> evaluations) {
		this.context = context;
		this.evaluations = evaluations;
	}

	@Override
	public int getGroupCount() {
		return evaluations.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return evaluations.get(groupPosition).getmList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return evaluations.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return evaluations.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycling across row kinds is safe only because both kinds share the same layout and
		// holder.
		EvaluationHolder holder = holder(convertView);
		holder.nameText.setText(evaluations.get(groupPosition).getName());
		// Cleared so a recycled child row does not leave its score showing on a group row.
		holder.scoreText.setText("");
		return holder.view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		EvaluationHolder holder = holder(convertView);
		holder.nameText.setText(evaluations.get(groupPosition).getmList().get(childPosition).getName());
		// The same point is looked up twice, once for its name and once for its score.
		holder.scoreText.setText(evaluations.get(groupPosition).getmList().get(childPosition).getScore());
		return holder.view;
	}

	/**
	 * Expects convertView to be a view this method made earlier, so its tag is an
	 * EvaluationHolder; any other tag fails the cast.
	 */
	private EvaluationHolder holder(View convertView) {
		if (convertView != null) {
			return (EvaluationHolder) convertView.getTag();
		}
		EvaluationHolder holder = new EvaluationHolder();
		holder.view = LayoutInflater.from(context).inflate(R.layout.item_evaluation, null);
		holder.nameText = (TextView) holder.view.findViewById(R.id.name);
		holder.scoreText = (TextView) holder.view.findViewById(R.id.score);
		// Tagging the view lets the next reuse find both text views without another findViewById.
		holder.view.setTag(holder);
		return holder;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Points are not selectable, so tapping a child does nothing.
		return false;
	}

	/**
	 * Holds the inflated row and its two text views, kept in the row's tag.
	 */
	class EvaluationHolder {
		View view;
		TextView nameText, scoreText;
	}
}
