/*
 * Keeps a lazily created list of data set observers for DataAdapter implementations and by default
 * supplies no drop-down view.
 */
package melrator.xzd.ihere.com.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * 观察者适配器基类，实现DataAdapter接口，保留实现observer观察者模式的相关代码
 */
public abstract class ObserverAdapterBase implements DataAdapter {
    // 观察者，可以监听，适配器内容的变化
    private List<DataSetObserver> observers;

    // 注册观察者
    @Override
    public void registerObserver(DataSetObserver observer) {
        // The list is created on first registration. Until then it is null, and unregistering does
        // nothing.
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are not checked, so registering one observer twice adds it twice, and each
        // remove call takes out one copy.
        observers.add(observer);
    }

    //解注册观察者
    @Override
    public void unregisterObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * 默认不提供视图
     */
    @Override
    public View getDropDownItemView(View convertView, ViewGroup parent) {
        return null;
    }

}
