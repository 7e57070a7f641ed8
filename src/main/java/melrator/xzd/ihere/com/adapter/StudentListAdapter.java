/*
 * Binds each chosen Student to an item_minutes row showing the name. The close icon's listener
 * posts what 1 to the Handler with the position captured at bind time, leaving removal to the
 * screen.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Student;
import melrator.xzd.ihere.com.R;

/**
 * The chosen students by name; the close icon posts what 1 with the row's index to the handler.
 */
public class StudentListAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference; the position sent on a close tap indexes this same list.
     */
    List<Student> students;
    /**
     * Receives a what 1 message for each close tap.
     */
    Handler handler;

    public StudentListAdapter(Context context, List<Student> students, Handler handler) {
        this.context = context;
        this.students = students;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; the name and listener are rebound on
            // every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_minutes, null);
        }
        ((TextView) convertView.findViewById(R.id.file_name)).setText(students.get(position).getStudent_name());
        ((ImageView) convertView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            // A new listener replaces the old one on each bind, so a recycled row posts its
            // current position.
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 1;
                // The index is the one captured at bind time, so it is accurate only while the
                // list is unchanged since the last refresh.
                message.obj = position;
                handler.sendMessage(message);
            }
        });
        // The same view is returned, with the name and close listener now set for this position.
        return convertView;
    }
}
