/* Stand-in for xUtils 2's @NoAutoIncrement (com.lidroid.xutils.db.annotation), written for this project: an id that the app sets itself rather than the database. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NoAutoIncrement {
}
