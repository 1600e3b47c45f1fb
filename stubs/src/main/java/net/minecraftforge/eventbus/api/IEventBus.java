// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes the static @SubscribeEvent methods of a class, each by its one parameter's event type. */
    void register(Object target);

    /** Subscribes a listener by the event type its lambda or method reference takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Subscribes a listener to the generic events whose generic type is genericClassFilter. */
    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> listener);

    /** Hands the event to every listener of its type. */
    boolean post(Event event);
}
