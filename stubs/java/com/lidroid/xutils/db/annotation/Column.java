/* Stand-in for xUtils 2's @Column (com.lidroid.xutils.db.annotation), written for this project: a column's name (default: the field's name). */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String column() default "";
}
