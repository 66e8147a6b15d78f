/*
 * Static bridge that returns the value a ClassValueCtorCache$cache$1 instance holds for a class,
 * by calling its get method.
 */
package cz.dorvezo.ali;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final class ClassValueCacheHelper {

    /**
     * Obtain the value cached for the given class.
     */
    public static Object get(ClassValueCtorCache$cache$1 rehostedClassValue, Class type) {
        return rehostedClassValue.get(type);
    }
}
