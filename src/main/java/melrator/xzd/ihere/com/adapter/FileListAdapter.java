/*
 * Binds SelectFileAct's FileInfo rows to item_file: the icon and checkbox visibility depend on
 * whether the entry is a directory, and the checkbox state follows the select flag. The list is
 * held by reference and read on every call.
 */
package melrator.xzd.ihere.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melrator.xzd.ihere.com.Bean.FileInfo;
import melrator.xzd.ihere.com.R;

/**
 * Rows of SelectFileAct: a folder or file icon, the name and, for a file, whether it is chosen
 * (FileInfo select "0").
 */
public class FileListAdapter extends BaseAdapter {

    /** Suffixes of the documents and pictures that can be sent on (FileInfo.isAimFile). */
    public static final List<String> supportedSuffixes = Arrays.asList(".doc", ".docx", ".xls", ".xlsx",
            ".ppt", ".pptx", ".pdf", ".txt", ".jpg", ".jpeg", ".png");

    public enum FileType2 {
        DIRECTORY, FILE
    }

    private Context context;
    /**
     * The caller's list, not a copy; changes show after the adapter is refreshed.
     */
    private ArrayList<FileInfo> files;

    public FileListAdapter(Context context, ArrayList<FileInfo> files) {
        this.context = context;
        this.files = files;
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
        if (convertView == null) {
            // Inflated against parent without attaching, so the ListView's layout params apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        }
        FileInfo file = files.get(position);
        // Only the exact string "0" means a folder; any other value, including null, is drawn as a
        // file.
        boolean directory = "0".equals(file.getIsDirectory());
        ((ImageView) convertView.findViewById(R.id.file_icon)).setImageResource(directory ? R.drawable.file_folder : R.drawable.file_doc);
        ((TextView) convertView.findViewById(R.id.file_name)).setText(file.getFile_name());
        CheckBox select = (CheckBox) convertView.findViewById(R.id.file_select);
        // Folders get no checkbox at all, with GONE so it takes no space.
        select.setVisibility(directory ? View.GONE : View.VISIBLE);
        // Set on every bind, checked or not, so a recycled row never keeps the previous file's
        // tick.
        select.setChecked("0".equals(file.getSelect()));
        return convertView;
    }
}
