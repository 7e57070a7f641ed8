/*
 * Shows each Subjective as an expandable group. The group header gives the row number, the
 * question and a count of feedback entries. getChildrenCount always reports one child, so an
 * expanded group shows a single child view holding a nested MyListView with all of that group's
 * feedback strings. getChildView builds a fresh FeedbackListAdapter over the group's feedback list
 * on every bind. Ids are positions, hasStableIds is false and children cannot be selected.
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

import melrator.xzd.ihere.com.Bean.Subjective;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyListView;

public class SubjectiveExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Subjective> subjectives;
    public SubjectiveExpandableAdapter(Context context, List<Subjective> subjectives) {
        super();
        this.context = context;
        this.subjectives = subjectives;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return subjectives.get(groupPosition).getStu_feedback().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, and that child shows the whole feedback list at once.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subjectives.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return subjectives.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_obj_group, null);
            holder.rowNo = (TextView) convertView.findViewById(R.id.textView1);
            holder.question = (TextView) convertView.findViewById(R.id.textView2);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The row number is followed by the 、 separator character.
        holder.rowNo.setText(subjectives.get(groupPosition).getRowno() + "、");
        // The question text is rendered as HTML, with the feedback count appended in orange. A
        // group with 3 feedback entries ends with "(共3人)".
        holder.question.setText(Html.fromHtml(subjectives.get(groupPosition).getQuestion() + "<font color='#F49C3A'>" + "(共" + subjectives.get(groupPosition).getStu_feedback().size() + "人)" + "</font>"));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list that ids are positions and may point to other data after a change.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_obg_child, null);
            holder.listView = (MyListView) convertView.findViewById(R.id.listView1);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // A new adapter is built for each bind, because a recycled child view may have shown
        // another group's feedback.
        FeedbackListAdapter feedbackAdapter = new FeedbackListAdapter(context, subjectives.get(groupPosition).getStu_feedback());
        holder.listView.setAdapter(feedbackAdapter);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Taps on the child do not select it. The nested list handles its own rows.
        return false;
    }

    class GroupViewHolder {
        TextView rowNo;
        TextView question;
    }
    class ChildViewHolder {
        MyListView listView;
    }
}
