/*
 * Annotation on types rather than fields, kept at runtime, with two optional strings, name and
 * execAfterTableCreated, each defaulting to empty.
 */
package org.seldefen.lib.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    String name() default "";
    String execAfterTableCreated() default "";
}
