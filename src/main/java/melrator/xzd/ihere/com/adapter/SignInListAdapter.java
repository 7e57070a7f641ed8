/*
 * Renders one text row per person record, a HashMap of string fields. Tapping a row's button opens
 * a centered popup offering SMS and a phone call to that person's mobile_number. The role string
 * fixes the row format for the adapter's life: role "0" shows the name with repmsg, any other role
 * the name with the time part of sign_in_date. The popup is built fresh on each tap and disables
 * its actions when the number is empty.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.PhoneCallHelper;

public class SignInListAdapter extends BaseAdapter {
    Context context;
    /**
     * Keys read are teacher_name, repmsg, sign_in_date and mobile_number; a missing key yields
     * null from get.
     */
    List<HashMap<String,String>> records;
    String role;
    public SignInListAdapter(Context context, List<HashMap<String,String>> records, String role) {
        this.context=context;
        this.records=records;
        this.role=role;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.return_meeting_lv_item,null);
            viewHolder.nameView= (TextView) convertView.findViewById(R.id.text_qiandao_name);
            viewHolder.signInView= (TextView) convertView.findViewById(R.id.text_qiandao);
            viewHolder.callButton= (ImageView) convertView.findViewById(R.id.image_qiandao);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // role does not change for an adapter instance, so recycled rows always go through the
        // same branch and its visibility settings.
        if (role.equals("0")){
            viewHolder.signInView.setVisibility(View.GONE);
            viewHolder.nameView.setText(records.get(position).get("teacher_name")+":"+records.get(position).get("repmsg"));
        }else {
            viewHolder.signInView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setVisibility(View.GONE);
            // substring(11, length-3) keeps the characters between the date and the seconds, so a
            // value shaped "yyyy-MM-dd HH:mm:ss" yields "HH:mm". A null value or one shorter than
            // 14 characters throws.
            viewHolder.signInView.setText(records.get(position).get("teacher_name")+"("+records.get(position).get("sign_in_date").substring(11,records.get(position).get("sign_in_date").length()-3)+")");
        }

        // viewHolder is reassigned above, so a final copy is needed for the anonymous listener to
        // capture it.
        final ViewHolder finalViewHolder = viewHolder;
        // The listener reads the record at the captured position when tapped. Both branches pass
        // the same arguments, so the popup always opens and deals with an empty number itself.
        viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(records.get(position).get("mobile_number"))){
                    showContactPopup(finalViewHolder.callButton,records.get(position).get("mobile_number"),records.get(position).get("teacher_name"));
                }else {
                    showContactPopup(finalViewHolder.callButton,records.get(position).get("mobile_number"),records.get(position).get("teacher_name"));
                }
            }
        });
        return convertView;
    }


    /**
     * anchor only supplies the window for showAtLocation; the popup is centered regardless of
     * where the anchor sits.
     */
    private void showContactPopup(View anchor,final String phone,String teacher_name) {
        View view=LayoutInflater.from(context).inflate(R.layout.duanxinphone,null);
        ImageView message = (ImageView) view.findViewById(R.id.ivmessage);
        ImageView phoneImageView = (ImageView) view.findViewById(R.id.ivphone);

        TextView p = view.findViewById(R.id.studentphone);
        TextView n = view.findViewById(R.id.studentname);

        p.setText(phone);
        n.setText(teacher_name);

        // TextUtils.isEmpty treats null and "" alike, so a missing mobile_number also takes the
        // greyed branch. That branch sets no click listeners, so tapping the icons does nothing.
        if (!TextUtils.isEmpty(phone)) {
            phoneImageView.setImageResource(R.drawable.phonea);
            message.setImageResource(R.drawable.messagea);

            message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with an smsto: URI opens a composer addressed to the number
                    // without sending anything.
                    Uri smsToUri = Uri.parse("smsto:" + phone);
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    context.startActivity(mIntent);
                }
            });


            phoneImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   PhoneCallHelper.callPhone(context,phone);

                }
            });
        }else {
            phoneImageView.setImageResource(R.drawable.phone_hui);
            message.setImageResource(R.drawable.message_hui);
        }
        // The true argument makes the popup focusable so it takes key events such as back.
        // Together with outside-touch enabled and a background drawable, a tap outside the content
        // dismisses it.
        PopupWindow meunUpWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
                LayoutParams.WRAP_CONTENT,true);
        meunUpWindow.setOutsideTouchable(true);
        meunUpWindow.setBackgroundDrawable(new BitmapDrawable());
        meunUpWindow.showAtLocation(anchor, Gravity.CENTER,0,0);

        // The viewdianji view is the explicit close target inside the popup layout. meunUpWindow
        // is effectively final, so the listener can capture it.
        view.findViewById(R.id.viewdianji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meunUpWindow.dismiss();
            }
        });

    }
    class ViewHolder{
        TextView nameView;
        TextView signInView;
        ImageView callButton;
    }
}
