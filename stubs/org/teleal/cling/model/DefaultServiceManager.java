/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model;

import java.lang.reflect.Method;
import java.util.Collections;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.util.Reflections;
import org.teleal.cling.model.meta.LocalService;

/**
 * jUPnP's service manager: the implementation is made on first use by createServiceInstance. A
 * LastChange the implementation fires on its own (java.beans) property change support goes on to
 * jUPnP's eventing, which sends it to the subscribers.
 */
public class DefaultServiceManager<T> extends org.jupnp.model.DefaultServiceManager<T> implements ServiceManager<T> {
    @SuppressWarnings("unchecked")
    public DefaultServiceManager(LocalService service) {
        super((org.jupnp.model.meta.LocalService<T>) service.service);
    }

    @Override
    protected PropertyChangeSupport createPropertyChangeSupport(T serviceImpl) throws Exception {
        final PropertyChangeSupport support = super.createPropertyChangeSupport(serviceImpl);
        final StateVariable<?> lastChange = getService().getStateVariable("LastChange");
        Method getter = Reflections.getGetterMethod(serviceImpl.getClass(), "propertyChangeSupport");
        if (lastChange != null && getter != null && java.beans.PropertyChangeSupport.class.isAssignableFrom(getter.getReturnType())) {
            ((java.beans.PropertyChangeSupport) getter.invoke(serviceImpl)).addPropertyChangeListener("LastChange", event -> {
                try {
                    support.firePropertyChange(org.jupnp.model.ServiceManager.EVENTED_STATE_VARIABLES, null,
                            Collections.singletonList(new StateVariableValue(lastChange, event.getNewValue())));
                } catch (org.jupnp.model.types.InvalidValueException e) {
                    throw new IllegalArgumentException(e);
                }
            });
        }
        return support;
    }
}
