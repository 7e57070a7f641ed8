/*
 * Adapts a list of Contact2 teachers to rows showing each name. Unless mode is "2", a "选中" badge
 * appears for teachers whose checked flag is not "0". Rows are recycled through a ViewHolder
 * stored as each view's tag.
 */
package melrator.xzd.ihere.com.AddressBookTool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;

public class TeacherAdapter extends BaseAdapter {

    Context context;
    List<Contact2> teachers;
    String mode;

    public TeacherAdapter(Context context, List<Contact2> teachers, String mode) {
        this.context = context;
        this.teachers = teachers;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int i) {
        return teachers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflate only when no recycled view is supplied; otherwise reuse the cached holder.
        // Because rows are reused, each bind below sets the badge's visibility both ways.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.bumen_pop_item, null);
            holder.avatarImage = (ImageView) view.findViewById(R.id.ivtouxiang);
            holder.avatarText = (TextView) view.findViewById(R.id.tvtouxiangName);
            holder.nameText = (TextView) view.findViewById(R.id.txtName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameText.setText(teachers.get(i).getTeacherName());
        // Mode "2" hides the badge whatever the checked flag says. Otherwise, any flag other than
        // "0" shows the orange badge with white text.
        if (mode.equals("2")) {
            holder.avatarText.setVisibility(View.GONE);
        } else if (teachers.get(i).getChecked().equals("0")) {
            holder.avatarText.setVisibility(View.GONE);
        } else {
            holder.avatarText.setVisibility(View.VISIBLE);
            holder.avatarText.setBackgroundResource(R.color.orangea);
            holder.avatarText.setText("选中");
            holder.avatarText.setTextColor(context.getResources().getColor(R.color.white));
        }

        return view;
    }

    class ViewHolder {
        ImageView avatarImage;
        TextView avatarText;
        TextView nameText;
    }
}
