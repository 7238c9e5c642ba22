/*
 * Stand-in for org.simple.eventbus.EventBus of the outside AndroidEventBus library (no registry
 * serves it): a tag-based bus. post(event, tag) calls, on the main thread, every @Subscriber
 * method (private ones too) of the registered objects whose tag matches and whose single
 * parameter takes the event.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

	private static EventBus instance;

	private final List<Object> subscribers = new ArrayList<Object>();

	public static synchronized EventBus getDefault() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	/** An object already registered is not added again. */
	public synchronized void register(Object subscriber) {
		if (subscriber != null && indexOf(subscriber) < 0) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		int i = indexOf(subscriber);
		if (i >= 0) {
			subscribers.remove(i);
		}
	}

	/** On the main thread it delivers at once; from another thread it goes through the main looper. */
	public void post(final Object event, final String tag) {
		// Delivery is always on the main thread here; AndroidEventBus does this only for its
		// default ThreadMode.MAIN, and a subscriber's POST or ASYNC mode runs it on the posting
		// thread or a background one.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event, tag);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(event, tag);
				}
			});
		}
	}

	private int indexOf(Object subscriber) {
		for (int i = 0; i < subscribers.size(); i++) {
			if (subscribers.get(i) == subscriber) {
				return i;
			}
		}
		return -1;
	}

	private void deliver(Object event, String tag) {
		Object[] targets;
		synchronized (this) {
			targets = subscribers.toArray();
		}
		for (Object target : targets) {
			synchronized (this) {
				// One that a subscriber before it unregistered is skipped.
				if (indexOf(target) < 0) {
					continue;
				}
			}
			for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					Subscriber s = m.getAnnotation(Subscriber.class);
					Class<?>[] params = m.getParameterTypes();
					if (s == null || !s.tag().equals(tag) || params.length != 1
							|| (event != null && !params[0].isInstance(event))) {
						continue;
					}
					try {
						m.setAccessible(true);
						m.invoke(target, event);
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("android.");
	}
}
