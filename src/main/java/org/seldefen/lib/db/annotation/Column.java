/*
 * Field annotation kept at runtime, with an optional column name and an optional default value,
 * both defaulting to empty strings.
 */
package org.seldefen.lib.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
    String column() default "";

    String defaultValue() default "";
}
