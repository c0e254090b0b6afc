/*
 * Grants reflective access with a direct setAccessible(true) call; any exception it throws reaches
 * the caller.
 */
package app.core;

import java.lang.reflect.AccessibleObject;

final class LegacyReflectionAccessor extends ReflectionAccessor {

  @Override
  public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
