/*
 * Holds one accessor chosen at class load and shared process-wide: LegacyReflectionAccessor when
 * d.c() is below 9, otherwise ModernReflectionAccessor; getInstance returns it.
 */
package app.core;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor
{
    private static final ReflectionAccessor INSTANCE;

    static
    {
        INSTANCE = (com.google.gson.internal.d.c() < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor());
    }

    public static ReflectionAccessor getInstance()
    {
        return INSTANCE;
    }

    public abstract void makeAccessible(AccessibleObject accessibleObject);
}
