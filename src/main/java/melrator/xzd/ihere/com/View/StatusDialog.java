/*
 * Shows a grid of Status items in which tapping one marks it as the only selected item, and the OK
 * button hands the selected item to OnStatusSelectListener. The dialog writes selection flags
 * directly onto the Status objects of the caller's list, and the adapter reads the same list, so
 * the flags survive after the dialog closes. Cancel closes the dialog without a callback.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import melrator.xzd.ihere.com.Bean.Status;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.StatusAdapter;

public class StatusDialog extends Dialog {
    MyGridView gridView;
    StatusAdapter adapter;
    TextView cancelButton;
    TextView okButton;
    private Context context;
    /**
     * This list is shared with the caller and the adapter, not copied, so every setSelect call
     * here changes the caller's objects.
     */
    List<Status> statuses;
    private OnStatusSelectListener listener;

    public interface OnStatusSelectListener {
        void onStatusSelected(Status status);
    }

    public StatusDialog(Context context, List<Status> statuses) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.statuses = statuses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_status);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        cancelButton = (TextView) findViewById(R.id.cancel);
        okButton = (TextView) findViewById(R.id.yes_ok);
        gridView = (MyGridView) findViewById(R.id.status_gride);
        // The adapter is given the same list, so notifyDataSetChanged redraws it from the flags
        // set in the click handler.
        adapter = new StatusAdapter(context, statuses);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a tap exactly one flag is true. Tapping position 2 in a list of five
                // leaves only index 2 selected.
                for (int i = 0; i < statuses.size(); i++) {
                    if (position == i) {
                        statuses.get(i).setSelect(true);
                    } else {
                        statuses.get(i).setSelect(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With no listener set, OK does nothing and the dialog stays open. When none of the items
        // is flagged, the listener receives null. If the caller pre-set several flags, the first
        // one flagged wins.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Status status = null;
                    for (int i = 0; i < statuses.size(); i++) {
                        if (statuses.get(i).isSelect()) {
                            status = statuses.get(i);
                            break;
                        }
                    }
                    listener.onStatusSelected(status);
                    dismiss();
                }
            }
        });

    }

    /**
     * The listener must be set before OK is tapped, because OK only dismisses when a listener
     * exists.
     */
    public void setStatusSelectListener(OnStatusSelectListener listener) {
        this.listener = listener;
    }
}
