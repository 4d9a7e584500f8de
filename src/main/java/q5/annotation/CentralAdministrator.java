/*
 * Runtime marker that restricts a method to the central administrator access group.
 */
package q5.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CentralAdministrator {
}
