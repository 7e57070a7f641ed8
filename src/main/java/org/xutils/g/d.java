package org.xutils.g;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;

import org.xutils.b.b.e;
import org.xutils.c_2;
import org.xutils.d_2;

public final class d implements c_2 {

    private d() {
    }

    private static volatile d c;
    private static final Object b = new Object();
    /**
     * The superclass walks stop at these classes, so their own annotations, fields and methods are
     * never inspected.
     */
    private static final HashSet<Class<?>> a = new HashSet<Class<?>>();

    static {
        a.add(Object.class);
        a.add(Activity.class);
        a.add(Fragment.class);
        // These classes are added only if they load. If either is absent, the throwable is ignored
        // and the rest of the set still stands.
        try {
            a.add(Class.forName("android.support.v4.app.Fragment"));
            a.add(Class.forName("android.support.v4.app.FragmentActivity"));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Lazy creation with a double check. Because c is volatile, no thread sees a half-built
     * instance. The instance is passed to d_2.a_2.a on every call, not only the first.
     */
    public static void a() {
        if (c == null) {
            synchronized (b) {
                if (c == null) {
                    c = new d();
                }
            }
        }
        d_2.a_2.a(c);
    }

    @Override
    public void a(Activity activity) {
        Class<?> clazz = activity.getClass();
        // inject ContentView
        try {
            org.xutils.g.a.a_2 contentView = a(clazz);
            if (contentView != null) {
                int viewId = contentView.a();
                if (viewId > 0) {
                    // This runs by reflection on the runtime class. Any failure is logged, and
                    // view and event injection below still run.
                    Method mSetContentView = clazz.getMethod("setContentView", int.class);
                    mSetContentView.invoke(activity, viewId);
                }
            }
        } catch (Throwable ex) {
            e.b(ex.getMessage(), ex);
        }

        // inject view & event
        b_2 finder = new b_2(activity);
        a(activity, clazz, finder);
    }

    @Override
    public void a(Object handler, View view) {
        Class<?> clazz = handler.getClass();
        b_2 finder = new b_2(view);
        a(handler, clazz, finder);
    }

    /**
     * Returns the annotation of the nearest annotated class up the hierarchy. Returns null once it
     * reaches a stop class or null.
     */
    private static org.xutils.g.a.a_2 a(Class<?> clazz) {
        org.xutils.g.a.a_2 result = null;
        if (clazz != null && !a.contains(clazz)) {
            result = clazz.getAnnotation(org.xutils.g.a.a_2.class);
            if (result == null) {
                result = a(clazz.getSuperclass());
            }
        }
        return result;
    }

    private static void a(Object handler, Class<?> clazz, b_2 finder) {
        if (clazz == null || a.contains(clazz)) {
            return;
        }

        // The superclass is handled first, so base-class fields and events are set before the
        // subclass's own.
        a(handler, clazz.getSuperclass(), finder);

        Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                Class<?> fieldType = field.getType();
                // These kinds of field are skipped even when they carry the annotation.
                if (
                        Modifier.isStatic(field.getModifiers()) ||
                                Modifier.isFinal(field.getModifiers()) ||
                                fieldType.isPrimitive() ||
                                fieldType.isArray()) {
                    continue;
                }

                org.xutils.g.a.c viewInject = field.getAnnotation(org.xutils.g.a.c.class);
                if (viewInject != null) {
                    try {
                        View view = finder.a(viewInject.a(), viewInject.b());
                        if (view != null) {
                            field.setAccessible(true);
                            field.set(handler, view);
                        } else {
                            // Thrown only to reach the catch below. The message is logged and the
                            // remaining fields are still processed.
                            throw new RuntimeException("Invalid @ViewInject for "
                                    + clazz.getSimpleName() + "." + field.getName());
                        }
                    } catch (Throwable ex) {
                        e.b(ex.getMessage(), ex);
                    }
                }

            } // end for fields
        }

        Method[] methods = clazz.getDeclaredMethods();
        if (methods != null && methods.length > 0) {
            for (Method method : methods) {
                // Only private, non-static methods are considered for event binding.
                if (Modifier.isStatic(method.getModifiers()) ||
                        !Modifier.isPrivate(method.getModifiers())) {
                    continue;
                }

                org.xutils.g.a.b_2 event = method.getAnnotation(org.xutils.g.a.b_2.class);
                if (event != null) {
                    try {
                        int[] ids = event.a();
                        int[] parentIds = event.b();
                        int pLen = parentIds == null ? 0 : parentIds.length;
                        for (int i = 0; i < ids.length; i++) {
                            int viewId = ids[i];
                            // Ids that are not positive are skipped.
                            if (viewId > 0) {
                                c info = new c();
                                info.a = viewId;
                                // Parent ids pair with view ids by position. A missing entry means
                                // 0, which searches from the root. For example, ids {7,8,9} with
                                // parents {5} give (7,5), (8,0) and (9,0).
                                info.b = pLen > i ? parentIds[i] : 0;
                                method.setAccessible(true);
                                a_2.a(finder, info, event, handler, method);
                            }
                        }
                    } catch (Throwable ex) {
                        e.b(ex.getMessage(), ex);
                    }
                }

            } // end for methods
        }
    }
}
