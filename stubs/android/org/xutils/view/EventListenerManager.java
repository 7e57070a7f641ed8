// Stand-in for xUtils' EventListenerManager: binds an @Event method as a view listener.
package org.xutils.view;

import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.xutils.view.annotation.Event;

final class EventListenerManager {

    private EventListenerManager() {
    }

    static void addEventMethod(ViewFinder finder, ViewInfo info, Event event, final Object handler, final Method method)
            throws Exception {
        View view = finder.findViewByInfo(info);
        if (view == null) {
            return;
        }
        final Class<?> listenerType = event.type();
        String setter = event.setter().length() > 0 ? event.setter() : "set" + listenerType.getSimpleName();
        final String callback = event.method();
        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getDeclaringClass() == Object.class) {
                            return m.invoke(this, args);
                        }
                        if (callback.length() > 0 && !callback.equals(m.getName())) {
                            return null;
                        }
                        // Every callback reaches the handler at once in this stub, whereas xUtils
                        // drops an onClick or onItemClick that comes within 300 ms of the previous
                        // one.
                        return method.invoke(handler, method.getParameterTypes().length == 0 ? new Object[0] : args);
                    }
                });
        view.getClass().getMethod(setter, listenerType).invoke(view, listener);
    }
}
