/* Stand-in for xUtils 2's OnItemClick (com.lidroid.xutils), written for this project: marks a list item click handler for ViewUtils.inject. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method, taking {@code (AdapterView<?>, View, int, long)}, is called when an item of any
 * AdapterView with one of these ids is clicked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnItemClick {
    /**
     * Unlike xUtils, there is no parentId element here.
     */
    int[] value();
}
