/*
 * Shows a wheel that scrolls through the names of the given beans and reports the chosen name
 * through OnConfirmListener. onCreate picks a default entry unless selectItem already ran, copies
 * the names into itemNames, and builds the adapter with three visible rows. The wheel's change
 * callback updates selectedItem and enlarges the centered text, and the scroll-finished callback
 * re-applies the text sizes. Sure reports selectedItem and closes the dialog, inner-panel taps are
 * ignored, and other taps close it without a result.
 */
package melrator.xzd.ihere.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Bean.BJDDJieciBean;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.AbstractWheelAdapter;

public class WheelPickerDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private WheelView wheelView;
    private View containerLayout;
    private View childLayout;
    private TextView sureButton;
    private TextView cancelButton;

    private StringWheelAdapter adapter;
    private String selectedItem;
    /**
     * The name list is rebuilt from beans in each onCreate and is indexed in the same order as
     * beans.
     */
    private ArrayList<String> itemNames = new ArrayList<String>();
    /**
     * The starting value of 1 is always replaced before use: initSelection sets 0, and selectItem
     * sets its argument.
     */
    private int selectedIndex = 1;
    private int selectedTextSize = 18;
    private int normalTextSize = 14;
    /**
     * selectItem sets this flag, so calling selectItem before show keeps the caller's choice
     * instead of the default.
     */
    private boolean hasInitialSelection = false;
    /**
     * This list must not be empty, because initSelection reads entry 0.
     */
    List<BJDDJieciBean> beans;

    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm(String birthDay);
    }

    public WheelPickerDialog(Context context, List<BJDDJieciBean> beans) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.beans = beans;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_jieci);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        wheelView = (WheelView) findViewById(R.id.wv_birth_day);
        containerLayout = findViewById(R.id.ly_myinfo_changebirth);
        childLayout = findViewById(R.id.ly_myinfo_changebirth_child);
        sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);

        containerLayout.setOnClickListener(this);
        childLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The default selection runs only when the caller has not already called selectItem.
        if (!hasInitialSelection) {
            initSelection();
        }

        loadItemNames();

        // 设置adapter
        adapter = new StringWheelAdapter(context, itemNames, selectedIndex, selectedTextSize, normalTextSize);
        wheelView.setVisibleItems(3);
        wheelView.setViewAdapter(adapter);
        // The change listener is added after this call, so positioning the wheel here does not
        // overwrite selectedItem.
        wheelView.setCurrentItem(selectedIndex);

        // 设置监听
        wheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The text is read from the wheel's current item rather than from newValue, and it
                // becomes the value that sure reports.
                String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText,adapter);
                selectedItem = currentText;

            }
        });

        wheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Once the wheel stops, the sizes are applied again for the item it settled on,
                // without changing selectedItem.
                String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText,adapter);

            }
        });

    }

    /**
     * 加载itemName列表
     */
    public void loadItemNames() {
        // Clearing the list first keeps a repeated call from adding duplicate names.
        itemNames.clear();

        for(int i = 0; i < beans.size(); i++){
            itemNames.add(beans.get(i).getName());
        }
    }

    /**
     * 设置确认监听
     * 
     * @param listener
     */
    public void setConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * view点击事件
     */
    @Override
    public void onClick(View v) {
        // Sure reports the name and falls through to the final dismiss. The inner panel returns
        // early, and any other view closes the dialog without a result.
        if (v == sureButton) {
            if (listener != null) {
                listener.onConfirm(selectedItem);
            }
        } else if (v == childLayout) {
            return;
        } else {
            dismiss();
        }
        dismiss();
    }

    /**
     * 更新字体大小
     */
    public void updateTextSizes(String currentText , StringWheelAdapter adapter) {
        // Views are matched by their text, so duplicate names are sized alike. With the names "A",
        // "B", "A" and "A" centered, both "A" views get 18 and "B" gets 14.
        ArrayList<View> arrayList = adapter.getItemViews();
        int childCount = arrayList.size();
        for (int i = 0; i < childCount; i++) {

            TextView textView = (TextView) arrayList.get(i);
            if (currentText.equals(textView.getText().toString())) {
                textView.setTextSize(selectedTextSize);
            } else {
                textView.setTextSize(normalTextSize);
            }
        }
    }

    /**
     * 初始化
     */
    public void initSelection() {
        // The default entry's name is stored as selectedItem, and then selectedIndex is forced to
        // 0, so the wheel always starts on the first row.
        int i = getDefaultIndex();

        selectItem(i);
        selectedIndex = 0;
    }

    /**
     * 选中某个分类
     * 
     * @param i
     *            选中分类的index
     */
    public void selectItem(int i) {

        // The index must lie within beans, or the get call throws an IndexOutOfBoundsException.
        // The call also marks the selection as made, so onCreate skips initSelection.
        selectedItem = beans.get(i).getName();
        hasInitialSelection = true;
        this.selectedIndex = i;
    }

    public int getDefaultIndex() {
        return 0;
    }

    /**
     * Wheel adapter over the name list. It inflates item_birth_year for each row and writes the
     * text into its tempValue view.
     */
    private class StringWheelAdapter extends AbstractWheelAdapter {

        ArrayList<String> items;

        protected StringWheelAdapter(Context context, ArrayList<String> items, int current,
                int textSize , int normalTextSize) {
            super(context, R.layout.item_birth_year, 0 , current ,textSize ,normalTextSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            // The inflation and any reuse of cachedView are left entirely to AbstractWheelAdapter.
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // The row count follows itemNames, which loadItemNames fills before the adapter is
            // built.
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Both wheel listeners cast this value to String, which works because the list holds
            // only Strings.
            return items.get(index);
        }
    }
}
