// Stand-in for Forge 47's event bus: calls listeners by event type, honours priority and receiveCanceled.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class BusBuilder implements IEventBus {
	private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
	}

	private final List<Listener> listeners = new ArrayList<>();

	public static IEventBus builder() {
		return new BusBuilder();
	}

	@Override
	public void register(Object target) {
		boolean statics = target instanceof Class<?>;
		Class<?> type = statics ? (Class<?>) target : target.getClass();
		for (Method m : type.getDeclaredMethods()) {
			SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
			// Methods with the wrong signature are skipped silently here; Forge's bus throws
			// IllegalArgumentException for them.
			if (sub == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
				continue;
			m.setAccessible(true);
			Object owner = statics ? null : target;
			add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> {
				try {
					m.invoke(owner, e);
				} catch (java.lang.reflect.InvocationTargetException ex) {
					if (ex.getCause() instanceof RuntimeException re)
						throw re;
					throw new RuntimeException(ex.getCause());
				} catch (IllegalAccessException ex) {
					throw new RuntimeException(ex);
				}
			}));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
		add(new Listener(priority, receiveCanceled, type, e -> listener.accept((T) e)));
	}

	private synchronized void add(Listener l) {
		listeners.add(l);
		listeners.sort(Comparator.comparing(Listener::priority));
	}

	@Override
	public boolean post(Event event) {
		List<Listener> now;
		synchronized (this) {
			now = new ArrayList<>(listeners);
		}
		for (Listener l : now)
			if (l.type().isInstance(event) && (!event.isCanceled() || l.receiveCanceled()))
				l.call().accept(event);
		return event.isCanceled();
	}
}
