/* Stand-in for xUtils 2's OnClick (com.lidroid.xutils), written for this project: marks a click handler for ViewUtils.inject. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The method, taking one {@code View}, is called when any view with one of these ids is clicked. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    /**
     * Unlike xUtils, there is no parentId element here.
     */
    int[] value();
}
