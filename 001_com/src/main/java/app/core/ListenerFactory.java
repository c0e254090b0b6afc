/*
 * Implements SubscriptionProvider by building a new SubscriptionRegistry on each call from the
 * given metadata, dispatcher factory and bus.
 */
package app.core;

public class ListenerFactory implements SubscriptionProvider {
  @Override
  public SubscriptionRegistry createListener(net.engio.mbassy.listener.h metadata, DispatcherFactory factory,
      net.engio.mbassy.bus.b bus) {
    return new SubscriptionRegistry(metadata, factory, bus);
  }
}
