/*
 * Binds attendance records, each a string map with teacher_name and sign_in_status, to grid cells
 * that have two alternative layouts. The showNameLayout flag given at construction picks which
 * layout is visible, but every bind fills both with the name and a status badge whose text and
 * colors come from sign_in_status. Cells are reused through a SignInViewHolder kept in the view
 * tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import melrator.xzd.ihere.com.R;

public class SignInAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> items;
    /**
     * Caches the seven child views of manually_gv_item: the name_layout views belong to the
     * name-only layout, and photo, type and name belong to the photo layout.
     */
    class SignInViewHolder{
        LinearLayout nameLayout;
        LinearLayout photoLayout;
        ImageView photoView;
        TextView nameLayoutText;
        TextView nameLayoutType;
        TextView typeText;
        TextView nameText;
    }
    /**
     * Set only in the constructor and applied to every cell alike.
     */
    boolean showNameLayout;
    public SignInAdapter(Context context, ArrayList<HashMap<String, String>> items,boolean showNameLayout) {
        this.context = context;
        this.items = items;
        this.showNameLayout = showNameLayout;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Reads the item map by position on each bind; sign_in_status is compared with equals, so
     * every row's map must contain that key.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SignInViewHolder holder;
        if (convertView == null) {
            holder = new SignInViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.manually_gv_item, null);
            holder.nameLayout = convertView.findViewById(R.id.name_layout);
            holder.photoLayout = convertView.findViewById(R.id.photo_layout);
            holder.photoView = convertView.findViewById(R.id.photo);
            holder.nameLayoutText = convertView.findViewById(R.id.name_layout_name);
            holder.nameLayoutType = convertView.findViewById(R.id.name_layout_type);
            holder.typeText = convertView.findViewById(R.id.type);
            holder.nameText = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (SignInViewHolder) convertView.getTag();
        }
        // Exactly one of the two layouts is visible; the hidden one is still filled below.
        if (showNameLayout) {
            holder.nameLayout.setVisibility(View.VISIBLE);
            holder.photoLayout.setVisibility(View.GONE);
        } else {
            holder.nameLayout.setVisibility(View.GONE);
            holder.photoLayout.setVisibility(View.VISIBLE);
        }
        // The same name goes to both layouts, so either can be shown without rebinding.
        holder.nameLayoutText.setText(items.get(position).get("teacher_name"));
        holder.nameText.setText(items.get(position).get("teacher_name"));
        // sign_in_status codes: 0 is not signed in, on a grey badge with black text; 1 is signed
        // in, on green; 2 late, 3 left early and 4 absent share the same red; 5 on leave is
        // orange. Codes 1 to 5 use white text. Every branch writes identical text and colors to
        // nameLayoutType and typeText, so both layouts always agree.
        if(items.get(position).get("sign_in_status").equals("0")) {
            holder.nameLayoutType.setText("未签到");
            holder.nameLayoutType.setBackgroundColor(Color.parseColor("#EDEDED"));
            holder.nameLayoutType.setTextColor(Color.parseColor("#000000"));
            holder.typeText.setText("未签到");
            holder.typeText.setBackgroundColor(Color.parseColor("#EDEDED"));
            holder.typeText.setTextColor(Color.parseColor("#000000"));
        }
        else if(items.get(position).get("sign_in_status").equals("1")) {
            holder.nameLayoutType.setText("已签到");
            holder.nameLayoutType.setBackgroundColor(Color.parseColor("#8CC43D"));
            holder.nameLayoutType.setTextColor(Color.parseColor("#ffffff"));
            holder.typeText.setText("已签到");
            holder.typeText.setBackgroundColor(Color.parseColor("#8CC43D"));
            holder.typeText.setTextColor(Color.parseColor("#ffffff"));
        }
        else if(items.get(position).get("sign_in_status").equals("2")) {
            holder.nameLayoutType.setText("迟到");
            holder.nameLayoutType.setBackgroundColor(Color.parseColor("#EE2020"));
            holder.nameLayoutType.setTextColor(Color.parseColor("#ffffff"));
            holder.typeText.setText("迟到");
            holder.typeText.setBackgroundColor(Color.parseColor("#EE2020"));
            holder.typeText.setTextColor(Color.parseColor("#ffffff"));
        }
        else if(items.get(position).get("sign_in_status").equals("3")) {
            holder.nameLayoutType.setText("早退");
            holder.nameLayoutType.setBackgroundColor(Color.parseColor("#EE2020"));
            holder.nameLayoutType.setTextColor(Color.parseColor("#ffffff"));
            holder.typeText.setText("早退");
            holder.typeText.setBackgroundColor(Color.parseColor("#EE2020"));
            holder.typeText.setTextColor(Color.parseColor("#ffffff"));
        }
        else if(items.get(position).get("sign_in_status").equals("4")) {
            holder.nameLayoutType.setText("旷会");
            holder.nameLayoutType.setBackgroundColor(Color.parseColor("#EE2020"));
            holder.nameLayoutType.setTextColor(Color.parseColor("#ffffff"));
            holder.typeText.setText("旷会");
            holder.typeText.setBackgroundColor(Color.parseColor("#EE2020"));
            holder.typeText.setTextColor(Color.parseColor("#ffffff"));
        }
        else if(items.get(position).get("sign_in_status").equals("5")) {
            holder.nameLayoutType.setText("请假");
            holder.nameLayoutType.setBackgroundColor(Color.parseColor("#F2952B"));
            holder.nameLayoutType.setTextColor(Color.parseColor("#ffffff"));
            holder.typeText.setText("请假");
            holder.typeText.setBackgroundColor(Color.parseColor("#F2952B"));
            holder.typeText.setTextColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }
}
