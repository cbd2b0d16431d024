/* Stand-in for xUtils 2's ViewInject (com.lidroid.xutils), written for this project: marks a field to be filled by ViewUtils.inject. */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field receives the view with this id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /**
     * Unlike xUtils, there is no parentId element here.
     */
    int value();
}
