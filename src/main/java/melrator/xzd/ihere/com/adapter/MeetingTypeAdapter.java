/*
 * Shows meeting types as text chips and draws each one as selected or not from the item's own
 * isSelect flag. The adapter keeps no selection state of its own. Callers therefore change the
 * flag on the items and then call notifyDataSetChanged so that getView reads the flags again.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.MeetingType;
import melrator.xzd.ihere.com.R;

public class MeetingTypeAdapter extends BaseAdapter{
    Context context;
    List<MeetingType> types;

    public MeetingTypeAdapter(Context context, List<MeetingType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int i) {
        return types.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MeetingTypeHolder holder;
        if(convertView==null){
            holder = new MeetingTypeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_type,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }else {
            holder = (MeetingTypeHolder) convertView.getTag();
        }
        holder.nameView.setText(types.get(i).getName());
        // Both branches set the background and the text color, so a recycled view never keeps the
        // look of the other state. Selected chips get white text on text_bg_origh, and unselected
        // chips get black text on text_bg_gray.
        if(types.get(i).isSelect()){
            holder.nameView.setBackgroundResource(R.drawable.text_bg_origh);
            holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            holder.nameView.setBackgroundResource(R.drawable.text_bg_gray);
            holder.nameView.setTextColor(Color.parseColor("#000000"));

        }
        return convertView;
    }

    class MeetingTypeHolder{
        TextView nameView;
    }
}
