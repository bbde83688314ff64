/*
 * Declares an annotation, kept at run time and allowed on methods and fields, whose single value
 * holds the note text.
 */
package cn.lanvotor.elcube.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a field of a generated entity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface CodeFieldNotes {
    String value();
}
