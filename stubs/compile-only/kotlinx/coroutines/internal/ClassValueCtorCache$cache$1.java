/*
 * Compile-only stand-in: kotlinx-coroutines' anonymous ClassValueCtorCache$cache$1 can't be named from Java
 * source, so ClassValueCacheHelper compiles against this class of the same binary name. The build removes it
 * from the classes after compiling (tools/Res.java post); at run time the real class from
 * kotlinx-coroutines-core-jvm is used.
 */
package kotlinx.coroutines.internal;

public class ClassValueCtorCache$cache$1 extends ClassValue<Object> {
    @Override
    protected Object computeValue(Class<?> type) {
        return null;
    }
}
