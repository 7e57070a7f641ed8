/*
 * Full-screen popup offering two image sources: the photograph button reports source type 0 and
 * the select-image button reports 1 through OnSourceListener. The constructor inflates the views,
 * wires their clicks and configures the window, so the popup is ready to show right after
 * construction. The source buttons leave the popup open, while cancel closes it, and so does
 * releasing a touch above the content panel.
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

public class SelectPhotoPopup extends PopupWindow implements View.OnClickListener {
    RelativeLayout frameLayout;
    TextView cancelButton;
    TextView photographButton;
    TextView selectImageButton;
    View contentView;
    private OnSourceListener listener;

    public interface OnSourceListener {
        void onSourceSelected(int sourceType);
    }

    Context context;

    public SelectPhotoPopup(Context context) {
        this.context = context;
        initViews(context);
        setupWindow();
    }

    private void initViews(Context context) {
        // The layout is inflated without a parent, so the popup's size comes from setupWindow and
        // not from the layout root.
        contentView = LayoutInflater.from(context).inflate(R.layout.select_photo_image_pop, null);

        frameLayout = (RelativeLayout) contentView.findViewById(R.id.framlayout);
        // onClick has no case for this id, so taps on it are swallowed without any action.
        frameLayout.setOnClickListener(this);

        cancelButton = (TextView) contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        photographButton = (TextView) contentView.findViewById(R.id.photograph);
        photographButton.setOnClickListener(this);

        selectImageButton = (TextView) contentView.findViewById(R.id.select_image);
        selectImageButton.setOnClickListener(this);
    }

    @SuppressLint("InlinedApi")
	private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A background drawable together with setFocusable lets the popup take key input such as
        // back.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg)));

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop and the event's Y are both relative to contentView. If the panel starts
                // at 900, a release at y 300 dismisses the popup and a release at 950 does not.
                int height = contentView.findViewById(R.id.relativelayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch reaching the content view is consumed, whether or not it dismisses
                // the popup.
                return true;
            }
        });
    }

    public void setSourceListener(OnSourceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener alone decides what happens after a source is chosen, since neither source
        // branch dismisses the popup.
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.photograph:
                if (listener != null) {
                    listener.onSourceSelected(0);
                }
                break;
            case R.id.select_image:
                if (listener != null) {
                    listener.onSourceSelected(1);
                }
                break;
        }
    }

}
