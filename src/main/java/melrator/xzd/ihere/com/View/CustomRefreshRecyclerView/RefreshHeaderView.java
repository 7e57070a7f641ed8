package melrator.xzd.ihere.com.View.CustomRefreshRecyclerView;

import android.content.Context;
import android.support.v7.widget.p;
import android.util.AttributeSet;

import com.aspsine.swipetoloadlayout.d;
import com.aspsine.swipetoloadlayout.e;

public class RefreshHeaderView extends p implements d, e {


    public RefreshHeaderView(Context context) {
        super(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void a(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            if (y >= getHeight()) {
                setText("释放刷新");
            } else {
                setText("下拉刷新");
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
        setText("正在刷新...");
    }
}
