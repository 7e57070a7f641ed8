/*
 * Shows a list of file paths by their last name segment, in the item_minutes layout that
 * MinutesFileAdapter2 also uses. The close icon in that layout is always hidden here, so rows are
 * read-only. Rows are recycled through a holder in the view's tag.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.R;

public class FileNameAdapter extends BaseAdapter {
    Context context;
    List<String> fileNames;

    public FileNameAdapter(Context context, List<String> fileNames){
        this.context = context;
        this.fileNames = fileNames;
    }

    @Override
    public int getCount() {
        // One row per path string, in list order.
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileNameViewHolder fileNameViewHolder;
        if (convertView == null) {
            fileNameViewHolder = new FileNameViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_minutes, null);
            fileNameViewHolder.fileNameText = (TextView) convertView.findViewById(R.id.file_name);
            fileNameViewHolder.closeImage = (ImageView) convertView.findViewById(R.id.close);
            convertView.setTag(fileNameViewHolder);
        }else {
            fileNameViewHolder = (FileNameViewHolder) convertView.getTag();
        }
        // Splits on "/" and takes the last piece: "/sdcard/docs/a.pdf" shows "a.pdf", and a path
        // with no "/" shows whole.
        fileNameViewHolder.fileNameText.setText(fileNames.get(position).split("/")[fileNames.get(position).split("/").length - 1]);
        // Hidden on every bind, since the layout's close icon is not used by this list.
        fileNameViewHolder.closeImage.setVisibility(View.GONE);
        return convertView;
    }

    class FileNameViewHolder {
        TextView fileNameText;
        ImageView closeImage;
    }
}
