/*
 * Binds a list of score records to rows showing the exam name, begin date and end date. Count,
 * item lookup and ids come from ListBaseAdapter over the same list. Views are inflated once per
 * row and reused through a holder kept in the view's tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.ScoreUtil;
import melrator.xzd.ihere.com.R;

public class ScoreQueryAdapter extends ListBaseAdapter {

    Context context18;
    List<ScoreUtil> scores;

    public ScoreQueryAdapter(Context context, List<ScoreUtil> scores) {

        super(context, scores);
        this.context18 = context;
        this.scores = scores;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ScoreHolder holder;

        if (convertView == null) {

            holder = new ScoreHolder();

            convertView = LayoutInflater.from(context18).inflate(R.layout.item_three_rate_query_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.beginDateView = (TextView) convertView.findViewById(R.id.begindate);
            holder.endDateView = (TextView) convertView.findViewById(R.id.enddate);
            convertView.setTag(holder);

        } else {

            holder = (ScoreHolder) convertView.getTag();
        }

        // Each bind sets all three fields, so recycled rows never show stale text.
        holder.nameView.setText(scores.get(position).getStu_exam_name());
        holder.beginDateView.setText(scores.get(position).getBegin_date());
        holder.endDateView.setText(scores.get(position).getEnd_date());

        return convertView;
    }


    class ScoreHolder{

        TextView nameView;
        TextView beginDateView;
        TextView endDateView;

    }


}
