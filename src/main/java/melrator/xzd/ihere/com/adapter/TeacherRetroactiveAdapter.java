/*
 * Shows one row per TeacherAttendance day, and each row holds a nested MyListView that lists that
 * day's Attendance periods through a TeacherAttendanceAdapter. The handler given here is passed to
 * every nested adapter, so a status change made in any row posts its refreshed day data to the
 * same owner.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import melrator.xzd.ihere.com.Bean.TeacherAttendance;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.MyListView;

public class TeacherRetroactiveAdapter extends BaseAdapter {
    Context context;
    List<TeacherAttendance> attendanceList;
    Handler handler;

    public TeacherRetroactiveAdapter(Context context, List<TeacherAttendance> attendanceList,Handler handler) {
        this.context = context;
        this.attendanceList = attendanceList;
        // This handler is kept only to hand it to each nested TeacherAttendanceAdapter, whose
        // refreshDetail sends message 2 through it.
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return attendanceList.size();
    }

    @Override
    public Object getItem(int i) {
        return attendanceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Whole rows are not clickable as items; taps are handled by the status labels inside the
        // nested lists.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_teacher_retroactive,null);
            viewHolder.detailList = view.findViewById(R.id.detail_list);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //对视图进行赋值
        TeacherAttendanceAdapter adapter = new TeacherAttendanceAdapter(context,attendanceList.get(position).getmList(),handler);
        viewHolder.detailList.setAdapter(adapter);
        return view;
    }

    class ViewHolder{
        MyListView detailList;
    }
}
