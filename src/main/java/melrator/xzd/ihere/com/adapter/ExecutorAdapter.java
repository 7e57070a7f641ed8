/*
 * Lists executors by name and mobile number, with a phone icon on each row. When a number is
 * present, tapping the icon opens a centered popup showing the name and number. The popup has an
 * SMS button, which sends an ACTION_SENDTO intent with an smsto: URI, and a call button that goes
 * through PhoneCallHelper. When the number is null or empty, the icon is grey and does nothing, so
 * the popup is never opened from that row.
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

import java.util.List;

import melrator.xzd.ihere.com.Bean.Executor;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.PhoneCallHelper;

public class ExecutorAdapter extends BaseAdapter {

    Context context;
    List<Executor> executors;

    public ExecutorAdapter(Context context, List<Executor> executors) {

        this.context = context;
        this.executors = executors;

    }

    @Override
    public int getCount() {

        return executors.size();
    }

    @Override
    public Object getItem(int position) {

        return executors.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ExecutorHolder holder;

        if (convertView == null) {

            holder = new ExecutorHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_venues_list, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.phoneView = (ImageView) convertView.findViewById(R.id.phone);

            convertView.setTag(holder);

        } else {

            holder = (ExecutorHolder) convertView.getTag();

        }

        // String concatenation turns a null number into the text "null", so such a row reads as
        // the name followed by " null".
        holder.nameView.setText(executors.get(position).getReal_name() + " " + executors.get(position).getMobile_number());

        // Null or empty number: grey icon, and any click listener left by a recycled row is cleared.
        if (TextUtils.isEmpty(executors.get(position).getMobile_number())) {

            holder.phoneView.setImageResource(R.drawable.phone_hui);
            holder.phoneView.setOnClickListener(null);

        } else {

            holder.phoneView.setImageResource(R.drawable.phonea);
            // A final copy of the holder is needed so the anonymous listener can capture it.
            final ExecutorHolder phoneHolder = holder;


            holder.phoneView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The executor is looked up again at click time by the captured position, so
                    // the popup uses whatever the list holds at that index when the icon is
                    // tapped.
                    showContactPopup(phoneHolder.phoneView, executors.get(position).getMobile_number(), executors.get(position).getReal_name());
                }

            });

        }

        return convertView;
    }

    class ExecutorHolder {

        TextView nameView;
        ImageView phoneView;

    }


    /**
     * Builds a new popup on every call. batchView only supplies the window for showAtLocation, and
     * the popup is centered with zero offsets.
     */
    private void showContactPopup(View batchView, final String phone, String name) {

        View contentsContactView = LayoutInflater.from(context).inflate(R.layout.duanxinphone, null);

        ImageView messageView = (ImageView) contentsContactView.findViewById(R.id.ivmessage);
        ImageView phoneView = (ImageView) contentsContactView.findViewById(R.id.ivphone);
        TextView phoneTextView = (TextView) contentsContactView.findViewById(R.id.studentphone);
        TextView nameTextView = (TextView) contentsContactView.findViewById(R.id.studentname);

        phoneTextView.setText(phone);
        nameTextView.setText(name);

        // Only a non-empty number gets active icons and click listeners; otherwise both icons are
        // grey and taps on them do nothing.
        if (!TextUtils.isEmpty(phone)) {

            phoneView.setImageResource(R.drawable.phonea);
            messageView.setImageResource(R.drawable.messagea);

            messageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("smsto:" + phone);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    context.startActivity(intent);
                }

            });

            phoneView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PhoneCallHelper.callPhone(context, phone);
                }

            });

        } else {

            phoneView.setImageResource(R.drawable.phone_hui);
            messageView.setImageResource(R.drawable.message_hui);

        }

        // The true argument makes the popup focusable, so it takes focus while shown. It spans the
        // full width, and its height wraps the content.
        final PopupWindow popupWindow = new PopupWindow(contentsContactView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOutsideTouchable(true);
        // Setting a background drawable is what lets outside touches dismiss the popup on older
        // platform versions; setOutsideTouchable alone does not do it there.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(batchView, Gravity.CENTER, 0, 0);
        View view = contentsContactView.findViewById(R.id.viewdianji);

        // Tapping the viewdianji view inside the popup dismisses the popup; the SMS and call
        // buttons leave it open.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }

        });


    }


}
