/*
 * Binds exam result rows, one per course. Each row shows the course name, teacher name, number of
 * participants, average, and three count-and-rate pairs read from the record's getters. The
 * adapter keeps its own reference to the list it passes to ListBaseAdapter, which supplies the
 * count, item lookup and position ids. Views are inflated once per recycled row, with their ten
 * text views cached in a holder stored as the view's tag. Each bind overwrites all ten, so a
 * reused row shows only the current record.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.ThreeRate;
import melrator.xzd.ihere.com.R;

public class ThreeRateResultAdapter extends ListBaseAdapter {

    Context context19;
    List<ThreeRate> rates;

    public ThreeRateResultAdapter(Context context, List<ThreeRate> rates) {

        super(context, rates);
        this.context19 = context;
        this.rates = rates;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ThreeRateHolder holder;

        if (convertView == null) {

            holder = new ThreeRateHolder();

            convertView = LayoutInflater.from(context19).inflate(R.layout.item_three_rate_query_results, null);
            holder.subjectView = (TextView) convertView.findViewById(R.id.kemu);
            holder.teacherView = (TextView) convertView.findViewById(R.id.laoshi);
            holder.totalCountView = (TextView) convertView.findViewById(R.id.zongrenshu);
            holder.averageView = (TextView) convertView.findViewById(R.id.pingjunfen);
            holder.excellentCountView = (TextView) convertView.findViewById(R.id.youxiushu);
            holder.excellentRateView = (TextView) convertView.findViewById(R.id.youxiulv);
            holder.passCountView = (TextView) convertView.findViewById(R.id.hegeshu);
            holder.passRateView = (TextView) convertView.findViewById(R.id.hegelv);
            holder.cultivatedCountView = (TextView) convertView.findViewById(R.id.kunshengshu);
            holder.cultivatedRateView = (TextView) convertView.findViewById(R.id.kunshenglv);
            convertView.setTag(holder);

        } else {

            holder = (ThreeRateHolder) convertView.getTag();
        }

        // Each value goes straight to setText as its getter returns it; this adapter applies no
        // formatting.
        holder.subjectView.setText(rates.get(position).getCourse_name());
        holder.teacherView.setText(rates.get(position).getTeacher_name());
        holder.totalCountView.setText(rates.get(position).getJoin_Exam_people());
        holder.averageView.setText(rates.get(position).getAverage());
        // The pairs run count then rate: first the excellent pair, then the pass pair, then the
        // Xuekunshenglv pair, matching the holder's field pairs.
        holder.excellentCountView.setText(rates.get(position).getYouxiulv_people());
        holder.excellentRateView.setText(rates.get(position).getYouxiulv());
        holder.passCountView.setText(rates.get(position).getHegelv_people());
        holder.passRateView.setText(rates.get(position).getHegelv());
        holder.cultivatedCountView.setText(rates.get(position).getXuekunshenglv_people());
        holder.cultivatedRateView.setText(rates.get(position).getXuekunshenglv());

        return convertView;
    }


    class ThreeRateHolder{

        TextView subjectView;
        TextView teacherView;
        TextView totalCountView;
        TextView averageView;
        TextView excellentCountView;
        TextView excellentRateView;
        TextView passCountView;
        TextView passRateView;
        TextView cultivatedCountView;
        TextView cultivatedRateView;

    }


}
