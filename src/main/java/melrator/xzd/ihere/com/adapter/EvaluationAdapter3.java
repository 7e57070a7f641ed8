/*
 * Shows evaluation surveys as an expandable list, with one group row per EvaluationTeaching and
 * exactly one child row under each group. The group row shows school year, term and survey name,
 * with an arrow that follows the expanded state. The child row holds a grid filled from that
 * entry's getmList through EvaluationChildAdapter. Tapping a grid cell opens AssessmentDetailsAct
 * with the whole entry and the tapped grid index.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Activity.EducationManage.EvaluationQuery.AssessmentDetailsAct;
import melrator.xzd.ihere.com.Bean.EvaluationTeaching;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyGridView;

public class EvaluationAdapter3 extends BaseExpandableListAdapter {

    Context context;
    List<EvaluationTeaching> evaluations;

    public EvaluationAdapter3(Context context, List<EvaluationTeaching> evaluations) {
        this.context = context;
        this.evaluations = evaluations;
    }

    @Override
    public int getGroupCount() {
        return evaluations.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each group has a single child row, because all of the group's items go into one grid
        // rather than one row each.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return evaluations.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Since the child count is 1, i1 is only ever 0 here, which gives the first item of the
        // group's list.
        return evaluations.get(i).getmList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the data changes.
        return false;
    }

    @Override
    public View getGroupView(final int i, boolean b, View convertView, ViewGroup viewGroup) {

        GroupViewHolder holder;
        View view = convertView;
        if (convertView == null) {

            holder = new GroupViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_new_evaluation, null);

            holder.arrow = (ImageView) view.findViewById(R.id.im);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.year = (TextView) view.findViewById(R.id.school_year);
            holder.term = (TextView) view.findViewById(R.id.school_term);

            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Term text is set only when a school year is present. A term of "1" reads as the first
        // term, and any other non-empty value reads as the second.
        if (!TextUtils.isEmpty(evaluations.get(i).getSchool_year())) {
            holder.year.setText(evaluations.get(i).getSchool_year() + "学年");
            if (!TextUtils.isEmpty(evaluations.get(i).getSchool_term())) {
                if (evaluations.get(i).getSchool_term().equals("1")) {
                    holder.term.setText("上学期");
                } else {
                    holder.term.setText("下学期");
                }
            }
        }
        holder.name.setText(evaluations.get(i).getSurveyName());
        // b is the expanded flag: an expanded group shows xia_la and a collapsed one shows
        // shang_la.
        if (b) {
            holder.arrow.setBackgroundResource(R.drawable.xia_la);
        } else {
            holder.arrow.setBackgroundResource(R.drawable.shang_la);
        }
        return view;
    }

    @Override
    public View getChildView(final int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {

        ChildViewHolder childViewHolder;

        if (convertView == null) {

            childViewHolder = new ChildViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_evalua_child, null);

            childViewHolder.gridView = (MyGridView) convertView.findViewById(R.id.child_gv);

            convertView.setTag(childViewHolder);

        } else {

            childViewHolder = (ChildViewHolder) convertView.getTag();

        }

        // A fresh child adapter is built on every bind, so a recycled child row shows the current
        // group's items.
        EvaluationChildAdapter adapter = new EvaluationChildAdapter(context, evaluations.get(i).getmList());

        childViewHolder.gridView.setAdapter(adapter);

        childViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener captures group index i; the entry at i goes out as "aa" and the
                // tapped grid cell index goes out as "pos".
                Intent intent = new Intent(context, AssessmentDetailsAct.class);
                intent.putExtra("aa", evaluations.get(i));
                intent.putExtra("pos", position);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Returning false keeps the child row itself from being selectable; taps are handled by
        // the grid's own item listener instead.
        return false;
    }

    class GroupViewHolder {

        TextView name, year, term;
        ImageView arrow;
    }

    class ChildViewHolder {

        MyGridView gridView;
    }
}
