/* Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils), written for this project: fills @ViewInject fields and wires @OnClick and @OnItemClick methods by reflection. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

/** Injects views into annotated fields and click and item click listeners for annotated methods. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Injects from the activity's content view, scanning its classes up to {@link Activity}. */
    public static void inject(Activity activity) {
        inject(activity, Activity.class, activity::findViewById);
    }

    /** Injects into {@code handler} (a fragment, holder, ...) from the views under {@code root}. */
    public static void inject(Object handler, View root) {
        inject(handler, Object.class, root::findViewById);
    }

    private static void inject(Object handler, Class<?> stop, IntFunction<View> finder) {
        // Superclasses first, so that a subclass's listener replaces an inherited one.
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = handler.getClass(); c != null && c != stop && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = finder.apply(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Cannot inject view into " + field, e);
                }
            }
            // Only @OnClick and @OnItemClick are wired; xUtils 2 also reads other event
            // annotations such as @OnLongClick.
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onClick == null && onItemClick == null) {
                    continue;
                }
                method.setAccessible(true);
                View.OnClickListener listener = v -> invoke(handler, method, v);
                AdapterView.OnItemClickListener itemListener =
                        (parent, v, position, id) -> invoke(handler, method, parent, v, position, id);
                for (int id : onClick != null ? onClick.value() : onItemClick.value()) {
                    View view = finder.apply(id);
                    if (view != null && onClick != null) {
                        view.setOnClickListener(listener);
                    } else if (view instanceof AdapterView) {
                        ((AdapterView<?>) view).setOnItemClickListener(itemListener);
                    }
                }
            }
        }
    }

    private static void invoke(Object handler, Method method, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        }
    }

    /** Injects into a custom view from its own children. */
    public static void inject(View view) {
        inject(view, View.class, view::findViewById);
    }
}
