package melrator.xzd.ihere.com.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {
    private ConcurrentHashMap<Object, List<io.reactivex.f.b_2>> subjectMap = new ConcurrentHashMap<>();

    private RxBus() {
    }

    /*
     * 静态内部类加载时才会初始化单例
     */
    private static class SingletonHolder {
        /* 单例变量 */
        private static RxBus INSTANCE = new RxBus();
    }

    /*** 获取单例对象 */
    public static RxBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*** 订阅 */
    public <T> io.reactivex.b_2<T> observe(Object o, Class<T> c) {
        List<io.reactivex.f.b_2> subjectList = subjectMap.get(o);
        if (subjectList == null) {
            subjectList = new ArrayList<>();
            subjectMap.put(o, subjectList);
        }
        io.reactivex.f.a_2<T> subject = io.reactivex.f.a_2.b();
        subjectList.add(subject);
        return subject;
    }

    /** 取消订阅 */
    public void unobserve(Object o, io.reactivex.b_2 observable) {
        List<io.reactivex.f.b_2> subjectList = subjectMap.get(o);
        if (subjectList != null) {
            subjectList.remove((io.reactivex.f.b_2) observable);
            if (subjectList.isEmpty()) {
                subjectMap.remove(o);
            }
        }
    }

    /***  发射 */
    public void post(Object o, Object content) {
        List<io.reactivex.f.b_2> subjectList = subjectMap.get(o);
        if (subjectList != null && !subjectList.isEmpty()) {
            for (io.reactivex.f.b_2 subject : subjectList) {
                subject.a_(content);
            }
        }
    }

}
