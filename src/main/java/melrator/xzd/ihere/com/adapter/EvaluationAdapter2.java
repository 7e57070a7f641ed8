/*
 * Lists ClassDetails records as rows showing the month-day date, the display name joined directly
 * with the score, and the evaluator's name. Each row has delete and handle buttons that do no work
 * themselves. They post a Message to the Handler supplied by the caller, carrying the row's
 * ClassDetails as obj, with what set to 3 for delete and 4 for handle. The handler's owner decides
 * what follows.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.ClassDetails;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;
import melrator.xzd.ihere.com.View.SwipeListView.SlideDeleteListView;

/**
 * 类说明  课堂事随手记的适配器
 */

public class EvaluationAdapter2 extends BaseAdapter {
    /**
     * 上下文
     */
    Context context;
    /**
     * 课堂表现
     */
    List<ClassDetails> details;
    /**
     * listView
     */
    SlideDeleteListView listView;
    /**
     * 消息
     */
    Handler handler;

    /**
     * The handler must be non-null, because both row buttons send to it without a check.
     */
    public EvaluationAdapter2(Context context, List<ClassDetails> details, SlideDeleteListView listView,Handler hander){
        this.context = context;
        this.details = details;
        this.listView = listView;
        this.handler  = hander;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        EvaluationAdapter2.ViewHolder holder;
        // Widgets are looked up once per inflated view and cached in the tag, so recycled views
        // skip the lookups.
        if (convertView == null){
            holder = new EvaluationAdapter2.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_more_education, null);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.shanchu);
            holder.handleButton = (TextView) convertView.findViewById(R.id.chuli);
            convertView.setTag(holder);
        }else {
            holder = (EvaluationAdapter2.ViewHolder) convertView.getTag();
        }
        holder.dateText.setText(DateUtils.formatMonthDay(details.get(i).getEva_date()));
        // Name and score are concatenated with no separator, so a score of 5 shows as the display
        // name with 5 appended directly.
        holder.statusText.setText( details.get(i).getDspName()+details.get(i).getScore());
        holder.nameText.setText( details.get(i).getEva_user_name());

        // Listeners are replaced on each bind so the captured position i matches the row currently
        // shown. details.get(i) is read at click time, so the message carries whatever sits at
        // that index when the button is pressed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message ms = new Message();
                ms.obj = details.get(i);
                ms.what = 3;    //删除
                handler.sendMessage(ms);
            }
        });

        holder.handleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message ms = new Message();
                ms.obj = details.get(i);
                ms.what = 4;    //处理
                handler.sendMessage(ms);
            }
        });
        return convertView;
    }
    class ViewHolder{
        TextView statusText, dateText,nameText, deleteButton, handleButton;
    }
}
