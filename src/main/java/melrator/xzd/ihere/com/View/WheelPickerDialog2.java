/*
 * Shows two scrolling wheels built from the department and position option lists and reports the
 * chosen pair to OnConfirmListener as one "department/position" string. onCreate fills the item
 * lists from the Options names, wraps each list in a ListWheelAdapter, and attaches listeners that
 * keep selectedDepartment, selectedPosition and the enlarged text in step with each wheel's
 * current item. Calling selectDepartment or selectPosition before showing presets a wheel;
 * otherwise onCreate selects index 0. A tap on childView does nothing; any other tap dismisses the
 * dialog, and only the confirm button notifies first.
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

import melrator.xzd.ihere.com.Bean.Options;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.AbstractWheelAdapter;

/**
 * 部门/职位选择Dialog
 */
public class WheelPickerDialog2  extends Dialog implements View.OnClickListener {
    private WheelView departmentWheel;
	/**
	 * When no preset was made, both lists must be non-empty by onCreate, because initDepartment
	 * and initPosition read element 0 and get(0) throws on an empty list.
	 */
	List<Options> departments;
	List<Options> positions;
	
    private TextView cancelButton, confirmButton;
    private WheelView positionWheel;
    private View containerView, childView;
    private ArrayList<String> departmentItems = new ArrayList<String>();
    private ArrayList<String> positionItems = new ArrayList<String>();
    private Context context;
    private OnConfirmListener confirmListener;
    /**
     * The initial 1 never reaches the wheel: before the adapter is built, onCreate either keeps
     * the index from selectDepartment or resets it to 0 through initDepartment.
     */
    private int departmentIndex = 1;
    private int positionIndex = 1;
    private int selectedTextSize = 18;
    private int normalTextSize = 14;
    private ListWheelAdapter departmentAdapter;
    private ListWheelAdapter positionAdapter;
    /**
     * Set by selectDepartment so that a preset made before showing is not overwritten by the
     * default in onCreate.
     */
    private boolean departmentInitialized = false;
    private boolean positionInitialized = false;
    /**
     * Updated by the wheel's changing listener and sent on confirm; if the wheel never moves, it
     * holds the name chosen by selectDepartment or initDepartment.
     */
    private String selectedDepartment;
    private String selectedPosition;

    public WheelPickerDialog2(Context context,List<Options> departments,List<Options> positions) {
        super(context, R.style.ShareDialog);
        this.context = context;
		this.departments=departments;
		this.positions=positions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_more);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Status bar color
            window.setStatusBarColor(Color.TRANSPARENT);

        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        departmentWheel = (WheelView) findViewById(R.id.bumen);
        positionWheel = (WheelView) findViewById(R.id.zhiwei);
        // Both the container and its child use this listener; onClick dismisses for the container
        // but returns early for the child, so taps on the child view leave the dialog open.
        containerView = findViewById(R.id.ly_myinfo_changebirth);
        childView = findViewById(R.id.ly_myinfo_changebirth_child);
        confirmButton = (TextView) findViewById(R.id.btn_myinfo_sure);
        cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);

        containerView.setOnClickListener(this);
        childView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Defaults must be applied before the adapters are built, because the adapter constructor
        // and setCurrentItem both use departmentIndex and positionIndex.
        if (!departmentInitialized) {
            initDepartment();
        }
        if (!positionInitialized) {
            initPosition();
        }

        // Rebuilt on each onCreate from the Options lists passed to the constructor.
        loadItems();

        // departmentIndex is passed along with the two text sizes: 18 for the selected item and 14
        // for the rest.
        departmentAdapter = new ListWheelAdapter(context, departmentItems, departmentIndex, selectedTextSize, normalTextSize);

        // Three rows are visible, and the wheel starts on departmentIndex, which is either the
        // preset or 0.
        departmentWheel.setVisibleItems(3);
        departmentWheel.setViewAdapter(departmentAdapter);
        departmentWheel.setCurrentItem(departmentIndex);

        departmentWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Takes the text from the adapter at the wheel's current item, enlarges the
                // matching row, and records that text as the department sent on confirm.
                String currentText = (String) departmentAdapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText, departmentAdapter);
                selectedDepartment = currentText;
            }
        });

        departmentWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When scrolling stops, the sizes are applied again by matching text against the
                // views the adapter currently holds.
                String currentText = (String) departmentAdapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText, departmentAdapter);
            }
        });

        // The position wheel mirrors the department wheel but uses positionIndex and its own item
        // list.
        positionAdapter = new ListWheelAdapter(context, positionItems, positionIndex, selectedTextSize, normalTextSize);

        positionWheel.setVisibleItems(3);
        positionWheel.setViewAdapter(positionAdapter);
        positionWheel.setCurrentItem(positionIndex);

        positionWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) positionAdapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText, positionAdapter);
                selectedPosition = currentText;
            }
        });

        positionWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) positionAdapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText, positionAdapter);
            }
        });
    }

	/**
	 * Copies only the names, in list order, so wheel index i maps to departments.get(i) and
	 * positions.get(i); clearing first prevents duplicates when onCreate runs again.
	 */
	public void loadItems(){
		departmentItems.clear();
		for(int i=0;i<departments.size();i++){
			departmentItems.add(departments.get(i).getName());
		}
		positionItems.clear();
		for(int i=0;i<positions.size();i++){
			positionItems.add(positions.get(i).getName());
		}
	}
    /**
     * Set via {@link #setOnConfirmListener(OnConfirmListener)}
     */
    public interface OnConfirmListener {
        /**
         * The argument is the two selected names joined with '/', for example "Sales/Manager".
         */
        void onConfirm(String timePeried);
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        // Confirm notifies and then falls through to dismiss; cancel and the container dismiss
        // without notifying; childView returns early and keeps the dialog open.
        if (v== confirmButton) {
            if (null != confirmListener) {
                confirmListener.onConfirm(selectedDepartment+"/"+selectedPosition);
            }
        } else if (v == childView) {
            return;
        }
        dismiss();
    }


    /**
     * 更新字体大小
     *
     * @param curriteItemText 当前的item值
     * @param adapter         wheelView adapter
     */
    public void updateTextSizes(String curriteItemText, ListWheelAdapter adapter) {
        // Matching is by text, so if two items share a name, every matching row is enlarged.
        ArrayList<View> dataItems = adapter.getItemViews();
        int len = dataItems.size();
        for (int i = 0; i < len; i++) {
            TextView textvew = (TextView) dataItems.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(selectedTextSize);
            } else {
                textvew.setTextSize(normalTextSize);
            }
        }
    }

    /**
     * ListWheelAdapter
     */
    private class ListWheelAdapter extends AbstractWheelAdapter {

        // items
        ArrayList<String> items;

        protected ListWheelAdapter(Context context, ArrayList<String> items, int current, int selectedTextSize, int normalTextSize) {
            // Rows are inflated from item_birth_year, with their text placed in R.id.tempValue.
            super(context, R.layout.item_birth_year, 0, current, selectedTextSize, normalTextSize);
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
            // The adapter uses the same list object that loadItems fills, so refilling the list
            // changes what the adapter reports.
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }


    }

    /**
     * Selects getDefaultIndex(), which is 0, through selectDepartment, which also marks the wheel
     * initialized; the next line sets the index to 0 again.
     */
    public void initDepartment() {
        int defaultItemIndex = getDefaultIndex();
        selectDepartment(defaultItemIndex);
        departmentIndex = 0;
    }

    public void initPosition() {
        int defaultItemIndex = getDefaultIndex();
        selectPosition(defaultItemIndex);
        positionIndex = 0;
    }

    /**
     * Call before showing to preset the wheel; itemIndex must be a valid index into departments or
     * get throws, and the method also sets the confirm value to that name.
     */
    public void selectDepartment(int itemIndex) {
        selectedDepartment = departments.get(itemIndex).getName();
        departmentInitialized = true;
        this.departmentIndex = itemIndex;
    }


    public void selectPosition(int itemIndex) {
        selectedPosition = positions.get(itemIndex).getName();
        positionInitialized = true;
        this.positionIndex = itemIndex;
    }

    /**
     * Always 0, the first entry of each list.
     */
    public int getDefaultIndex() {
        return 0;
    }
}
