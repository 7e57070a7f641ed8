package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 一体化注入
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {

    /**
     * View ids to bind. Entries that are not positive are skipped.
     */
    int[] value();

    /**
     * Matched to value() by index. A 0 or missing entry means the lookup starts at the root.
     */
    int[] parentId() default {0};
//动态代理的类
    Class<?> type() default View.OnClickListener.class;
//动态代理的 插入的代理方法
    String setter() default "";
//回调基方法
    String method() default "";
}
