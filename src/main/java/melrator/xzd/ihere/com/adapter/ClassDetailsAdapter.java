/*
 * Binds a list of ClassDetails records to rows inflated from item_st_details, one row per list
 * element, with the row position used as the item id. getView reuses rows through a ViewHolder
 * kept in the view tag, fills five text fields, colours the details line by the sign of the score
 * and wires two clickable areas. Clicks on those areas are passed on, with the row position, to
 * whichever listener the caller registered through the two setters. If no listener is set, a click
 * does nothing. The adapter keeps the caller's list reference rather than a copy.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.ClassDetails;
import melrator.xzd.ihere.com.R;

public class ClassDetailsAdapter extends BaseAdapter {
    Context context;
    List<ClassDetails> classDetails;
    private LayoutInflater inflater;

    /**
     * Both listeners stay null until their setter is called, and the click handlers check for null
     * before forwarding.
     */
    private OnButtonOneClickListener buttonOneListener;
    private OnButtonTwoClickListener buttonTwoListener;
    public interface OnButtonOneClickListener {
        void onButtonOneClick(int position);
    }
    public interface OnButtonTwoClickListener {
        void onButtonTwoClick(int position);
    }


    public ClassDetailsAdapter(Context context, List<ClassDetails> classDetails) {
        super();
        this.context = context;
        this.classDetails = classDetails;
        // The inflater is fetched once from the context's system service and reused for every new
        // row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return classDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return classDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means the list has no row to recycle, so a new one is inflated and its child
        // views are looked up once and cached in the holder. Otherwise the cached holder is read
        // back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_st_details, null);
            holder.studentName = (TextView) view.findViewById(R.id.student_name);
            holder.xnxq = (TextView) view.findViewById(R.id.xnxq);
            holder.className = (TextView) view.findViewById(R.id.class_name);
            holder.score = (TextView) view.findViewById(R.id.score);
            holder.details = (TextView) view.findViewById(R.id.details);
            holder.button1 = (LinearLayout) view.findViewById(R.id.btn1);
            holder.button2 = (LinearLayout) view.findViewById(R.id.btn2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is rewritten on each bind, because a recycled row still shows the previous
        // record's values.
        holder.studentName.setText(classDetails.get(i).getStudent_name());
        holder.xnxq.setText(classDetails.get(i).getXnxq());
        holder.className.setText(classDetails.get(i).getClass_name());
        holder.score.setText(classDetails.get(i).getJiajianfen());
        // The score text is parsed as an int. A value above zero, such as "5", gives the green
        // style, and zero or a negative value, such as "-2", gives the red one.
        if (Integer.parseInt(classDetails.get(i).getJiajianfen()) > 0) {
            // The display name is wrapped in a font tag and rendered through Html.fromHtml. The
            // last three characters of the creation date are dropped, so a 19-character date
            // string shows its first 16.
            holder.details.setText(Html.fromHtml("<font color='#8DC540'>" + classDetails.get(i).getDspName()+ "</font>" + "  " + classDetails.get(i).getCrtdate().substring(0, classDetails.get(i).getCrtdate().length() - 3)));
        } else {
            holder.details.setText(Html.fromHtml("<font color='#FE2A2A'>" + classDetails.get(i).getDspName() +  "</font>" + "  " + classDetails.get(i).getCrtdate().substring(0, classDetails.get(i).getCrtdate().length() - 3)));
        }
        // A new listener capturing the current position replaces the old one on each bind, so a
        // recycled row reports the position it now shows.
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read when the click happens, so a listener set after the rows were
                // drawn still takes effect.
                if (buttonOneListener != null) {
                    buttonOneListener.onButtonOneClick(i);
                }
            }
        });

        holder.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonTwoListener != null) {
                    buttonTwoListener.onButtonTwoClick(i);
                }
            }
        });
        return view;
    }
    /**
     * Replaces any earlier listener. Passing null makes clicks on this area do nothing.
     */
    public void setButtonOneClickListener(OnButtonOneClickListener listener) {
        buttonOneListener = listener;
    }
    public void setButtonTwoClickListener(OnButtonTwoClickListener listener) {
        buttonTwoListener = listener;
    }
    class ViewHolder {
        TextView studentName;
        TextView xnxq;
        TextView className;
        TextView score;
        TextView details;
        LinearLayout button1;
        LinearLayout button2;
    }
}
