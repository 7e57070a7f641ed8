/*
 * Builds the rows of an expandable list. There is one group per title, and groups other than 0 all
 * show the same sections. Group 0's child is a new MyGridView over favourites driven by a
 * ModuleAdapter. Each other child is a new vertical LinearLayout holding the section's header and
 * its first row. Both are taken from a MessageGroupAdapter that is never attached to a list and
 * serves only as a view factory. Child views ignore convertView, so every bind builds fresh views.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.ClassificationMessageTimes;
import melrator.xzd.ihere.com.Bean.Mouble;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.CustomExpandListview;
import melrator.xzd.ihere.com.View.MyGridView;

/**
 * The home page: group 0 holds the favourite modules as one grid (ModuleAdapter opens them), group
 * 1 the message log, one child per section (MessageGroupAdapter shows and opens its messages).
 */
public class ExpandableModuleAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflation and passed on to the inner adapters.
     */
    private final Context context;
    /**
     * Its length sets the group count.
     */
    private final String[] groupTitles;
    /**
     * Shown in group 0's grid; the same list goes to each new ModuleAdapter.
     */
    private final List<Mouble> favourites;
    private final Handler handler;
    /**
     * Built once in the constructor and shared by every section child; only its getGroupView and
     * getChildView are called.
     */
    private final MessageGroupAdapter messageAdapter;
    /**
     * The same list object given to messageAdapter, so both see the same entries.
     */
    private final List<ClassificationMessageTimes> sections;

    public ExpandableModuleAdapter(Context context, CustomExpandListview listView, String[] groupTitles, List<Mouble> favourites,
                                   List<List<Mouble>> moduleGroups, List<ClassificationMessageTimes> sections, Handler handler) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.favourites = favourites;
        this.sections = sections;
        this.handler = handler;
        // The adapter gets the sections reference, not a copy, so a change to the list shows in
        // both.
        this.messageAdapter = new MessageGroupAdapter(context, sections);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            // For example, six favourites give one child, the whole grid, and no favourites give
            // none, so the grid row disappears.
            return favourites.isEmpty() ? 0 : 1;
        }
        // Reached for every group other than 0, so each such group lists all sections.
        return sections.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Group 0's single child is the whole favourites list, not one module.
        return groupPosition == 0 ? favourites : sections.get(childPosition);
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
        if (convertView == null) {
            // Inflated against parent without attaching, so the parent's layout params apply to
            // the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.indictor_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_title)).setText(groupTitles[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (groupPosition == 0) {
            // A new grid is inflated and given a new ModuleAdapter on every bind, even when a
            // recycled view is offered.
            MyGridView grid = (MyGridView) LayoutInflater.from(context).inflate(R.layout.favourite_grid, parent, false);
            grid.setAdapter(new ModuleAdapter(context, favourites, handler, false, "self"));
            return grid;
        }
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        // A null convertView makes messageAdapter inflate a new header each time; true asks for
        // the expanded form.
        section.addView(messageAdapter.getGroupView(childPosition, true, null, section));
        // Only child 0 is added, so a section with three messages still shows one row below its
        // header, and a section with none shows just the header.
        if (messageAdapter.getChildrenCount(childPosition) > 0) {
            section.addView(messageAdapter.getChildView(childPosition, 0, true, null, section));
        }
        return section;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps are handled only by the views inside each child.
        return false;
    }
}
