// Stand-in for Forge's EventBus: listeners by event type, lambda types resolved with typetools as Forge does.
package net.minecraftforge.eventbus;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Class<?> genericType, Consumer<Event> handler) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        // Only a Class is accepted here, and only its static methods; Forge also takes an object
        // and subscribes its instance methods.
        for (Method method : ((Class<?>) target).getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                throw new IllegalArgumentException("Method " + method + " must be static and take one event");
            }
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], null, event -> invoke(method, event)));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(null, listener);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> listener) {
        add(genericClassFilter, listener);
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> genericType, Consumer<? extends Event> listener) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (eventType == TypeResolver.Unknown.class) throw new IllegalStateException("Cannot resolve the event type of " + listener);
        listeners.add(new Listener(eventType, genericType, (Consumer<Event>) listener));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.eventType().isInstance(event)) continue;
            if (listener.genericType() != null
                    && !(event instanceof GenericEvent<?> generic && generic.getGenericType() == listener.genericType())) continue;
            listener.handler().accept(event);
        }
        // Always false, with listeners run in registration order; Forge returns whether a
        // cancelable event was cancelled and orders listeners by priority.
        return false;
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException re ? re : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
