/*
 * Full-screen popup offering one image-source option, reported to OnImageSourceListener as source
 * type 1. The constructor inflates the views, wires their clicks and configures the window, so the
 * popup can be shown right after construction. The option button does not close the popup, but
 * cancel does, and so does releasing a touch above the content panel.
 */
package melrator.xzd.ihere.com.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melrator.xzd.ihere.com.R;

public class SelectImagePopup extends PopupWindow implements View.OnClickListener {
    RelativeLayout frameLayout;
    TextView cancelButton;
    TextView selectImageButton;
    View contentView;
    private OnImageSourceListener listener;

    public interface OnImageSourceListener {
        void onSourceSelected(int sourceType);
    }

    Context context;

    public SelectImagePopup(Context context) {
        this.context = context;
        initViews(context);
        setupWindow();
    }

    private void initViews(Context context) {
        // The layout is inflated with no parent, so its root layout parameters are dropped. The
        // popup's size is set in setupWindow instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.select_image_pop, null);

        frameLayout = (RelativeLayout) contentView.findViewById(R.id.framlayout);
        // No case in onClick matches this view's id, so a tap on it does nothing and does not fall
        // through to the outside-tap check.
        frameLayout.setOnClickListener(this);

        cancelButton = (TextView) contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        selectImageButton = (TextView) contentView.findViewById(R.id.select_image);
        selectImageButton.setOnClickListener(this);
    }

    @SuppressLint({"InlinedApi", "ResourceAsColor"})
    private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is focusable and has a background drawable, so it takes key input such as the
        // back key.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch Y and the panel's top are both measured in contentView's coordinates.
                // With the panel top at 900, releasing at y 400 dismisses the popup, while
                // releasing at 1000 does not.
                int height = contentView.findViewById(R.id.relativelayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the content view, including the
                // ones that do not dismiss.
                return true;
            }
        });
    }

    public void setImageSourceListener(OnImageSourceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the cancel and select-image ids are handled. Selecting reports 1 and leaves the
        // popup open for the listener to close.
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.select_image:
                if (listener != null) {
                    listener.onSourceSelected(1);
                }
                break;
        }
    }

}
