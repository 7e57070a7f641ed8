/*
 * Shows a wheel of option names in a dialog and hands the chosen name to a listener when the sure
 * button is tapped. onCreate copies each option's name into items and builds a BirthAdapter over
 * that list. It then wires the wheel so the centred row is drawn at selectedSize and the other
 * rows at normalSize. selectedValue is the state shared between the wheel's change listener, which
 * updates it, and onClick, which passes it on. A caller may call selectIndex before the dialog is
 * first shown to preselect a row; otherwise onCreate falls back to index 0.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.AbstractWheelAdapter;

public class BirthPickerDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private OnBirthSelectListener listener;
    private WheelView wheelView;
    private View outerLayout, innerLayout;
    private TextView cancelButton, sureButton;
    private ArrayList<String> items = new ArrayList<String>();
    private BirthAdapter adapter;
    /**
     * Row the wheel starts on; set by selectIndex or by the default selection in onCreate.
     */
    private int selectedIndex = 1;
    /**
     * Text sizes for the centred row and for the other rows, passed to TextView.setTextSize, which
     * reads them as sp.
     */
    private int selectedSize = 18;
    private int normalSize = 14;
    /**
     * Set by selectIndex so that onCreate does not overwrite a selection made before the dialog
     * was first shown.
     */
    private boolean initialized = false;
    /**
     * Name given to the listener; holds the preselected name until the wheel is first moved.
     */
    private String selectedValue;
    List<Options> options;
    public BirthPickerDialog(Context context,List<Options> options) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.options=options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myinfo_changebirth);
        // From Lollipop on, the content is laid out behind a status bar painted fully transparent;
        // older versions use the translucent-status flag instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);

        }else {
            Window window = getWindow();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(flagTranslucentStatus);

        }
        wheelView = (WheelView) findViewById(R.id.wv_birth_day);
        outerLayout = findViewById(R.id.ly_myinfo_changebirth);
        innerLayout = findViewById(R.id.ly_myinfo_changebirth_child);
        sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);
        // The inner panel gets a listener only so that its taps reach onClick and are ignored
        // there, while taps on the outer backdrop close the dialog.
        outerLayout.setOnClickListener(this);
        innerLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Options must hold at least one entry here, because the default selection reads the name
        // at index 0.
        if (!initialized) {
            initDefaultSelection();
        }
        // Items are filled before the adapter is built, and the adapter is given this same list.
        loadItems();
        adapter = new BirthAdapter(context, items, selectedIndex, selectedSize, normalSize);
        // Three rows are visible, so the centred row has one neighbour above it and one below it.
        wheelView.setVisibleItems(3);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(selectedIndex);
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Each change resizes the visible rows and records the new name; this is the only
                // place where selectedValue follows the wheel.
                String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText, adapter);
                selectedValue = currentText;
            }
        });
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When a scroll ends, the sizes are applied again to the rows then on screen, and
                // selectedValue is left as it is.
                String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText, adapter);
            }
        });
    }

    /**
     * Rebuilds items from the options in order, so item i names option i; clearing first means a
     * second onCreate does not duplicate rows.
     */
    public void loadItems() {
        items.clear();
        for (int i = 0; i < options.size(); i++) {
            items.add(options.get(i).getName());
        }
    }

    public void setOnBirthSelectListener(OnBirthSelectListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Sure passes selectedValue on and then closes. A tap on the inner panel returns without
        // closing. Any other registered view, the cancel button or the backdrop, closes the
        // dialog.
        if (v == sureButton) {
            if(listener!= null){
                listener.onBirthSelected(selectedValue);
            }
        } else if (v == innerLayout) {
            return;
        }else {
            dismiss();
        }
        dismiss();
    }

    /**
     * Compares each row's text with the current value, so when two options share a name both rows
     * are enlarged; each item view must be a TextView for the cast to hold.
     */
    public void updateTextSizes(String currentItemValue, BirthAdapter adapter) {
        ArrayList<View> arrayList = adapter.getItemViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView itemTextView = (TextView) arrayList.get(i);
            if (currentItemValue.equals(itemTextView.getText().toString())) {
                itemTextView.setTextSize(selectedSize);

            } else {
                itemTextView.setTextSize(normalSize);
            }
        }
    }

    /**
     * 初始化默认选择项
     */
    public void initDefaultSelection() {
        int initialSelection = defaultIndex();
        selectIndex(initialSelection);
        selectedIndex=0;

    }

    /**
     * 选择某个值
     */
    public void selectIndex(int selectedIndex) {

            // Throws IndexOutOfBoundsException when the index is outside options; otherwise the
            // name and the index are both stored and the dialog counts as initialized.
            this.selectedValue = options.get(selectedIndex).getName();

        initialized = true;
        this.selectedIndex = selectedIndex;
    }


    /**
     * 返回默认选择项的索引
     */
    public int defaultIndex() {
        return 0;
    }

    public interface OnBirthSelectListener {
        abstract void onBirthSelected(String value);
    }

    private class BirthAdapter extends AbstractWheelAdapter {
        ArrayList<String> items;
        /**
         * Each row is inflated from item_birth_year, and its text is shown in the tempValue view;
         * currentItem, maxsize and minsize go to the base adapter.
         */
        protected BirthAdapter(Context context, ArrayList<String> items, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            View view = super.getItemView(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // The count follows the items list, so it is zero until loadItems has run.
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

    }

}
