// Stand-in for Minecraft's Holder: a registry entry's value, with its key when it is registered.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    /** A registered entry. */
    record Reference<T>(ResourceKey<T> key, T m_203334_) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }
    }
}
