/*
 * Lists picked files by name in item_minutes rows, each with a close button that reports the row's
 * position to a Handler supplied by the caller. The adapter changes no data itself: the Handler
 * gets a message with what 5 and the position as obj, and any removal and refresh is the Handler
 * owner's job. Rows are recycled through a holder in the view's tag.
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

import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.Utils.File.ImageItem;

public class MinutesFileAdapter2 extends BaseAdapter {
    Context context;
    List<ImageItem> files;
    /**
     * Receives close clicks; it is never checked for null before sendMessage.
     */
    Handler handler;

    public MinutesFileAdapter2(Context context, List<ImageItem> files, Handler handler){
        this.context = context;
        this.files = files;
        this.handler = handler;
    }
    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MinutesFileViewHolder minutesFileViewHolder;
        if (convertView == null) {
            minutesFileViewHolder = new MinutesFileViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_minutes, null);
            minutesFileViewHolder.fileNameText = (TextView) convertView.findViewById(R.id.file_name);
            minutesFileViewHolder.closeButton = (ImageView) convertView.findViewById(R.id.close);
            convertView.setTag(minutesFileViewHolder);
        }else {
            minutesFileViewHolder = (MinutesFileViewHolder) convertView.getTag();
        }
        // Shows the path's last "/" piece: "/sdcard/a/b.pdf" splits to "", "sdcard", "a", "b.pdf"
        // and shows "b.pdf". The length check picks index 0 when the split returns no pieces.
        minutesFileViewHolder.fileNameText.setText(files.get(position).getPath().split("/")[files.get(position).getPath().split("/").length >= 1 ? files.get(position).getPath().split("/").length - 1 : 0]);
        // A new listener is set on each bind, replacing the old one, so a recycled row reports its
        // current position and not the one it was first built for.
        minutesFileViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tell the handler which file was closed
                Message message = new Message();
                message.what = 5;
                // The position goes in as a boxed Integer, so the receiver must read obj as
                // Integer and match it against the same files list.
                message.obj = position;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    class MinutesFileViewHolder {
        TextView fileNameText;
        ImageView closeButton;
    }
}
