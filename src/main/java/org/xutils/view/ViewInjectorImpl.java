/*
 * Fills annotated fields with views and binds annotated methods as view listeners, all by
 * reflection. inject(Activity) first applies the layout named by @ContentView. Both inject
 * overloads then wrap their root in a ViewFinder and call injectObject, which walks the class
 * chain from the top down and stops at the framework classes in IGNORED. Fields with @ViewInject
 * receive the view found by id and parent id. Private non-static methods with @Event are
 * registered with EventListenerManager once per positive id. Errors are logged per field or per
 * method, so the others still proceed, and registerInstance hands one shared instance to x.Ext.
 */
package org.xutils.view;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;

import org.xutils.ViewInjector;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public final class ViewInjectorImpl implements ViewInjector {

    private ViewInjectorImpl() {
    }

    private static volatile ViewInjectorImpl instance;
    private static final Object lock = new Object();
    /**
     * Classes where the superclass walks stop, so framework fields and methods are never scanned.
     * The support-library classes are added only if they load, and a failed lookup is skipped
     * without notice.
     */
    private static final HashSet<Class<?>> IGNORED = new HashSet<Class<?>>();

    static {
        IGNORED.add(Object.class);
        IGNORED.add(Activity.class);
        IGNORED.add(Fragment.class);
        try {
            IGNORED.add(Class.forName("android.support.v4.app.Fragment"));
            IGNORED.add(Class.forName("android.support.v4.app.FragmentActivity"));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Lazy creation with a double check. Because instance is volatile, no thread sees a half-built
     * instance. The instance is passed to x.Ext.setViewInjector on every call, not only the first.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ViewInjectorImpl();
                }
            }
        }
        x.Ext.setViewInjector(instance);
    }

    @Override
    public void inject(Activity activity) {
        Class<?> clazz = activity.getClass();
        // inject ContentView
        try {
            // The nearest annotated class in the chain wins, so a subclass's @ContentView
            // overrides its parent's.
            ContentView contentView = findContentView(clazz);
            if (contentView != null) {
                int viewId = contentView.value();
                // Only positive ids are applied. getMethod searches public methods, inherited ones
                // included, so it finds the activity's setContentView(int).
                if (viewId > 0) {
                    Method mSetContentView = clazz.getMethod("setContentView", int.class);
                    mSetContentView.invoke(activity, viewId);
                }
            }
        } catch (Throwable ex) {
            LogUtil.e(ex.getMessage(), ex);
        }

        // inject view & event
        ViewFinder finder = new ViewFinder(activity);
        // Runs even when setting the layout failed, since that failure is only logged.
        injectObject(activity, clazz, finder);
    }

    @Override
    public void inject(Object handler, View view) {
        Class<?> clazz = handler.getClass();
        ViewFinder finder = new ViewFinder(view);
        injectObject(handler, clazz, finder);
    }

    private static ContentView findContentView(Class<?> clazz) {
        ContentView result = null;
        // Recursion ends at a null superclass or at an ignored class, which then yields null.
        if (clazz != null && !IGNORED.contains(clazz)) {
            result = clazz.getAnnotation(ContentView.class);
            if (result == null) {
                result = findContentView(clazz.getSuperclass());
            }
        }
        return result;
    }

    private static void injectObject(Object handler, Class<?> clazz, ViewFinder finder) {
        if (clazz == null || IGNORED.contains(clazz)) {
            return;
        }

        // The superclass is handled first, so base-class fields and events are set before those
        // declared in the subclass.
        injectObject(handler, clazz.getSuperclass(), finder);

        Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                Class<?> fieldType = field.getType();
                // Static, final, primitive and array fields can never hold an injected view, so
                // they are skipped before the annotation is read.
                if (
                        Modifier.isStatic(field.getModifiers()) ||
                                Modifier.isFinal(field.getModifiers()) ||
                                fieldType.isPrimitive() ||
                                fieldType.isArray()) {
                    continue;
                }

                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    try {
                        View view = finder.findViewById(viewInject.value(), viewInject.parentId());
                        if (view != null) {
                            field.setAccessible(true);
                            field.set(handler, view);
                        } else {
                            // The exception is caught just below, so a missing view is only logged
                            // and the field keeps its current value.
                            throw new RuntimeException("Invalid @ViewInject for "
                                    + clazz.getSimpleName() + "." + field.getName());
                        }
                    } catch (Throwable ex) {
                        LogUtil.e(ex.getMessage(), ex);
                    }
                }

            } // end for fields
        }

        Method[] methods = clazz.getDeclaredMethods();
        if (methods != null && methods.length > 0) {
            for (Method method : methods) {
                // Only private, non-static methods are bound; public or package methods with
                // @Event are ignored here.
                if (Modifier.isStatic(method.getModifiers()) ||
                        !Modifier.isPrivate(method.getModifiers())) {
                    continue;
                }

                Event event = method.getAnnotation(Event.class);
                if (event != null) {
                    try {
                        int[] ids = event.value();
                        int[] parentIds = event.parentId();
                        int pLen = parentIds == null ? 0 : parentIds.length;
                        for (int i = 0; i < ids.length; i++) {
                            int viewId = ids[i];
                            // Ids of 0 or less are skipped.
                            if (viewId > 0) {
                                ViewInfo info = new ViewInfo();
                                info.value = viewId;
                                // Parent ids match by position. With value {10, 11} and the
                                // default parentId {0}, pLen is 1, so 10 takes 0 from the array
                                // and 11 falls back to 0.
                                info.parentId = pLen > i ? parentIds[i] : 0;
                                method.setAccessible(true);
                                EventListenerManager.addEventMethod(finder, info, event, handler, method);
                            }
                        }
                    } catch (Throwable ex) {
                        // A failure ends the loop for the remaining ids of this method only; other
                        // methods are still processed.
                        LogUtil.e(ex.getMessage(), ex);
                    }
                }

            } // end for methods
        }
    }
}
