// Stand-in for ActiveAndroid (com.activeandroid.annotation.Column), outside code: marks a stored field.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nothing in this stub reads the annotation; it only declares the same attributes as
 * ActiveAndroid's Column.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ForeignKeyAction {
        SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION
    }

    String name() default "";

    boolean index() default false;

    boolean unique() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
