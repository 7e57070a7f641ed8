/*
 * Binds home-school contact entries to rows that show the student name, the entry's content and a
 * phone icon. The list goes to ListBaseAdapter through super and is also kept here for getView.
 * getView reuses rows through a ContactViewHolder tag. It opens an SmsOptInDialog2 with the row's
 * number and student name when the phone icon is tapped.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.HomeSchoolPerson;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.View.SmsOptInDialog2;

public class ContactAdapter extends ListBaseAdapter

{
	List<HomeSchoolPerson> persons;
	Context context;
	public ContactAdapter(Context context , List<HomeSchoolPerson> persons) {
		super(context , persons);
		this.context = context;
		this.persons = persons;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ContactViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_huizhi_note, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.txtName);
			viewHolder.content = (TextView)convertView.findViewById(R.id.txtNamea);
			viewHolder.phone=(ImageView)convertView.findViewById(R.id.ivphone);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ContactViewHolder)convertView.getTag();
		}
		// A grey phone icon marks an empty or null number. The click listener is still attached
		// below, so the dialog opens with that empty value.
		if (TextUtils.isEmpty(persons.get(position).getMobile_number())){
			viewHolder.phone.setImageResource(R.drawable.phone_hui);
		}else {
			viewHolder.phone.setImageResource(R.drawable.phonea);
		}
		// A new listener is set on every bind so that it captures this call's position; a recycled
		// row therefore opens the dialog for the person it now shows.
		viewHolder.phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SmsOptInDialog2(context,persons.get(position).getMobile_number(),persons.get(position).getStudent_name()).show();
			}
		});
		viewHolder.name.setText(persons.get(position).getStudent_name()+": ");
		viewHolder.content.setText(persons.get(position).getContent());
		return convertView;
	}

	class ContactViewHolder {
        TextView name;
        TextView content;
        ImageView phone;
    }
}
