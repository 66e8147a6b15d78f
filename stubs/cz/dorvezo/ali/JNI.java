/*
 * Stand-in for the softphone SDK's @JNI marker: flags methods that native code calls or that are
 * implemented natively.
 */
package cz.dorvezo.ali;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface JNI {
}
