/*
 * Builds a timeline of HomeSchoolBean notices. Each row shows the title, the message, read and
 * unread counts, a formatted send date with weekday, the raw send time cut to 11 characters, and
 * the first office name with the sender name. The first row gets its own node drawable and hides
 * the dashed connector, while later rows use the second drawable and show it. A row's add button
 * opens FaqiTongzhi with the notice passed in extras. setData swaps the backing list and refreshes
 * the view.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import melrator.xzd.ihere.com.Activity.Interactive.HomeSchool.FaqiTongzhi;
import melrator.xzd.ihere.com.Bean.HomeSchoolBean;
import melrator.xzd.ihere.com.Bean.SearchViewOfficeBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.DateUtils;

/**
 * 消息中心的任务列表
 */
public class HomeSchoolAdapter extends BaseAdapter {
    private Context context;
    private List<HomeSchoolBean> items; //家校通集合
    public HomeSchoolAdapter(Context context, List<HomeSchoolBean> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The reference is replaced outright rather than copied, so later changes the caller makes to
     * this list show up on the next refresh.
     */
    public void setData(List<HomeSchoolBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentview, ViewGroup arg2) {
        final ViewHolder holder;
        if (contentview == null) {
            contentview = LayoutInflater.from(context).inflate(R.layout.itemedittext, null);
            holder = new ViewHolder();
            holder.container=(LinearLayout) contentview.findViewById(R.id.lnone);
            holder.oneImage = (ImageView) contentview.findViewById(R.id.oneimage);
            holder.threeImage= (ImageView)contentview.findViewById(R.id.threeimage);
            holder.addButton=(ImageView)contentview.findViewById(R.id.add);
            holder.titleText =(TextView) contentview.findViewById(R.id.titile);
            holder.contentText=(TextView) contentview.findViewById(R.id.neirong);
            holder.dateText=(TextView) contentview.findViewById(R.id.datariqi);
            holder.readNumText= (TextView)contentview.findViewById(R.id.yidu);
            holder.unreadText=(TextView) contentview.findViewById(R.id.tvunreadread);
            holder.noReadNumText=(TextView) contentview.findViewById(R.id.weidu);
            holder.sendTimeText=(TextView) contentview.findViewById(R.id.sendtimea);
            holder.teacherNameText=(TextView) contentview.findViewById(R.id.banzhuren);
            contentview.setTag(holder);
        } else {
            holder = (ViewHolder) contentview.getTag();
        }
        // The listener is set on every bind so the click uses the current position. The bean goes
        // in as a Serializable extra, so HomeSchoolBean must implement Serializable or the cast
        // throws. Title and message are also sent as separate extras, with "name" set to "5".
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,FaqiTongzhi.class);
                intent.putExtra("name","5");
                intent.putExtra("TitleNeirong",(Serializable) items.get(position));
                intent.putExtra("biaoti",items.get(position).getMsg_title());
                intent.putExtra("content",items.get(position).getMsg());
                context.startActivity(intent);
            }
        });
        // The node style depends only on position, and both branches set visibility, so a recycled
        // view never keeps the first row's hidden connector.
        if (position==0){
            holder.oneImage.setBackgroundResource(R.drawable.jie_dian_one);  //设置新发送条目节点样式
            holder.threeImage.setVisibility(View.INVISIBLE);                 //底部虚线隐藏
        }else{
            holder.oneImage.setBackgroundResource(R.drawable.jie_dian_two);
            holder.threeImage.setVisibility(View.VISIBLE);
        }

        //各个部分赋值

        String dateStr = "";
        // A send time in the pattern yyyy-MM-dd HH:mm:ss is reformatted as month and day followed
        // by the 月 and 日 characters. If parsing fails, dateStr keeps the raw text. If the time is
        // empty, dateStr stays empty and the date line starts with a space.
        if (!TextUtils.isEmpty(items.get(position).getSend_time())) {
            dateStr = items.get(position).getSend_time();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(dateStr);
                dateStr = new SimpleDateFormat("MM月dd日").format(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The unread badge is hidden for every row, so unread counts appear only through
        // noReadNumText.
        holder.unreadText.setVisibility(View.GONE);

        holder.dateText.setText(dateStr+" "+DateUtils.getWeekdayName(items.get(position).getSend_time()));
        // For a full 19-character time in the pattern above, the first 11 characters are the date
        // plus the trailing space. Strings of 11 characters or fewer are shown whole.
        if (items.get(position).getSend_time().length()>11 ){
            holder.sendTimeText.setText(items.get(position).getSend_time().substring(0,11));
        }else{
            holder.sendTimeText.setText(items.get(position).getSend_time());
        }
        holder.titleText.setText(items.get(position).getMsg_title());
        holder.contentText.setText(items.get(position).getMsg());
        holder.readNumText.setText(items.get(position).getReadNum());
        holder.noReadNumText.setText(items.get(position).getNoReadNum());
        // Only the first office entry is used. With a null or empty list, the name line is cleared.
        if (items.get(position).getSearchViewOfficeBeanList() != null && items.get(position).getSearchViewOfficeBeanList().size() > 0) {
            if (!TextUtils.isEmpty(items.get(position).getSearchViewOfficeBeanList().get(0).getOffice_name())) {
                holder.teacherNameText.setText(items.get(position).getSearchViewOfficeBeanList().get(0).getOffice_name()
                        +" "+items.get(position).getuName());
            } else {
                // A blank office name still leaves the single leading space before the sender
                // name.
                holder.teacherNameText.setText(" " + items.get(position).getuName());
            }
        } else {
            holder.teacherNameText.setText("");
        }
        return contentview;
    }


    class ViewHolder {
        LinearLayout container;
        ImageView oneImage ,addButton,threeImage;
        TextView titleText, contentText,dateText,readNumText,noReadNumText,unreadText,teacherNameText,sendTimeText;
    }
}
