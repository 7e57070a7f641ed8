/*
 * Lists print requests, showing for each one the file type, requester, expected finish time, a
 * coloured status and a response-quality line. The status, together with the current teacher id
 * from MyApplication, decides whether the edit icon is live; the copy icon is always live. Both
 * icons open ApplyPrintAct with a string type extra ("1" for edit, "2" for copy), the isManager
 * value and the chosen Print. That screen must tell the two modes apart by the type string.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Activity.SchoolManage.Print.ApplyPrintAct;
import melrator.xzd.ihere.com.Application.MyApplication;
import melrator.xzd.ihere.com.Bean.Print;
import melrator.xzd.ihere.com.R;

public class PrintListAdapter extends BaseAdapter {
    List<Print> prints = new ArrayList<>();
    Context context;
    /**
     * Passed through unchanged as the is_manager extra of every ApplyPrintAct launch from this
     * list.
     */
    String isManager;
    MyApplication app;

    public PrintListAdapter(List<Print> prints, String isManager, Context context) {
        this.prints = prints;
        this.isManager = isManager;
        this.context = context;
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return prints.size();
    }

    @Override
    public Object getItem(int position) {
        return prints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_print, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.applyName = (TextView) convertView.findViewById(R.id.apply_name);
            viewHolder.quality = (TextView) convertView.findViewById(R.id.quality);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.editImage = (ImageView) convertView.findViewById(R.id.edit_image);
            viewHolder.copyImage = (ImageView) convertView.findViewById(R.id.copy_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(prints.get(position).getFile_type());
        viewHolder.applyName.setText("申请人:" + prints.get(position).getSubmit_person());
        viewHolder.time.setText("预计完成时间:" + prints.get(position).getExpect_take_time());
        // The colour follows the status. 未受理 (not accepted) and 已终止 (terminated) are red, and the
        // other three listed statuses are green. The status text itself is shown as given.
        viewHolder.status.setText(prints.get(position).getStatus());
        if (prints.get(position).getStatus().equals("未受理")) {
            viewHolder.status.setTextColor(Color.parseColor("#FE0001"));
        } else if (prints.get(position).getStatus().equals("已受理")) {
            viewHolder.status.setTextColor(Color.parseColor("#BAD996"));
        } else if (prints.get(position).getStatus().equals("已完成")) {
            viewHolder.status.setTextColor(Color.parseColor("#BAD996"));
        } else if (prints.get(position).getStatus().equals("已取件")) {
            viewHolder.status.setTextColor(Color.parseColor("#BAD996"));
        } else if (prints.get(position).getStatus().equals("已终止")) {
            viewHolder.status.setTextColor(Color.parseColor("#FE0001"));
        }
        // Three known quality values get the 响应质量 (response quality) label, and only 尚未完成 (not yet
        // done) shows in red. Any other value is shown as countdown text in orange, under the
        // label 完成时间倒计时.
        if (prints.get(position).getResponse_quality().equals("尚未完成")) {
            // Html.fromHtml lets the font tag colour only the value, while the label keeps the
            // view's default text colour.
            viewHolder.quality.setText(Html.fromHtml("响应质量:<font color='#FE0001'>" + prints.get(position).getResponse_quality() + "</font>"));
        } else if (prints.get(position).getResponse_quality().equals("提前完成")) {
            viewHolder.quality.setText(Html.fromHtml("响应质量:<font color='#BAD996'>" + prints.get(position).getResponse_quality() + "</font>"));
        } else if (prints.get(position).getResponse_quality().equals("逾期完成")) {
            viewHolder.quality.setText(Html.fromHtml("响应质量:<font color='#BAD996'>" + prints.get(position).getResponse_quality() + "</font>"));
        } else {
            viewHolder.quality.setText(Html.fromHtml("完成时间倒计时:<font color='#F39B37'>" + prints.get(position).getResponse_quality() + "</font>"));
        }
        // Editing is offered only to the teacher who submitted the request, and only while the
        // request is still 未受理. getSubmit_teacher_id must not return null, since equals is called
        // on it.
        if (prints.get(position).getSubmit_teacher_id().equals(app.getUserInfo().getTeacher_id())&&prints.get(position).getStatus().equals("未受理")){
            viewHolder.editImage.setImageResource(R.drawable.bianji);
            viewHolder.editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //type==1 代表编辑申请
                    Intent intent = new Intent(context, ApplyPrintAct.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("is_manager", isManager);
                    // Passing a Print through an Intent this way requires the class to implement
                    // Serializable or Parcelable.
                    intent.putExtra("print", prints.get(position));
                    context.startActivity(intent);
                }
            });
        }else {
            viewHolder.editImage.setImageResource(R.drawable.bianji_hui);
            // The listener is cleared so that a recycled row which was once editable does not keep
            // opening the edit screen for another request.
            viewHolder.editImage.setOnClickListener(null);
        }

        // Copy is set on every row regardless of owner or status. position is final, so each click
        // sends the Print bound to this row.
        viewHolder.copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //type==2 代表复制申请
                Intent intent = new Intent(context, ApplyPrintAct.class);
                intent.putExtra("type", "2");
                intent.putExtra("is_manager", isManager);
                intent.putExtra("print", prints.get(position));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the seven views that are looked up once per inflated row.
     */
    public class ViewHolder {
        TextView title, status, applyName, quality, time;
        ImageView editImage, copyImage;
    }
}
