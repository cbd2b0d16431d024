/* Stand-in for xUtils 2's @Table (com.lidroid.xutils.db.annotation), written for this project: the table's name (default: the class name with dots as underscores). */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    /**
     * xUtils 2's execAfterTableCreated is absent.
     */
    String name() default "";
}
