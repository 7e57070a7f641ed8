// Stand-in for xUtils' EventListenerManager (obfuscated name g.a_2): binds an @Event method as a view listener.
package org.xutils.g;

import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class a_2 {

    private a_2() {
    }

    static void a(b_2 finder, c info, org.xutils.g.a.b_2 event, final Object handler, final Method method)
            throws Exception {
        View view = finder.a(info);
        if (view == null) {
            return;
        }
        final Class<?> listenerType = event.c();
        String setter = event.d().length() > 0 ? event.d() : "set" + listenerType.getSimpleName();
        final String callback = event.e();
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
                        return method.invoke(handler, method.getParameterTypes().length == 0 ? new Object[0] : args);
                    }
                });
        view.getClass().getMethod(setter, listenerType).invoke(view, listener);
    }
}
