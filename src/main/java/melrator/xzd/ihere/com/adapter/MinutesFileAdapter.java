/*
 * Lists meeting-minutes files by name, each with a close icon. The adapter never changes the list
 * itself. Tapping close sends a Message with what 2 and the row position to the Handler supplied
 * by the owner. Whether the list is changed and redrawn afterwards is up to that handler.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.FileInfo;
import melrator.xzd.ihere.com.R;

/**
 * 会议纪要
 */
public class MinutesFileAdapter extends BaseAdapter {
    Context context;
    List<FileInfo> files;
    Handler handler;

    public MinutesFileAdapter(Context context, List<FileInfo> files, Handler handler) {
        this.context = context;
        this.files = files;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MinutesFileHolder holder;
        if(convertView==null){
            holder = new MinutesFileHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_minutes,null);
            holder.fileNameView = (TextView) convertView.findViewById(R.id.file_name);
            holder.closeView = (ImageView) convertView.findViewById(R.id.close);
            convertView.setTag(holder);
        }else {
            holder = (MinutesFileHolder) convertView.getTag();
        }

        holder.fileNameView.setText(files.get(position).getFile_name());
        // The listener is rebuilt on every bind, so the position it captures matches the row's
        // current item after recycling.
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                message.what = 2;
                // The position is boxed as an Integer in obj, so the handler has to read it back
                // as that type.
                message.obj = position;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    class MinutesFileHolder{
        TextView fileNameView;
        ImageView closeView;
    }
}
