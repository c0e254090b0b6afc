/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a service action's part as Cling wrote it; the support base classes bind it for jUPnP. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface UpnpInputArgument {
    String name();

    String stateVariable() default "";
}
