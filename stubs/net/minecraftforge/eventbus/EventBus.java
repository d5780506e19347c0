// Stand-in for Forge 1.16.5's event bus (plain): static @SubscribeEvent methods by priority, and plain listeners.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {

    private final Set<Class<?>> registered = new HashSet<>();
    private final List<Method> handlers = new ArrayList<>();
    private final List<Consumer<Event>> listeners = new ArrayList<>();

    /** Registers the static @SubscribeEvent methods of a class; a class registers once. */
    @Override
    public void register(Class<?> subscriber) {
        if (!registered.add(subscriber)) return;
        for (Method m : subscriber.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(m);
            }
        }
        handlers.sort(Comparator.comparing(m -> m.getAnnotation(SubscribeEvent.class).priority()));
    }

    /** Adds a listener that receives every event posted on this bus. */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Event>) listener);
    }

    /** Hands the event to each listener and each handler whose parameter takes it; true when it was cancelled. */
    @Override
    public boolean post(Event event) {
        // Listeners run before all handlers and get every event type; Forge orders them by
        // priority and passes only their type.
        for (Consumer<Event> listener : listeners) {
            listener.accept(event);
        }
        for (Method m : handlers) {
            if (m.getParameterTypes()[0].isInstance(event)) {
                try {
                    m.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return event.isCanceled();
    }
}
