/*
 * Runtime marker that restricts a method to the three administrator access groups.
 */
package q5.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Administrators {
}
