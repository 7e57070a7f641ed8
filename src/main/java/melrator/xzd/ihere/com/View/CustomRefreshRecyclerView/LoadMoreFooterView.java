package melrator.xzd.ihere.com.View.CustomRefreshRecyclerView;

import android.content.Context;
import android.support.v7.widget.p;
import android.util.AttributeSet;

import com.aspsine.swipetoloadlayout.c;
import com.aspsine.swipetoloadlayout.e;

public class LoadMoreFooterView extends p implements c, e {


    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void a(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            if (y <= -getHeight()) {
                setText("释放加载");
            } else {
                setText("上拉加载");
            }
        }
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }

    @Override
    public void a() {
        setText("正在加载...");
    }
}
