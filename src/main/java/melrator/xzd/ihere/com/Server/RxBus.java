/*
 * Process-wide event bus keyed by any object. observe adds a new PublishSubject under the key and
 * returns it, post pushes a value to every subject under that key, and unobserve removes one
 * subject and drops the key once its list is empty. ConcurrentHashMap and CopyOnWriteArrayList let
 * these calls come from different threads, and a post iterates a snapshot of the list.
 */
package melrator.xzd.ihere.com.Server;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RxBus {
    private ConcurrentHashMap<Object, List<io.reactivex.subjects.Subject>> subjectMap = new ConcurrentHashMap<>();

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
    public <T> io.reactivex.Observable<T> observe(Object o, Class<T> c) {
        List<io.reactivex.subjects.Subject> subjectList = subjectMap.get(o);
        if (subjectList == null) {
            subjectList = new CopyOnWriteArrayList<>();
            // If two threads race here, putIfAbsent keeps one list and both end up adding to it.
            List<io.reactivex.subjects.Subject> existing = subjectMap.putIfAbsent(o, subjectList);
            if (existing != null) {
                subjectList = existing;
            }
        }
        // Each call gets its own subject, so two observers under one key both receive every post;
        // c only fixes the element type.
        io.reactivex.subjects.PublishSubject<T> subject = io.reactivex.subjects.PublishSubject.create();
        subjectList.add(subject);
        return subject;
    }

    /** 取消订阅 */
    public void unobserve(Object o, io.reactivex.Observable observable) {
        List<io.reactivex.subjects.Subject> subjectList = subjectMap.get(o);
        if (subjectList != null) {
            // Removal works only with the exact Observable that observe returned; the subject is
            // not completed.
            subjectList.remove((io.reactivex.subjects.Subject) observable);
            if (subjectList.isEmpty()) {
                subjectMap.remove(o);
            }
        }
    }

    /***  发射 */
    public void post(Object o, Object content) {
        List<io.reactivex.subjects.Subject> subjectList = subjectMap.get(o);
        // A post with no observers is dropped, since PublishSubject replays nothing to later
        // subscribers.
        if (subjectList != null && !subjectList.isEmpty()) {
            for (io.reactivex.subjects.Subject subject : subjectList) {
                subject.onNext(content);
            }
        }
    }

}
