/*
 * Field annotation kept at runtime, carrying one required string value for reflection to read.
 */
package org.seldefen.lib.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Check {
    String value();
}
