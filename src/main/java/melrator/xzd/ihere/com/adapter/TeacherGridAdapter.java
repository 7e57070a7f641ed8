/*
 * Renders people records as grid cells showing teacher_name. Tapping a cell's image opens a
 * centered contact popup with SMS and call actions for that record's mobile_number. The popup
 * behaves as in SignInListAdapter: it is inflated fresh per tap, is dismissed by an outside tap or
 * its viewdianji view, and only wires its actions when the number is non-empty.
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

public class TeacherGridAdapter extends BaseAdapter {
    Context context;
    /**
     * Each map is one person; teacher_name and mobile_number are read, and a missing key yields
     * null.
     */
    List<HashMap<String,String>> teachers;
    public TeacherGridAdapter(Context context,List<HashMap<String,String>> teachers){
        this.context=context;
        this.teachers=teachers;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.return_meeting_gv_item,null);
            viewHolder.avatar= (ImageView) convertView.findViewById(R.id.tle);
            viewHolder.name= (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // Only the name is bound. The image keeps whatever the cell layout defines, since no
        // avatar is loaded here.
        viewHolder.name.setText(teachers.get(position).get("teacher_name"));

        // Reattached on each bind so a recycled cell opens the popup for its current position.
        // Both branches pass identical arguments, leaving the empty-number case to
        // showContactPopup.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(teachers.get(position).get("mobile_number"))){
                    showContactPopup(viewHolder.avatar,teachers.get(position).get("mobile_number"),teachers.get(position).get("teacher_name"));
                }else {
                    showContactPopup(viewHolder.avatar,teachers.get(position).get("mobile_number"),teachers.get(position).get("teacher_name"));
                }
            }
        });
        return convertView;
    }

    /**
     * anchor only supplies the window token, and the popup is always centered. Each call builds a
     * new view and PopupWindow, so nothing carries over between taps.
     */
    private void showContactPopup(View anchor,final String phone,String teacher_name) {
        View view=LayoutInflater.from(context).inflate(R.layout.duanxinphone,null);
        ImageView message=view.findViewById(R.id.ivmessage);
        ImageView phoneImageView=view.findViewById(R.id.ivphone);

        TextView p=view.findViewById(R.id.studentphone);
        TextView n=view.findViewById(R.id.studentname);

        p.setText(phone);
        n.setText(teacher_name);

        // null and "" both count as empty here. In that case greyed icons are shown and no
        // listeners are set, so tapping them does nothing.
        if (!TextUtils.isEmpty(phone)) {
            phoneImageView.setImageResource(R.drawable.phonea);
            message.setImageResource(R.drawable.messagea);

            message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri smsToUri = Uri.parse("smsto:" + phone);
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    context.startActivity(mIntent);
                }
            });


            phoneImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialling goes to PhoneCallHelper with the number captured when the popup was
                    // built.
                    PhoneCallHelper.callPhone(context,phone);

                }
            });
        }else {
            phoneImageView.setImageResource(R.drawable.phone_hui);
            message.setImageResource(R.drawable.message_hui);
        }
        // The popup is full width and as tall as its content. The true argument makes it
        // focusable, and with outside touch enabled plus a background drawable, a tap outside
        // closes it.
        PopupWindow meunUpWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.
                LayoutParams.WRAP_CONTENT,true);
        meunUpWindow.setOutsideTouchable(true);
        meunUpWindow.setBackgroundDrawable(new BitmapDrawable());
        meunUpWindow.showAtLocation(anchor, Gravity.CENTER,0,0);

        view.findViewById(R.id.viewdianji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meunUpWindow.dismiss();
            }
        });

    }

    class ViewHolder{
        ImageView avatar;
        TextView name;
    }
}
