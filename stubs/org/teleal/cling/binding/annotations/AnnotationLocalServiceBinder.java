/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.binding.annotations;

import org.teleal.cling.binding.LocalServiceBinder;
import org.teleal.cling.model.meta.LocalService;

/**
 * jUPnP's annotation binder: it reads the jUPnP annotations that the support base classes (the
 * AVTransport, RenderingControl and ConnectionManager services) carry.
 */
public class AnnotationLocalServiceBinder implements LocalServiceBinder {
    private final org.jupnp.binding.annotations.AnnotationLocalServiceBinder binder = new org.jupnp.binding.annotations.AnnotationLocalServiceBinder();

    public LocalService read(Class<?> clazz) {
        try {
            return new LocalService(binder.read(clazz));
        } catch (org.jupnp.binding.LocalServiceBindingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
