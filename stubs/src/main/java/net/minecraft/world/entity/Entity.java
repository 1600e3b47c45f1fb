// Stand-in for Minecraft's Entity, with Forge's capabilities: gathered from AttachCapabilitiesEvent on creation.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import java.util.Map;
import java.util.UUID;

public class Entity implements ICapabilityProvider {
    private final Level level;
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private final BlockPos pos;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities;

    public Entity(Level level, String name, BlockPos pos) {
        this.level = level;
        this.name = name;
        this.pos = pos;
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        this.capabilities = event.getCapabilities();
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public BlockPos m_20183_() {
        return pos;
    }

    /** The squared distance to the other entity, from block position to block position. */
    public double m_20280_(Entity other) {
        // Minecraft measures between the entities' exact positions, so its results can differ by
        // fractions of a block.
        double dx = pos.m_123341_() - other.pos.m_123341_();
        double dy = pos.m_123342_() - other.pos.m_123342_();
        double dz = pos.m_123343_() - other.pos.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    /** Saves the entity; of its data, the stand-in keeps the capabilities, under "ForgeCaps". */
    public CompoundTag m_20240_(CompoundTag tag) {
        CompoundTag caps = new CompoundTag();
        capabilities.forEach((key, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable) caps.m_128365_(key.toString(), serializable.serializeNBT());
        });
        tag.m_128365_("ForgeCaps", caps);
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void m_20258_(CompoundTag tag) {
        // Unlike Minecraft's load, this restores no UUID or position, so a loaded entity keeps its
        // own random UUID.
        CompoundTag caps = tag.m_128469_("ForgeCaps");
        capabilities.forEach((key, provider) -> {
            if (provider instanceof INBTSerializable<?> && caps.m_128441_(key.toString())) {
                ((INBTSerializable<CompoundTag>) provider).deserializeNBT(caps.m_128469_(key.toString()));
            }
        });
    }
}
