/*
 * Field annotation with no members, kept at runtime; code that reads it can only test whether a
 * field has it.
 */
package org.seldefen.lib.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Unique {}
