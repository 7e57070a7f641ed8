// Stand-in for xUtils' @ViewInject annotation (obfuscated name g.a.c).
package org.xutils.g.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface c {
    /** value: the view id */
    int a();

    /** parentId */
    int b() default 0;
}
