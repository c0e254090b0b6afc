/*
 * Tracks which subscriptions handle which message types, so a message bus can find the handlers
 * for a message. subscribe asks the metadata reader for a listener class's handlers, creates one
 * subscription per handler through the factory, and indexes each subscription under every type it
 * handles. Later listeners of the same class are added to the cached subscriptions instead.
 * getSubscriptions collects subscriptions for a type and its supertypes. Both maps are guarded by
 * one read-write lock, and classes without handlers are remembered so they are skipped early.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.engio.mbassy.bus.BusRuntime;
import net.engio.mbassy.listener.MessageHandler;
import net.engio.mbassy.listener.MetadataReader;

public class SubscriptionRegistry {
	/**
	 * Listener classes found to have no handlers; this set is checked before any lock is taken.
	 */
	private final ConcurrentSet<Class> noListenerTypes;
	private final SubscriptionFactory subscriptionFactory;
	private final BusRuntime bus;
	/**
	 * Keyed by handled message type; a subscription appears once under each type it handles.
	 */
	private final Map<Class, ArrayList<Subscription>> subscriptionsByType;
	/**
	 * Keyed by listener class; each array is shared by every listener instance of that class.
	 */
	private final Map<Class, Subscription[]> subscriptionArrays;
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private final MetadataReader metadataReader;

	public SubscriptionRegistry(MetadataReader metadataReader,
			SubscriptionFactory subscriptionFactory,
			BusRuntime bus) {
		this.noListenerTypes = new ConcurrentSet<>();
		this.metadataReader = metadataReader;
		this.subscriptionFactory = subscriptionFactory;
		this.bus = bus;
		this.subscriptionsByType = new HashMap<>(256);
		this.subscriptionArrays = new HashMap<>(256);
	}

	private Subscription[] findCachedSubscriptions(Object listener) {
		ReentrantReadWriteLock.ReadLock readLock = this.lock.readLock();
		try {
			readLock.lock();
			return this.subscriptionArrays.get(listener
					.getClass());
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Runs under the write lock so indexing and caching happen as one step. The nested
	 * findCachedSubscriptions call takes the read lock while this thread holds the write lock,
	 * which ReentrantReadWriteLock permits.
	 */
	private void addSubscriptions(Object listener,
			Subscription[] subscriptions) {
		ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
		try {
			writeLock.lock();

			// Checked again because another thread may have registered the same class after the
			// unlocked lookup in subscribe. In that case the freshly built array is dropped and
			// the listener joins the cached subscriptions.
			Subscription[] existingSubscriptions = findCachedSubscriptions(listener);
			if (existingSubscriptions == null) {
				for (Subscription subscription : subscriptions) {
					subscription.addListener(listener);
					for (Class type : subscription.getHandledTypes()) {
						ArrayList<Subscription> storedSubscriptions = this.subscriptionsByType
								.get(type);
						if (storedSubscriptions == null) {
							storedSubscriptions = new ArrayList<>(8);
							this.subscriptionsByType.put(type,
									storedSubscriptions);
						}
						storedSubscriptions.add(subscription);
					}
				}
				this.subscriptionArrays.put(listener.getClass(), subscriptions);
			} else {
				for (Subscription existingSubscription : existingSubscriptions)
					existingSubscription.addListener(listener);
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Returns a new set ordered by Subscription.UUID_ORDER, empty when nothing matches. The
	 * ordering also keeps a subscription only once when it is reached both under the exact type
	 * and under a supertype.
	 */
	public Collection<Subscription> getSubscriptions(Class messageType) {
		Set<Subscription> subscriptions = new TreeSet<Subscription>(
				Subscription.UUID_ORDER);
		ReentrantReadWriteLock.ReadLock readLock = this.lock.readLock();
		try {
			readLock.lock();

			ArrayList<Subscription> byType = this.subscriptionsByType
					.get(messageType);
			// Subscriptions indexed under the exact type are taken without a handlesType check.
			if (byType != null) {
				subscriptions.addAll(byType);
			}
			for (Class type : ReflectionUtils.getSuperTypes(messageType)) {
				ArrayList<Subscription> filteredByType = this.subscriptionsByType
						.get(type);
				if (filteredByType != null) {
					int size = filteredByType.size();
					for (int i = 0; i < size; i++) {
						Subscription sub = filteredByType
								.get(i);
						// Supertype entries are kept only if the subscription accepts the concrete
						// message type.
						if (sub.handlesType(messageType))
							subscriptions.add(sub);
					}
				}
			}
		} finally {
			readLock.unlock();
		}
		return subscriptions;
	}

	/**
	 * Any failure is rethrown wrapped in RuntimeException, including the NullPointerException from
	 * a null listener.
	 */
	public void subscribe(Object listener) {
		try {
			Class listenerClass = listener.getClass();
			if (this.noListenerTypes.contains(listenerClass))
				return;
			// Unlocked fast path: if the class was seen before, the listener is only added to each
			// existing subscription.
			Subscription[] subscriptions = findCachedSubscriptions(listener);
			if (subscriptions == null) {
				MessageHandler[] methods = this.metadataReader.getMessageListener(listenerClass).getHandlers();
				int length = methods.length;
				// A class with zero handlers is recorded, so later calls return before asking the
				// metadata reader again.
				if (length == 0) {
					this.noListenerTypes.add(listenerClass);
					return;
				}
				subscriptions = new Subscription[length];
				for (int i = 0; i < length; i++) {
					MessageHandler method = methods[i];
					Subscription subscription = this.subscriptionFactory
							.createSubscription(this.bus, method);
					subscriptions[i] = subscription;
				}
				addSubscriptions(listener, subscriptions);
			} else {
				for (Subscription subscription : subscriptions)
					subscription.addListener(listener);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
