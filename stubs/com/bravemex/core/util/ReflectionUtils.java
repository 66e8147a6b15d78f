/*
 * Stand-in for the UI recorder's reflection helpers: look up classes, and fields and methods
 * declared on a class or its superclasses, already made accessible. The get forms throw when the
 * name is missing; the maybe forms return null.
 */
package com.bravemex.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionUtils {

    public static Class<?> getClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public static Class<?> maybeGetClass(String name) {
        try {
            return getClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    public static Method maybeGetMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            return getMethod(cls, name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
