/*
 * Shows each AttendanceDetails person as a name label whose look depends on a fixed mode string
 * given at construction. Mode "0" paints every name orange on g_orangehui; mode "1" shows selected
 * people on text_bg_origh in white and the rest on gray in black; any other mode paints all names
 * gray and black. Rows are recycled through a holder in the view's tag, and each bind sets both
 * background and text color so no old style stays.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.AttendanceDetails;
import melrator.xzd.ihere.com.R;

public class PersonnelAdapter2 extends BaseAdapter {
    Context context;
    List<AttendanceDetails> details;
    /**
     * Fixed for the adapter's life, since nothing here changes it after the constructor.
     */
    String mode;

    public PersonnelAdapter2(Context context, List<AttendanceDetails> details, String mode){
        this.context = context;
        this.details = details;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonnelViewHolder personnelViewHolder;
        if (convertView == null){
            personnelViewHolder = new PersonnelViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personnel, null);
            personnelViewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(personnelViewHolder);
        }else {
            personnelViewHolder = (PersonnelViewHolder) convertView.getTag();
        }
        personnelViewHolder.nameText.setText(details.get(position).getReal_name());
        // Mode "0" ignores isSelect and styles every row the same.
        if (mode.equals("0")){
            personnelViewHolder.nameText.setBackgroundResource(R.drawable.g_orangehui);
            personnelViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.orangea));
        }else if (mode.equals("1")){
            // In mode "1" the style follows each record's isSelect, so toggling it and notifying
            // the adapter recolors only that name.
            if (details.get(position).isSelect()){
                personnelViewHolder.nameText.setBackgroundResource(R.drawable.text_bg_origh);
                personnelViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            }else {
                personnelViewHolder.nameText.setBackgroundResource(R.drawable.text_bg_gray);
                personnelViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            }
        }else {
            // Any mode other than "0" or "1" falls here and matches the unselected look of mode
            // "1".
            personnelViewHolder.nameText.setBackgroundResource(R.drawable.text_bg_gray);
            personnelViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    class PersonnelViewHolder {
        TextView nameText;
    }
}
